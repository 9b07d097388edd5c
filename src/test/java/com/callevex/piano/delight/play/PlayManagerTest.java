package com.callevex.piano.delight.play;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callevex.piano.delight.MiniPianoApp;
import com.callevex.piano.delight.db.SongDB;
import com.callevex.piano.delight.model.Notes;
import com.callevex.piano.delight.model.Slur;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.util.GlobalUtil;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ode to Joy: 15 notes, a rest, then the chord c4 e4 g4 on beat 17 at tempo 120 (8.5 s). */
@RunWith(RobolectricTestRunner.class)
public class PlayManagerTest {
    private MiniPianoApp app;
    private Song ode;
    private PlayManager manager;

    @Before
    public void loadOdeToJoy() throws Exception {
        app = (MiniPianoApp) RuntimeEnvironment.getApplication();
        // Index 1 in alphabetical order is Ode to Joy.
        ode = app.loadSong(GlobalUtil.songType, GlobalUtil.alphabatSort).get(1);
        app.loadSongData(GlobalUtil.songType, ode);
        // No callback; these tests read the manager's state directly.
        manager = new PlayManager(app, ode, null);
        manager.setSongType(GlobalUtil.songType);
        // Each test starts from note 0.
        manager.playStart();
    }

    @Test
    public void hardModeTakesTheNextNoteOnlyWithAllItsKeysAndSkipsTheRest() {
        // playType is a static that the manager reads, so each test sets the mode it checks.
        GlobalUtil.playType = GlobalUtil.PLAY_NORMAL;
        // A wrong key and an empty press are both refused and leave the index at 0.
        assertFalse(manager.checkKey(asList("d4")));
        assertFalse(manager.checkKey(asList()));
        for (String key : "e4 e4 f4 g4 g4 f4 e4 d4 c4 c4 d4 e4 e4 d4 d4".split(" ")) {
            assertTrue(key, manager.checkKey(asList(key)));
        }
        // After the 15 notes the index is 16: the rest at 15 is passed over, not played.
        assertEquals(16, manager.getNextIndex());
        // A chord needs all its keys: two of three fail, and so does two plus a wrong one.
        assertFalse(manager.checkKey(asList("c4", "e4")));
        assertFalse(manager.checkKey(asList("c4", "e4", "a4")));
        // Extra keys and any order are fine once c4, e4 and g4 are all down.
        assertTrue(manager.checkKey(asList("g4", "a4", "e4", "c4")));
        // Past the last note every press is refused.
        assertFalse(manager.checkKey(asList("c4")));
    }

    @Test
    public void easyModeTakesAnyKeyAndSkipsTheRest() {
        GlobalUtil.playType = GlobalUtil.PLAY_EASY;
        assertFalse(manager.checkKey(asList()));
        for (int i = 0; i < 15; i++) {
            assertTrue(manager.checkKey(asList("a3")));
        }
        assertEquals(16, manager.getNextIndex());
        // In easy mode one key takes the whole chord.
        assertTrue(manager.checkKey(asList("a3")));
        assertFalse(manager.checkKey(asList("a3")));
    }

    @Test
    public void easyRecordingKeepsKeysPressedAfterTheLastNote() throws Exception {
        GlobalUtil.playType = GlobalUtil.PLAY_EASY;
        manager.recordStart();
        // A press is recorded before each note is checked, as the screen does.
        while (manager.getNextIndex() < manager.getTotalIndex()) {
            manager.addRecordSong(asList("a3"));
            manager.checkKey(asList("a3"));
        }
        // This press comes after the last note and must still be saved.
        manager.addRecordSong(asList("a3"));
        manager.recordStop(true);
        Song saved = app.loadSong(GlobalUtil.recordType, GlobalUtil.noSort).get(0);
        app.loadSongData(GlobalUtil.recordType, saved);
        // The score has 16 notes to play, 0 to 15, so the chord's first key is saved at 15 and the
        // extra a3 at 16.
        assertEquals("c4", saved.getNotes(15).getSlur(0).getKey()); // the chord, as the score has it
        assertEquals("a3", saved.getNotes(16).getSlur(0).getKey());
    }

    @Test
    public void autoPlayResumedAfterItsLastNoteEnds() throws Exception {
        Song two = new Song();
        // At 600 beats a minute a beat is 60 / 600 = 0.1 s, so the two notes take about 0.2 s.
        two.setTempo(600);
        for (int beat = 0; beat < 2; beat++) {
            Slur slur = new Slur();
            slur.setKey("c4");
            slur.setCurTime(beat);
            Notes notes = new Notes();
            notes.addSlur(slur);
            two.addNotes(notes);
        }
        AtomicInteger finished = new AtomicInteger();
        PlayManager auto = new PlayManager(app, two, new PlayCallback() {
            public void onPlaying(int index) {
            }

            public void onPreviewFinished() {
                finished.incrementAndGet();
            }
        });
        auto.setSongType(GlobalUtil.songType);
        auto.autoPlayStart(false);
        // Waits up to 3 s for both notes, then pauses and resumes after the last note is past.
        for (int i = 0; i < 300 && auto.getNextIndex() < 2; i++) Thread.sleep(10);
        auto.autoPlayPause();
        auto.autoPlayStart(false);
        // Both starts must report their end, two in all, and auto play must be off afterwards.
        for (int i = 0; i < 300 && finished.get() < 2; i++) Thread.sleep(10);
        assertEquals(2, finished.get());
        assertFalse(auto.isAutoPlaying());
    }

    @Test
    public void starsFollowTheGapToTheScoreTimeAndOnlyABetterCountIsKept() {
        GlobalUtil.playType = GlobalUtil.PLAY_NORMAL;
        // Each wrong key adds a second to a play that is over at once.
        int[][] wrongKeysToStars = {{15, 0}, {13, 1}, {12, 2}, {8, 3}, {2, 3}};
        // The score takes 8.5 s. 15 wrong keys give a 6.5 s gap and no star, 13 give 4.5 s and
        // one, 12 give 3.5 s and two, 8 give 0.5 s and three.
        for (int[] run : wrongKeysToStars) {
            // playStart resets the index, but the song's star count carries over between runs.
            manager.playStart();
            manager.checkKey(Collections.nCopies(run[0], "a3"));
            manager.playStop();
            assertEquals(run[0] + " wrong keys", run[1], ode.getStarCount());
        }
        // The database holds the best count, 3, not just the last run's.
        assertEquals(3, new SongDB(app).selectSong("Ode to Joy", "Beethoven").getStarCount());
    }
}
