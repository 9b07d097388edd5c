package com.callevex.piano.delight.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;

/** The tests' shared part of the host's work around the play screen. */
public final class PlayHost {
    private PlayHost() {
    }

    /** Runs the main looper until done holds (at most ~15 s); the app's threads run meanwhile. */
    public static void waitFor(BooleanSupplier done) {
        // Up to 1500 rounds of a 10 ms sleep, so about 15 s plus the time the looper takes.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1500);
            // Work the app's threads post to the main looper runs only when it is idled here.
            idle();
            sleep(10);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /** Builds the screen that from started. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        // The intent is taken from the queue, so each started screen can be fetched only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, as opening the screen would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The host's part: the surface is created, or destroyed (which ends its threads). */
    public static <V extends SurfaceView> V host(V view, boolean create) {
        // Pending main-thread work runs first, then every callback on the surface gets the call
        // the system would make.
        idle();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (create) callback.surfaceCreated(holder);
            else callback.surfaceDestroyed(holder);
        }
        return view;
    }

    /** The sounds the app has played. */
    public static ShadowSoundPool sounds() {
        // Both fields are read by name, so renaming soundManager or mSoundPool breaks every test
        // that checks sounds.
        Object manager = getField(RuntimeEnvironment.getApplication(), "soundManager");
        return shadowOf((SoundPool) getField(manager, "mSoundPool"));
    }

    /** A finger down or up at x on the keyboard (the n-th white key from its left edge is at n * 80 + 40). */
    public static void finger(View keyboard, float x, int action) {
        // The touch goes 10 px above the keyboard's bottom edge, with zero times and no meta
        // state.
        keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, keyboard.getHeight() - 10, 0));
    }
}
