package com.callevex.piano.delight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.mtt.libs.svcmgr.SvcMgrAPI;
import com.mtt.libs.svcmgr.data.AdData;
import com.mtt.libs.svcmgr.data.NoticeData;
import com.mtt.libs.svcmgr.data.ServiceData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Push registration, member registration and service info on start. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoTest {
    /** Starts the app with this service info and lets GCM registration and the service manager answer. */
    static MiniPiano2Activity start(ServiceData data) {
        SvcMgrAPI.setServiceData(data);
        // AsyncTask work waits here until runAll. Its results reach the UI when the main looper
        // idles.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MiniPiano2Activity activity = Robolectric.setupActivity(MiniPiano2Activity.class);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static ServiceData data(String adamIds, NoticeData... notices) {
        ServiceData data = new ServiceData();
        // This is an int here, but the activity keeps it as the string "7" in
        // ServiceManagerData.seq.
        data.seq = 7;
        data.packageName = "com.callevex.piano.delight";
        data.ads = new ArrayList<AdData>();
        if (adamIds != null) {
            AdData ad = new AdData();
            ad.adCode = "1002";
            // The banner id and the interstitial id, joined by a bar.
            ad.adId = adamIds;
            data.ads.add(ad);
        }
        data.notices = new ArrayList<NoticeData>(Arrays.asList(notices));
        return data;
    }

    static NoticeData notice(String type, int priority, String text) {
        NoticeData notice = new NoticeData();
        notice.type = type;
        notice.priority = priority;
        notice.packageName = "com.example.newer";
        notice.engMessage = text;
        notice.korMessage = "알림 " + text;
        return notice;
    }

    static String pref(String key) {
        return MTTPreference.getInstance().getString(key);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void restore() {
        // SvcMgrAPI keeps this data statically, so each test clears it.
        SvcMgrAPI.setServiceData(null);
    }

    @Test
    public void startRegistersFetchesServiceInfoAndShowsTheUpdateNotice() {
        MiniPiano2Activity activity = start(data("banner1|inter1", notice("1201", 1, "Please update")));
        MTTPreference pref = MTTPreference.getInstance();
        assertEquals("000000000000:com.callevex.piano.delight", pref.getRegistrationId(activity));
        // This test takes Long.MIN_VALUE to mean no member was stored.
        assertNotEquals(Long.MIN_VALUE, pref.getPreferenceLong(MTTPreference.KEY_SERVICE_MEMBER));
        assertEquals("7", ServiceManagerData.seq);
        assertEquals("banner1", pref(MTTPreference.KEY_ADAM));
        assertEquals("inter1", pref(MTTPreference.KEY_ADAM_INTERSTITIAL));

        assertEquals("Please update", shadowOf(dialog()).getMessage().toString());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.newer", store.getDataString());

        // Leaving shows the interstitial once, logged under InterstitialTab, and then finishes.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialTab").size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunRegistersTheMemberLaterRunsUpdateIt() {
        start(data(null));
        long member = MTTPreference.getInstance().getPreferenceLong(MTTPreference.KEY_SERVICE_MEMBER);
        // Cleared so that the second start's "7" proves the info was fetched again. The member
        // must stay the same.
        ServiceManagerData.seq = null;
        start(data(null));
        assertEquals(member, MTTPreference.getInstance().getPreferenceLong(MTTPreference.KEY_SERVICE_MEMBER));
        assertEquals("7", ServiceManagerData.seq);
    }

    @Test
    public void bannerIdAloneLeavesTheInterstitialIdUnset() {
        start(data("banner1"));
        assertEquals("banner1", pref(MTTPreference.KEY_ADAM));
        // Without a bar, the interstitial id is stored as "".
        assertEquals("", pref(MTTPreference.KEY_ADAM_INTERSTITIAL));
    }

    @Test
    public void noticeChoice() {
        start(data(null));
        assertNull(dialog());

        // Of priorities 1, 2 and 1, the last priority-1 notice shows. This type has no cancel
        // button.
        start(data(null, notice("1203", 1, "first"), notice("1203", 2, "other"), notice("1203", 1, "last")));
        assertEquals("last", shadowOf(dialog()).getMessage().toString());
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());

        // Priority 3 wins over priority 1.
        start(data(null, notice("1203", 3, "urgent"), notice("1203", 1, "later")));
        assertEquals("urgent", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void koreanNoticeInKorea() {
        start(data(null, notice("1203", 1, "plain")));
        // The Korean locale picks korMessage.
        assertEquals("알림 plain", shadowOf(dialog()).getMessage().toString());
    }
}
