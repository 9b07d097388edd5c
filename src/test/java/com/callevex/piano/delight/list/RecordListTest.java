package com.callevex.piano.delight.list;

import static com.callevex.piano.delight.play.PlayHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.piano.delight.MiniPiano2Activity;
import com.callevex.piano.delight.MiniPianoApp;
import com.callevex.piano.delight.R;
import com.callevex.piano.delight.model.Notes;
import com.callevex.piano.delight.model.Slur;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.play.PlayActivity;
import com.callevex.piano.delight.util.GlobalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The record list shows, deletes and plays recordings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class RecordListTest {
    /**
     * Reads the text of a row's child view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRecordingsDeletesCheckedOnesAndPlaysOne() throws Exception {
        MiniPianoApp app = (MiniPianoApp) RuntimeEnvironment.getApplication();
        // The two recordings are saved as record0.xml and record1.xml, which the deletion checks
        // below rely on.
        for (String title : new String[] { "First", "Second" }) {
            Song song = new Song();
            song.setTitle(title);
            song.setComposer("");
            song.setTempo(60);
            // The saved time is shown in the row, formatted by millisToDateStr.
            song.setSavedTime(1000);
            Slur slur = new Slur();
            slur.setKey("e5");
            Notes notes = new Notes();
            notes.addSlur(slur);
            song.addNotes(notes);
            app.saveRecordSong(song);
        }
        MiniPiano2Activity main = Robolectric.setupActivity(MiniPiano2Activity.class);
        main.findViewById(R.id.playListBtn).performClick();
        RecordListActivity list = started(main, RecordListActivity.class);
        ListView listView = list.findViewById(R.id.recordListView);
        list.findViewById(R.id.delBtn).performClick(); // not loaded yet: nothing to delete
        // The list is filled later, off the click, so the test polls until the adapter is set.
        waitFor(() -> listView.getAdapter() != null);
        assertEquals(2, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("First", text(row, R.id.titleTextView));
        assertEquals(GlobalUtil.millisToDateStr(1000), text(row, R.id.timeTextView));

        // This is the newest dialog before deleting. A delete with nothing checked must not open
        // another, so the same dialog stays latest.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        list.findViewById(R.id.delBtn).performClick();
        assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());
        // Only the first row, First, is checked.
        row.findViewById(R.id.delCheckBox).performClick();
        list.findViewById(R.id.delBtn).performClick();
        // The confirm dialog's positive button deletes. The row goes from the list and its file
        // goes from the app's files.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> listView.getAdapter().getCount() == 1);
        row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Second", text(row, R.id.titleTextView));
        assertFalse(app.getFileStreamPath("record0.xml").exists());
        assertTrue(app.getFileStreamPath("record1.xml").exists());

        // A recording opens the play screen with SONG_TYPE 1.
        listView.performItemClick(row, 0, 0);
        PlayActivity play = started(list, PlayActivity.class);
        assertEquals(1, play.getIntent().getIntExtra("SONG_TYPE", 0));
        // The play screen's manager is made only once the keyboard's surface exists, and the host
        // is done by hand here.
        host(play.findViewById(R.id.keyboardView), true);
        waitFor(() -> ReflectionHelpers.getField(play, "playManager") != null);
        // A recording being played locks the list, record and mode buttons.
        for (int id : new int[] { R.id.listBtn, R.id.recordBtn, R.id.modeBtn }) {
            assertFalse(play.findViewById(id).isEnabled());
        }
        play.findViewById(R.id.autoPlayBtn).performClick();
        // The recording's only key is e5, so auto play must sound it.
        waitFor(() -> sounds().wasResourcePlayed(R.raw.e5));
        // Destroying the surface ends its threads before the next test.
        host(play.findViewById(R.id.keyboardView), false);
    }
}
