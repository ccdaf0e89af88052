package com.mellevex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final PausedExecutorService waitTask = new PausedExecutorService();

    @Before
    public void setUp() {
        // The wait task sleeps on a background thread: it runs only when a test says so.
        ShadowPausedAsyncTask.overrideExecutor(waitTask);
        // Animation frames run only as the clock moves on.
        ShadowChoreographer.setPaused(true);
    }

    /** idleFor moves the clock before it runs what is due, so it goes in frame-sized steps. */
    private static void idleFor(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void playsEntranceShowsTheAdThenStartsMainOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        idleFor(50);
        assertEquals(0f, splash.topImage.getAlpha(), 0f);
        assertEquals(0f, splash.securityLabel.getAlpha(), 0f);
        idleFor(1000);
        assertEquals(1f, splash.topImage.getAlpha(), 0f);
        assertEquals(1f, splash.contentLabel.getAlpha(), 0f);
        assertEquals(0f, splash.securityLabel.getTranslationY(), 0f);
        // The ad loaded, showed and closed while the wait task has not run yet.
        assertEquals(Main.class.getName(), nextStarted(splash));
        idleFor(1000);
        assertTrue(splash.isFinishing());
        controller.pause().stop().destroy();
        waitTask.runAll();
        idleFor(100);
        assertNull(nextStarted(splash));
    }

    @Test
    public void withNoNetworkMainStartsWhenTheShortWaitEnds() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(5000);
        assertNull(nextStarted(splash));
        long start = System.nanoTime();
        waitTask.runAll();
        // The failed load ends the wait at 1200 ms rather than 4500 ms.
        assertTrue(System.nanoTime() - start < 4_000_000_000L);
        idleFor(100);
        assertEquals(Main.class.getName(), nextStarted(splash));
        assertNull(nextStarted(splash));
    }
}
