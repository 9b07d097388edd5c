package net.milavia.pas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.milavia.http.HttpConnection;
import net.milavia.util.EarlyUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PASManagerTest {
    @Rule public PasServer pas = new PasServer();
    private Activity activity;
    private PASManager pm;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        pm = new PASManager(activity, "uni");
        // Drains what the constructor queued, so each test starts from a settled manager.
        pas.settle();
    }

    /**
     * Flattens a view tree depth first, each TextView's text followed by "\n"; other leaves add
     * nothing. A group holding TextViews "a" and "b" gives "a\nb\n".
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /**
     * Settles first so the dialog shows what the background fetch filled in.
     */
    private String dialogText() {
        pas.settle();
        return text(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView());
    }

    @Test
    public void randomAdShowsTheServedAppAndItsDownloadReports() {
        List<String> events = new ArrayList<>();
        // One proxy serves both listeners, so a single list records the order of their calls.
        // Returning null only works for void methods; for a primitive return type the proxy call
        // would throw NullPointerException.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AcAdListener.class, PASListener.class},
                (p, m, a) -> {
                    events.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                    return null;
                });
        pm.setAcAdListener((AcAdListener) listener);
        pm.setPASListener((PASListener) listener);

        // The server hands out its three apps in turn: this first request gets Demo Puzzle, and
        // requestAdToView below gets the second, Demo Memo.
        pm.requestAd();
        pas.settle();
        assertTrue(text(pm.getPasBannerView()).startsWith("Demo Puzzle 앱이 무료로 다운로드됩니다."));
        LinearLayout box = new LinearLayout(activity);
        pm.addAdToView(box);
        assertTrue(text(box).startsWith("Demo Puzzle "));
        pas.settle();
        pm.requestAdToView(box);
        pas.settle();
        assertTrue(text(box).startsWith("Demo Memo "));
        assertTrue(pas.last("icon/icon2.png") != null);

        // The three dialogs each ask for the next random app, so their order fixes the names: the
        // third request is Demo Radio, the fourth wraps round to Demo Puzzle, the fifth is Demo
        // Memo.
        pm.showPasAPPForMovie();
        assertTrue(dialogText().contains("동영상을 보실 수 있습니다.\n어플명:Demo Radio\n"));
        pm.showPasAPPForRandom("Free app!");
        assertTrue(dialogText().startsWith("Free app!\n어플명:Demo Puzzle\n"));
        pm.showPasAPPForAlbum();
        assertTrue(dialogText().contains("사진을 보실 수 있습니다.\n어플명:Demo Memo\n"));

        // Downloads the banner's current app, Demo Memo with pid 0000100002; uid is the ANDROID_ID
        // the rule sets.
        pm.downloadAd();
        pas.settle();
        assertTrue(pas.last("pas_down.asp").contains("phone=" + PasServer.PHONE + "&pid=0000100002&uid=a1b2c3d4e5f60718&"));
        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("[Demo Memo] "));
        // the album dialog's download asks again for the same app: already downloaded
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pas.settle();
        // onEarnedPoints carries the server's total reward, which stays 200 after the refused
        // repeat because a pid's reward counts once per phone.
        assertEquals("[onAdLoadSucceeded, onAdLoadSucceeded, onAdClicked, onResult[P0000], onEarnedPoints[200], onAdDownSucceeded,"
                + " onAdClicked, onResult[P9102], onEarnedPoints[200], onAdDownFailed]", events.toString());
    }

    @Test
    public void downloadsGoOutBeforeTheIdIsReadAndEachDownloadAllIsSent() {
        // Not settled after construction, unlike pm: the download must still go out and carry the
        // ANDROID_ID.
        PASManager early = new PASManager(activity, "uni");
        early.pasDownload("0000100003");
        pas.settle();
        assertTrue(pas.last("pas_down.asp").contains("pid=0000100003&uid=a1b2c3d4e5f60718&"));
        // A second download-all straight after the first must send a request of its own; the last
        // request carries the second pid.
        pm.pasDownloadAll(new String[] {"0000100001"});
        pas.settle();
        pm.pasDownloadAll(new String[] {"0000100002"});
        pas.settle();
        assertTrue(pas.last("pas_down_all.asp").contains("pids=0000100002&"));
    }

    @Test
    public void pasCountAnswersTheServedCount() {
        // The server counts the three apps it serves.
        assertEquals(3, pm.pasCount());
    }

    @Test
    public void httpFailureAnswersNull() {
        // A 404 answers null.
        HttpConnection conn = new HttpConnection();
        assertNull(conn.getResponse("http://ads.example/APP/missing.asp"));
        // With the server gone the proxy cannot be reached, so every later request fails and
        // pasCount falls back to 0.
        pas.server.stop();
        assertNull(conn.getResponseByPost("http://ads.example/APP/pas_down.asp", "pid=1"));
        assertEquals(0, pm.pasCount());
    }

    @Test
    public void parseAppReadsTheFieldsOfEachApp() throws Exception {
        List<APP> apps = pm.parseAPP("<?xml version=\"1.0\"?><apps><total>2</total><app><idx>7</idx><app_name>A</app_name>"
                + "<reward>50</reward><landing_page></landing_page></app><app><pid>p2</pid><package_name>b.c</package_name></app></apps>");
        assertEquals(2, apps.size());
        assertEquals(7, apps.get(0).getIdx());
        assertEquals("A", apps.get(0).getApp_name());
        assertEquals(50, apps.get(0).getReward());
        // An empty tag gives "", not null.
        assertEquals("", apps.get(0).getLanding_page());
        assertEquals("p2", apps.get(1).getPid());
        assertEquals("b.c", apps.get(1).getPackage_name());
        // A document with no <app> gives an empty list, not null.
        assertTrue(pm.parseAPP("<pas><result>P0000</result></pas>").isEmpty());
    }

    @Test
    public void getTagTextTakesTheFirstClosedTag() {
        assertEquals("P0000", EarlyUtils.getTagText("result", "<pas><result>P0000</result><result>P9102</result></pas>"));
        // A missing tag or an unclosed one gives "", not null.
        assertEquals("", EarlyUtils.getTagText("total_reward", "<pas><result>P0000</result></pas>"));
        assertEquals("", EarlyUtils.getTagText("result", "<pas><result>P0000"));
    }
}
