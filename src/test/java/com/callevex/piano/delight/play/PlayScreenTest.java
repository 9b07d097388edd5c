package com.callevex.piano.delight.play;

import static com.callevex.piano.delight.play.PlayHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callevex.piano.delight.MiniPiano2Activity;
import com.callevex.piano.delight.MiniPianoApp;
import com.callevex.piano.delight.R;
import com.callevex.piano.delight.list.SongListPopupActivity;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.play.popup.PlayEndPopup;
import com.callevex.piano.delight.play.view.KeyboardView;
import com.callevex.piano.delight.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/** The song list and the play screen from the main screen; the host's part (surfaces, touches) is done by hand. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PlayScreenTest {
    private static final String ODE = "Ode to Joy", TWINKLE = "Twinkle Twinkle Little Star";
    private SongListPopupActivity list;
    private PlayActivity play;
    private KeyboardView keyboard;
    private ShadowSoundPool pool;

    @After
    public void destroySurface() {
        // The keyboard's surface threads are ended after each test that made one.
        if (keyboard != null) host(keyboard, false);
    }

    @Test
    public void songListShowsThePagesOfTheSongFilesAndOpensTheTappedSong() {
        ViewPager pager = songList();
        ListView newest = page(pager, 0);
        // The first page puts Twinkle before Ode to Joy; the second page sorts them by title.
        assertEquals(asList("Free Play", TWINKLE, ODE), titles(newest));
        assertNotNull(row(newest, 1).getCompoundDrawables()[0]); // Version 20: new
        assertNull(row(newest, 2).getCompoundDrawables()[0]);
        assertEquals("Ode to Joy - Beethoven", row(newest, 2).getText().toString());
        assertEquals(asList("Free Play", ODE, TWINKLE), titles(page(pager, 1)));
        assertEquals(asList(), titles(page(pager, 2))); // nothing played yet

        // A null view is enough, because the list acts on the position.
        newest.performItemClick(null, 1, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        // The tapped song becomes the app's current song before the play screen starts.
        assertEquals(TWINKLE, ((MiniPianoApp) list.getApplication()).getCurrentSong().getTitle());
    }

    @Test
    public void aSongPlayedToItsEndIsScoredAndThePopupChoicesAct() {
        GlobalUtil.playType = GlobalUtil.PLAY_NORMAL;
        play(TWINKLE);
        assertEquals(TWINKLE, ((TextView) play.findViewById(R.id.songTitleTextView)).getText());
        // Each wrong key costs a second: 8 bring the quick play near the 8.4 s the score takes.
        for (int i = 0; i < 8; i++) touch("b4", "b4");
        // Wrong keys sound but never move past note 0.
        assertEquals(0, next());
        for (String key : "c4 c4 g4 g4 a4 a4 g4 f4 f4 e4 e4 d4 d4 c4".split(" ")) touch(key, key);
        // The end popup is started for a result, after the last note is taken off the main thread.
        waitFor(() -> shadowOf(play).peekNextStartedActivityForResult() != null);
        Intent end = shadowOf(play).getNextStartedActivityForResult().intent;
        int stars = end.getIntExtra("STAR_COUNT", -1);
        assertTrue("stars " + stars, stars > 0);

        // The popup is built from the end intent, so the stars it draws come from STAR_COUNT.
        PlayEndPopup popup = Robolectric.buildActivity(PlayEndPopup.class, end).setup().get();
        int[] starViews = {R.id.star1ImageView, R.id.star2ImageView, R.id.star3ImageView};
        for (int i = 0; i < 3; i++) {
            // The first stars-many images are on and the rest are off.
            int drawable = i < stars ? R.drawable.ic_star_success_on : R.drawable.ic_star_success_off;
            View star = popup.findViewById(starViews[i]);
            assertEquals(drawable, shadowOf(star.getBackground()).getCreatedFromResId());
        }
        popup.findViewById(R.id.replayBtn).performClick();
        // The popup's result is handed back by hand, since nothing here routes it to the play
        // screen.
        shadowOf(play).receiveResult(end, shadowOf(popup).getResultCode(), null);
        // Replay starts the song over at note 0 and keeps the screen open.
        assertEquals(0, next());
        assertFalse(play.isFinishing());

        popup = Robolectric.buildActivity(PlayEndPopup.class, end).setup().get();
        // Back closes the popup and, through its result, the play screen too.
        popup.onBackPressed();
        shadowOf(play).receiveResult(end, shadowOf(popup).getResultCode(), null);
        assertTrue(play.isFinishing());

        popup = Robolectric.buildActivity(PlayEndPopup.class, end).setup().get();
        popup.findViewById(R.id.listBtn).performClick();
        shadowOf(play).receiveResult(end, shadowOf(popup).getResultCode(), null);
        // The list button opens the song list from the play screen.
        list = started(play, SongListPopupActivity.class);
        ListView recent = page(pager(), 2);
        // Twinkle's finished play makes it the only song on the recent page, with the stars just
        // earned.
        assertEquals(asList(TWINKLE), titles(recent));
        assertEquals(stars, ((Song) recent.getAdapter().getItem(0)).getStarCount());
    }

    @Test
    public void aScoreThatFailsToLoadLeavesTheScreenWorking() {
        Song lost = new Song();
        lost.setTitle("Lost");
        lost.setAlbum("free");
        // No file exists under this name, so loading the score fails.
        lost.setXmlFileName("songs/lost.xml");
        ((MiniPianoApp) RuntimeEnvironment.getApplication()).setCurrentSong(lost);
        ActivityController<PlayActivity> screen = Robolectric.buildActivity(PlayActivity.class).setup();
        play = screen.get();
        keyboard = host(play.findViewById(R.id.keyboardView), true);
        // The loading dialog must still be closed after the failure.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // Auto and record are tapped with no score loaded, and the list button must still open the
        // song list.
        for (int id : new int[] {R.id.autoPlayBtn, R.id.recordBtn, R.id.listBtn}) play.findViewById(id).performClick();
        assertEquals(SongListPopupActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        // The screen is destroyed here, because keyboard stays null for the teardown.
        screen.destroy();
    }

    @Test
    public void autoPlayPlaysTheScorePausesResumesAndStopsAtTheEnd() {
        play(ODE);
        Button auto = play.findViewById(R.id.autoPlayBtn), record = play.findViewById(R.id.recordBtn);
        auto.performClick();
        assertEquals("Pause", auto.getText().toString());
        // Recording is locked while auto play runs.
        assertFalse(record.isEnabled());
        waitFor(() -> pool.wasResourcePlayed(R.raw.f4)); // third note
        // The keyboard marks the key being played.
        assertEquals(asList("f4"), getField(keyboard, "selectedKeys"));

        auto.performClick();
        assertEquals("Auto", auto.getText().toString());
        assertTrue(record.isEnabled());
        // Paused, the index must hold for the 700 ms wait.
        int paused = next();
        sleep(700);
        assertEquals(paused, next());

        // Sounds are cleared so that only the resumed part is checked.
        pool.clearPlayed();
        auto.performClick();
        // The auto button is deselected once the last note has played.
        waitFor(() -> !auto.isSelected());
        assertEquals("Auto", auto.getText().toString());
        assertTrue(record.isEnabled());
        for (int chordKey : new int[] {R.raw.c4, R.raw.e4, R.raw.g4}) {
            assertTrue(pool.wasResourcePlayed(chordKey));
        }
        assertFalse(pool.wasResourcePlayed(R.raw.b4)); // the rest
    }

    @Test
    public void modeButtonTogglesEasyAndHard() {
        GlobalUtil.playType = GlobalUtil.PLAY_NORMAL;
        play(ODE);
        Button mode = play.findViewById(R.id.modeBtn);
        assertEquals("Hard mode", mode.getText().toString());
        mode.performClick();
        assertEquals(GlobalUtil.PLAY_EASY, GlobalUtil.playType);
        assertEquals("Easy mode", mode.getText().toString());
        touch("g4", "e4"); // any key sounds the score's next note and counts
        // Only the score's note e4 sounds, never the touched g4.
        assertFalse(pool.wasResourcePlayed(R.raw.g4));
        assertEquals(1, next());

        mode.performClick();
        assertEquals(GlobalUtil.PLAY_NORMAL, GlobalUtil.playType);
        assertEquals("Hard mode", mode.getText().toString());
        // In hard mode g4 is wrong while e4 is next, so the index stays at 1.
        touch("g4", "g4");
        assertEquals(1, next());
    }

    @Test
    public void fromStartAndATapOnTheScoreRestartTheSong() {
        GlobalUtil.playType = GlobalUtil.PLAY_NORMAL;
        play(ODE);
        touch("e4", "e4");
        touch("e4", "e4");
        assertEquals(2, next());
        play.findViewById(R.id.fromStartBtn).performClick();
        assertEquals(0, next());
        touch("e4", "e4");
        play.findViewById(R.id.scoreView).performClick();
        assertEquals(0, next());
    }

    @Test
    public void draggingTheSeekBarMovesTheKeyboardWhichFollowsTheNextNotes() {
        GlobalUtil.playType = GlobalUtil.PLAY_NORMAL;
        play(TWINKLE);
        SeekBar bar = play.findViewById(R.id.keyboardSeekBar);
        // c4 is white key 7 from the keyboard's left, so its left edge is at 7 * 80 = 560.
        assertEquals(7 * 80, keyboard.getDrawStartX(), 0); // moved from c5 to the first note, c4
        assertEquals(keyboard.getProgressX(), bar.getProgress());

        // A touch at x 0 puts the bar, and the keyboard with it, at the far left.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 5, 0));
        assertEquals(0, bar.getProgress());
        assertEquals(0, keyboard.getDrawStartX(), 0);

        touch("c4", "c4");
        touch("c4", "c4");
        // g4 is white key 11, whose left edge is at 880. 880 - 720 = 160 puts it 720 px into the
        // view.
        assertEquals(11 * 80 - 720, keyboard.getDrawStartX(), 0); // g4 is next: at the right edge
        assertEquals(keyboard.getProgressX(), bar.getProgress());
    }

    @Test
    public void freePlaySoundsTheTouchedKeysWithoutAScore() {
        GlobalUtil.playType = GlobalUtil.PLAY_EASY;
        play("Free Play");
        assertEquals("Free Play", ((TextView) play.findViewById(R.id.songTitleTextView)).getText());
        // Free Play has no score, so there is nothing to auto play or restart.
        assertFalse(play.findViewById(R.id.autoPlayBtn).isEnabled());
        assertFalse(play.findViewById(R.id.fromStartBtn).isEnabled());
        touch("c5", "c5");
        touch("e5", "e5");
        sleep(100);
        // With no score there is no end, so no popup opens.
        assertNull(shadowOf(play).getNextStartedActivity());
    }

    private ViewPager songList() {
        MiniPiano2Activity main = Robolectric.setupActivity(MiniPiano2Activity.class);
        idle();
        main.findViewById(R.id.playBtn).performClick();
        list = started(main, SongListPopupActivity.class);
        return pager();
    }

    private ViewPager pager() {
        // The pager has id 1, and its fragments are tagged "android:switcher:1:" plus the
        // position, as FragmentPagerAdapter names them.
        ViewPager pager = list.findViewById(1);
        // The adapter is set only once the songs have loaded.
        waitFor(() -> pager.getAdapter() != null);
        return pager;
    }

    private ListView page(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        // Idling lets the pager create the page's fragment before it is looked up.
        idle();
        String tag = "android:switcher:1:" + position;
        return ((ListFragment) list.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
    }

    private static List<String> titles(ListView page) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            titles.add(((Song) page.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static TextView row(ListView page, int position) {
        // A null old view makes the adapter build a new row.
        return (TextView) page.getAdapter().getView(position, null, page);
    }

    /** Taps the song on the list's second page and opens the play screen it starts. */
    private void play(String title) {
        ListView songs = page(songList(), 1);
        songs.performItemClick(null, titles(songs).indexOf(title), 0);
        play = started(list, PlayActivity.class);
        keyboard = play.findViewById(R.id.keyboardView);
        pool = sounds();
        // A score shows the loading dialog before any surface exists. Free Play has no score and
        // no dialog.
        if (!title.equals("Free Play")) waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        host(play.findViewById(R.id.scoreView), true);
        host(keyboard, true);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the score is loaded
    }

    /** A finger on the white key and off again; waits for the sound the touch task plays. */
    private void touch(String key, String sound) {
        pool.clearPlayed();
        // White keys count from c3 at 0, seven to an octave. For example, g4 is 4 + 7 = 11.
        int white = "cdefgab".indexOf(key.charAt(0)) + 7 * (key.charAt(1) - '3');
        // This is the key's centre, moved into view coordinates by the keyboard's scroll.
        float x = white * 80 + 40 - keyboard.getDrawStartX();
        finger(keyboard, x, MotionEvent.ACTION_DOWN);
        int res = play.getResources().getIdentifier(sound, "raw", play.getPackageName());
        waitFor(() -> pool.wasResourcePlayed(res));
        // One touch must sound exactly once.
        assertEquals(1, pool.getResourcePlaybacks(res).size());
        finger(keyboard, x, MotionEvent.ACTION_UP);
        // The touch task clears touchChanged once it has handled the finger's lift.
        waitFor(() -> !GlobalUtil.touchChanged);
        sleep(30);
    }

    private int next() {
        // The manager is a private field, read by name.
        return ((PlayManager) getField(play, "playManager")).getNextIndex();
    }
}
