package com.callevex.piano.delight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.piano.delight.play.popup.Notice;
import com.callevex.piano.delight.play.popup.NoticeAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The image notice dialog shows the notice's image and text; OK and Cancel reach the listener. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogTest {
    @Test
    public void imageNoticeDialog() {
        MiniPiano2Activity activity = Robolectric.setupActivity(MiniPiano2Activity.class);
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Notice notice = new Notice();
        notice.setTitle("Event");
        notice.setContent("A new album");
        notice.setImage(image);
        final List<String> clicks = new ArrayList<String>();
        NoticeAlertDialogBuilder builder = new NoticeAlertDialogBuilder(activity, activity, notice);
        builder.setDialogClickListener(new NoticeAlertDialogBuilder.OnDialogClickListener() {
            public void onOkClick(DialogInterface dialog, int which) {
                clicks.add("ok");
            }

            public void onCancelClick(DialogInterface dialog, int which) {
                clicks.add("cancel");
            }
        });
        AlertDialog dialog = builder.show();

        assertEquals("Event", shadowOf(dialog).getTitle().toString());
        // assertSame: the dialog must show the notice's own bitmap instance.
        assertSame(image, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_nIcon)).getDrawable()).getBitmap());
        assertEquals("A new album", ((TextView) dialog.findViewById(R.id.tv_nContent)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list records clicks in order, so each button must reach its own callback exactly
        // once.
        ServiceInfoTest.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[ok, cancel]", clicks.toString());
    }
}
