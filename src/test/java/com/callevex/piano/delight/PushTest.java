package com.callevex.piano.delight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.callevex.piano.delight.list.RecordListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/** A GCM RECEIVE broadcast reaches GcmIntentService, which posts each payload's notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private static Intent push(String... keyValues) {
        // The empty Bundle makes the extras non-null even with no pairs. So nothingWithoutExtras
        // tests empty extras rather than missing ones.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(new Bundle());
        // Arguments come as key and value pairs, and an odd count throws.
        for (int i = 0; i < keyValues.length; i += 2)
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        return intent;
    }

    /** The host's part: Robolectric runs no service by itself. */
    private void handle(Intent intent) {
        Robolectric.buildService(GcmIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private static String text(Notification notification, String key) {
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    /** What tapping the type-message notification opens. */
    private Intent target(Intent push) {
        // Typed pushes post under id 0, so each call replaces the last one and this reads the
        // latest.
        handle(push);
        return shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
    }

    @Test
    public void broadcastPostsTheMessage() {
        app.sendBroadcast(push("from", "000000000000", "msg", "New songs"));
        // Idling runs the receiver, which records the service start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        handle(started);
        Notification posted = notifications.getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Little Piano Man", text(posted, Notification.EXTRA_TITLE));
        assertEquals("New songs", text(posted, Notification.EXTRA_TEXT));
    }

    @Test
    public void titleAndContent() {
        handle(push("gcmTitle", "Hello", "gcmContent", "World"));
        Notification posted = notifications.getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Hello", text(posted, Notification.EXTRA_TITLE));
        assertEquals("World", text(posted, Notification.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void typesOpenTheirTargets() {
        // Under the Korean locale the text shown is korMessage.
        Intent market = target(push("type", "M", "packageName", "com.example.app", "engMessage", "Get it", "korMessage", "받기"));
        assertEquals("market://details?id=com.example.app", market.getDataString());
        assertEquals("받기", text(notifications.getNotification(0), Notification.EXTRA_TEXT));
        assertEquals(MiniPiano2Activity.class.getName(), target(push("type", "E")).getComponent().getClassName());
        Intent link = target(push("type", "L", "url", "http://example.com/page"));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://example.com/page", link.getDataString());
        Intent activity = target(push("type", "a", "activity", RecordListActivity.class.getName()));
        assertEquals(RecordListActivity.class.getName(), activity.getComponent().getClassName());
        // An unknown type still posts its text but opens nothing when tapped.
        handle(push("type", "X", "korMessage", "알림"));
        assertEquals("알림", text(notifications.getNotification(0), Notification.EXTRA_TEXT));
        assertNull(notifications.getNotification(0).contentIntent);
    }

    @Test
    public void nothingWithoutExtras() {
        handle(push());
        assertEquals(0, notifications.size());
    }
}
