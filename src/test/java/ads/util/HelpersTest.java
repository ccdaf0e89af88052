/*
 * Checks helper classes against the Robolectric application context. It covers PrefsHelper round
 * trips in its recorder, notification and default stores, the parsing of a JSON array string into
 * a set, the false fallback of LockScreenUtils, and AppIconLoader's choice between an installed
 * app's icon and a fallback drawable.
 */
package ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.mellevex.notification.R;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesRoundTrip() {
        // getRecorderFlagOrTrue reads an unset key as true, while getRecorderFlag below reads one
        // as false.
        assertTrue(PrefsHelper.getRecorderFlagOrTrue(ctx, "vibrate_check"));
        PrefsHelper.putRecorderFlag("vibrate_check", ctx, false);
        assertFalse(PrefsHelper.getRecorderFlagOrTrue(ctx, "vibrate_check"));
        assertFalse(PrefsHelper.getRecorderFlag(ctx, "use_passcode"));
        PrefsHelper.putRecorderFlag("use_passcode", ctx, true);
        assertTrue(PrefsHelper.getRecorderFlag(ctx, "use_passcode"));
        // An unset int returns the caller's default, here 3.
        assertEquals(3, PrefsHelper.getRecorderInt("_background", 3, ctx));
        PrefsHelper.putRecorderInt("_background", 2, ctx);
        assertEquals(2, PrefsHelper.getRecorderInt("_background", 3, ctx));
        // An unset string reads as null.
        assertNull(PrefsHelper.getRecorderString("passcode_bar", ctx));
        PrefsHelper.putRecorderString("passcode_bar", "1234", ctx);
        assertEquals("1234", PrefsHelper.getRecorderString("passcode_bar", ctx));
        assertFalse(PrefsHelper.getDefaultFlag(ctx, PrefsHelper.recordAudioKey));
        // The test also requires putDefaultFlag to return true after this write.
        assertTrue(PrefsHelper.putDefaultFlag(ctx, PrefsHelper.recordAudioKey, true));
        assertTrue(PrefsHelper.getDefaultFlag(ctx, PrefsHelper.recordAudioKey));
    }

    @Test
    public void notificationSetReadsJsonArrayText() {
        assertTrue(PrefsHelper.getNotificationSet("apps", ctx).isEmpty());
        PrefsHelper.putNotificationString("apps", "[\"a.mail\",\"b.chat\",\"a.mail\"]", ctx);
        // The duplicate a.mail collapses because the result is a set.
        assertEquals(Set.of("a.mail", "b.chat"), PrefsHelper.getNotificationSet("apps", ctx));
        // The empty entry reads as null and stops the read after a.mail.
        PrefsHelper.putNotificationString("apps", "[\"a.mail\",,\"b.chat\"]", ctx);
        assertEquals(Set.of("a.mail"), PrefsHelper.getNotificationSet("apps", ctx));
        PrefsHelper.putNotificationString("apps", "a.mail", ctx);
        // Text that is not a JSON array yields an empty set rather than an exception.
        assertTrue(PrefsHelper.getNotificationSet("apps", ctx).isEmpty());
    }

    /**
     * The expected result is false, and the call must not throw.
     */
    @Test
    public void lockScreenCheckIsFalseWhenReflectionFails() {
        // This platform's LockPatternUtils has only isLockScreenDisabled(int).
        assertFalse(LockScreenUtils.isLockScreenEnabled(ctx));
    }

    @Test
    public void iconLoaderShowsTheAppIconOrAdd() {
        // AsyncTask background work runs inline on this thread. The result delivery is posted to
        // the main looper and released by the idle call below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowPackageManager packages = shadowOf(ctx.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "a.mail";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "a.mail";
        // Only a.mail is installed with a known icon. b.none is unknown, so its loader falls back
        // to a resource drawable.
        packages.installPackage(info);
        Drawable icon = new ColorDrawable(Color.RED);
        packages.setApplicationIcon("a.mail", icon);
        ImageView installed = new ImageView(ctx);
        ImageView unknown = new ImageView(ctx);
        new AppIconLoader(installed).execute("a.mail");
        new AppIconLoader(unknown).execute("b.none");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(icon, installed.getDrawable());
        // getCreatedFromResId names the resource that the fallback drawable was loaded from.
        assertEquals(R.drawable.action_add, shadowOf(unknown.getDrawable()).getCreatedFromResId());
    }
}
