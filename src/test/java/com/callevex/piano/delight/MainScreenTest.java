package com.callevex.piano.delight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.callevex.piano.delight.list.RecordListActivity;
import com.callevex.piano.delight.list.SongListPopupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void mainScreenButtonsOpenTheirScreens() {
        MiniPiano2Activity activity = Robolectric.setupActivity(MiniPiano2Activity.class);
        // Runs the posted startup work before the buttons are read and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        Button play = activity.findViewById(R.id.playBtn);
        Button records = activity.findViewById(R.id.playListBtn);
        assertEquals("Play", play.getText().toString());
        assertEquals("Records", records.getText().toString());

        play.performClick();
        // getNextStartedActivity removes the intent it answers, so the next call sees only the
        // records screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SongListPopupActivity.class.getName(), next.getComponent().getClassName());

        records.performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordListActivity.class.getName(), next.getComponent().getClassName());
    }
}
