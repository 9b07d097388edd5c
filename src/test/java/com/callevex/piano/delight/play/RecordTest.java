package com.callevex.piano.delight.play;

import static android.view.MotionEvent.ACTION_DOWN;
import static com.callevex.piano.delight.play.PlayHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.callevex.piano.delight.MiniPiano2Activity;
import com.callevex.piano.delight.MiniPianoApp;
import com.callevex.piano.delight.R;
import com.callevex.piano.delight.list.RecordListActivity;
import com.callevex.piano.delight.model.Notes;
import com.callevex.piano.delight.model.Slur;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.play.popup.PlayEndPopup;
import com.callevex.piano.delight.util.GlobalUtil;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Recording on the play screen; and how a recording is saved and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class RecordTest {
    private final MiniPianoApp app = (MiniPianoApp) RuntimeEnvironment.getApplication();

    /**
     * Turns the loader's checked exception into a test failure.
     */
    private List<Song> records() {
        try {
            return app.loadSong(GlobalUtil.recordType, GlobalUtil.noSort);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void freePlayRecordsPressedKeysAndSecondTapSaves() throws Exception {
        MiniPiano2Activity main = Robolectric.setupActivity(MiniPiano2Activity.class);
        main.findViewById(R.id.playListBtn).performClick();
        RecordListActivity list = started(main, RecordListActivity.class);
        list.findViewById(R.id.newRecordBtn).performClick();
        PlayActivity play = started(list, PlayActivity.class);
        View keyboard = host(play.findViewById(R.id.keyboardView), true);
        View record = play.findViewById(R.id.recordBtn);
        View listBtn = play.findViewById(R.id.listBtn);

        record.performClick();
        // While recording, the list button is locked.
        assertFalse(listBtn.isEnabled());
        ShadowSoundPool sounds = sounds();
        finger(keyboard, 40, ACTION_DOWN); // c5 at the opening scroll
        waitFor(() -> sounds.wasResourcePlayed(R.raw.c5));
        // c5's pass, its recording included, is over once the next key sounds
        finger(keyboard, 120, ACTION_DOWN);
        // 120 is the centre of the second white key, d5.
        waitFor(() -> sounds.wasResourcePlayed(R.raw.d5));
        // A second tap ends the recording and saves it off the main thread, so the test waits for
        // the file.
        record.performClick();
        assertTrue(listBtn.isEnabled());
        waitFor(() -> records().size() == 1);
        host(play.findViewById(R.id.keyboardView), false);

        Song saved = records().get(0);
        // With no recordings yet, the first one takes record0.xml.
        assertEquals("record0.xml", saved.getXmlFileName());
        assertEquals("Free Play", saved.getTitle());
        // The saved time is the wall clock in milliseconds, checked to within a minute.
        assertTrue(System.currentTimeMillis() - saved.getSavedTime() < 60000);
        app.loadSongData(GlobalUtil.recordType, saved);
        assertEquals("c5", saved.getNotes(0).getSlur(0).getKey());
    }

    @Test
    public void endingTheSongWhileRecordingSavesAndShowsTheEndPopup() throws Exception {
        GlobalUtil.playType = GlobalUtil.PLAY_EASY; // any key plays the next note
        for (Song song : app.loadSong(GlobalUtil.songType, GlobalUtil.versionSort)) {
            // Twinkle is set as the current song directly; no list screen is opened.
            if (song.getTitle().startsWith("Twinkle")) app.setCurrentSong(song);
        }
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        View keyboard = host(play.findViewById(R.id.keyboardView), true);
        waitFor(() -> ReflectionHelpers.getField(play, "playManager") != null);
        PlayManager manager = ReflectionHelpers.getField(play, "playManager");
        View[] locked = { play.findViewById(R.id.listBtn), play.findViewById(R.id.fromStartBtn),
                play.findViewById(R.id.autoPlayBtn) };

        play.findViewById(R.id.recordBtn).performClick();
        // Recording locks the list, from start and auto buttons.
        for (View v : locked) assertFalse(v.isEnabled());
        for (int i = 0; manager.getNextIndex() < manager.getTotalIndex(); i++) {
            int at = manager.getNextIndex();
            // The presses alternate between the first two white keys, and each one must move the
            // index before the next.
            finger(keyboard, i % 2 * 80 + 40, ACTION_DOWN);
            waitFor(() -> manager.getNextIndex() > at);
        }
        // Reaching the end starts the end popup and saves the recording.
        waitFor(() -> shadowOf(play).peekNextStartedActivity() != null);
        host(play.findViewById(R.id.keyboardView), false);

        assertEquals(PlayEndPopup.class.getName(),
                shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        // The end of the song unlocks the buttons again.
        for (View v : locked) assertTrue(v.isEnabled());
        Song saved = records().get(0);
        assertEquals("Twinkle Twinkle Little Star", saved.getTitle());
        app.loadSongData(GlobalUtil.recordType, saved);
        // The recording holds one entry for each note the score needed.
        assertEquals(manager.getTotalIndex(), saved.getNotesSize());
    }

    @Test
    public void aFailedSaveIsToldAndTheScreenGoesOn() {
        Song song = new Song();
        song.setTitle("No composer"); // as a song file without one gives: the save fails
        song.setAlbum("free");
        song.setXmlFileName("songs/twinkle_twinkle.xml");
        app.setCurrentSong(song);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        host(play.findViewById(R.id.keyboardView), true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        play.findViewById(R.id.recordBtn).performClick();
        // The second tap tries the save. It must fail with a toast and close the dialog, and the
        // screen must go on.
        play.findViewById(R.id.recordBtn).performClick();
        waitFor(() -> "Failed to save the play.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        host(play.findViewById(R.id.keyboardView), false);
    }

    @Test
    public void savesUnderTheLowestFreeNameAndReadsTheNotesBack() throws Exception {
        // record0 and record2 are taken, so the lowest free name is record1.
        assertTrue(new File(app.getFilesDir(), "record0.xml").createNewFile());
        assertTrue(new File(app.getFilesDir(), "record2.xml").createNewFile());
        Song song = new Song();
        song.setTitle("Mine");
        song.setComposer("");
        Notes chord = new Notes();
        for (String key : new String[] { "fs4", "a4" }) {
            Slur slur = new Slur();
            slur.setNote(8);
            slur.setKey(key);
            slur.setTime(0.5f);
            slur.setKeySign(1);
            slur.setCurTime(2.3f);
            chord.addSlur(slur);
        }
        song.addNotes(chord);
        // The same chord is added twice, and both copies must be read back.
        song.addNotes(chord);
        app.saveRecordSong(song);
        assertEquals("record1.xml", song.getXmlFileName());

        Song back = new Song();
        back.setXmlFileName("record1.xml");
        app.loadSongData(GlobalUtil.recordType, back);
        assertEquals(2, back.getNotesSize());
        Notes read = back.getNotes(1);
        assertEquals(2, read.getSlurSize());
        Slur slur = read.getSlur(1);
        assertEquals("a4", slur.getKey());
        assertEquals(8, slur.getNote());
        assertEquals(0.5f, slur.getTime(), 0);
        assertEquals(1, slur.getKeySign());
        // The float read back must equal 2.3f exactly, so the written text must keep full float
        // precision.
        assertEquals(2.3f, slur.getCurTime(), 0);
    }
}
