package com.callevex.piano.delight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.callevex.piano.delight.list.RecordListActivity;
import com.callevex.piano.delight.list.SongListPopupActivity;

import net.milavia.pas.PasServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TStoreConsentTest {
    /**
     * The rule answers the PAS requests. settle() follows each step that sends one.
     */
    @Rule public PasServer pas = new PasServer();

    private MiniPiano2Activity start() {
        MiniPiano2Activity activity = Robolectric.setupActivity(MiniPiano2Activity.class);
        pas.settle();
        return activity;
    }

    private String click(MiniPiano2Activity activity, int button) {
        // Cleared so that getLatestAlertDialog sees only a dialog this click opened.
        ShadowAlertDialog.reset();
        activity.findViewById(button).performClick();
        return started(activity);
    }

    private static String started(MiniPiano2Activity activity) {
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        // This is null when the click started nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void okDownloadsAllListedAppsThenOpensTheScreen() {
        MiniPiano2Activity activity = start();
        assertTrue(pas.last("pas_list_xml.asp").contains("phone=" + PasServer.PHONE + "&cpcode=uni"));
        // With a phone number, the first click only opens the consent dialog.
        assertNull(click(activity, R.id.playBtn));
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pas.settle();
        assertEquals(SongListPopupActivity.class.getName(), started(activity));
        // OK downloads every listed id in one request, joined by bars.
        assertTrue(pas.last("pas_down_all.asp").contains("pids=0000100001|0000100002|0000100003&"));
    }

    @Test
    public void cancelOpensTheScreenAndLaterClicksSkipTheDialog() {
        MiniPiano2Activity activity = start();
        assertNull(click(activity, R.id.playListBtn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pas.settle();
        assertEquals(RecordListActivity.class.getName(), started(activity));
        // After cancel, clicks start their screens directly and no download request is sent.
        assertEquals(SongListPopupActivity.class.getName(), click(activity, R.id.playBtn));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(pas.last("pas_down_all.asp"));
    }

    @Test
    public void withoutPhoneNumberClicksGoStraight() {
        // Without a line-1 number, no list request is made and clicks skip the dialog.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(null);
        MiniPiano2Activity activity = start();
        assertEquals(SongListPopupActivity.class.getName(), click(activity, R.id.playBtn));
        assertNull(pas.last("pas_list_xml.asp"));
    }
}
