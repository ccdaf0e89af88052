/*
 * Exercises AdManager under Robolectric: one shared instance, banner visibility, the interstitial
 * cadence, a single load retry, and native-ad container visibility. setUp clears AdManager's
 * static fields by reflection so each test starts fresh, then builds a layout with a hidden
 * banner, a hidden container holding a native ad view, and a visible placeholder. Ad work posted
 * to the main looper only finishes when idle() runs it. closes counts calls of the close callback
 * as a running total.
 */
package ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private static final int BANNER = 1, CONTAINER = 2, NATIVE = 3, PLACEHOLDER = 4;
    private Activity activity;
    private ConnectivityManager connectivity;
    private NetworkInfo network;
    private int closes;
    /**
     * Assertions on closes are cumulative within a test, never reset.
     */
    private final AdManager.CloseCallback onClose = () -> closes++;

    @Before
    public void setUp() throws Exception {
        // The fields are static, since they are set with a null target, so without this reset one
        // test's instance and counter would carry into the next.
        resetAdManager();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so online(true) can restore it after going offline.
        network = connectivity.getActiveNetworkInfo();
        // A hidden banner, and a hidden native-ad container beside its placeholder.
        LinearLayout root = new LinearLayout(activity);
        root.addView(view(new AdView(activity, null), BANNER, View.GONE));
        FrameLayout container = view(new FrameLayout(activity), CONTAINER, View.GONE);
        container.addView(view(new NativeExpressAdView(activity, null), NATIVE, View.VISIBLE));
        root.addView(container);
        root.addView(view(new View(activity), PLACEHOLDER, View.VISIBLE));
        activity.setContentView(root);
    }

    private static void resetAdManager() throws Exception {
        for (String name : new String[]{"inst", "popupCounter", "closeListener"}) {
            Field field = AdManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // popupCounter is an int, so it gets 0; the other two fields get null.
            field.set(null, name.equals("popupCounter") ? 0 : null);
        }
    }

    private static <V extends View> V view(V view, int id, int visibility) {
        view.setId(id);
        view.setVisibility(visibility);
        return view;
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void online(boolean online) {
        // A null active network is how the tests model being offline.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sharedInstanceShowsBannerAndEveryIntervalPopup() {
        AdManager ads = AdManager.getInstance(activity, BANNER, new AdListener() {});
        // A second getInstance with different arguments still returns the first object.
        assertSame(ads, AdManager.getInstance(activity, 0, null));
        // The banner becomes visible only after the looper runs the load.
        assertEquals(View.GONE, visibility(BANNER));
        idle();
        assertEquals(View.VISIBLE, visibility(BANNER));
        ads.showInterstitial(onClose, false);   // call 0: the loaded popup shows
        assertEquals(0, closes);
        idle();                                 // it closes; the next one loads
        assertEquals(1, closes);
        // With no popup shown on this call, the callback runs synchronously.
        ads.showInterstitial(onClose, false);   // call 1: no popup
        assertEquals(2, closes);
        ads.showInterstitial(onClose, false);   // call 2: the next popup shows
        assertEquals(2, closes);
        idle();
        assertEquals(3, closes);
    }

    @Test
    public void withNoAdOrAdsDisabledTheListenerIsToldAtOnce() throws Exception {
        AdManager ads = AdManager.getInstance(activity, BANNER, null);
        // A call made before the popup loads calls the listener at once. The following comment
        // shows the test expects it not to use up the interval slot.
        ads.showInterstitial(onClose, false);   // call 0 while the popup still loads
        assertEquals(1, closes);
        idle();
        ads.showInterstitial(onClose, false);   // still call 0: the popup shows
        assertEquals(1, closes);
        idle();
        assertEquals(2, closes);

        // The singleton is reset so that a new instance reads the ads_disabled flag.
        resetAdManager();
        activity.findViewById(BANNER).setVisibility(View.GONE);
        PrefsHelper.putDefaultFlag(activity, "ads_disabled", true);
        ads = AdManager.getInstance(activity, BANNER, null);
        idle();
        assertEquals(View.GONE, visibility(BANNER));
        ads.showInterstitial(onClose, false);
        assertEquals(3, closes);
    }

    @Test
    public void aFailedLoadIsRetriedOnceOnly() {
        // Being offline when the instance is created makes the first load fail. Going online
        // before idle lets the single retry succeed.
        online(false);
        AdManager ads = AdManager.getInstance(activity, 0, null);
        online(true);
        idle();                                 // the load failed; the retry loads
        ads.showInterstitial(onClose, false);
        assertEquals(0, closes);
        online(false);
        idle();                                 // closed; the next load fails, no second retry
        assertEquals(1, closes);
        online(true);
        idle();
        // After the unretried failure there is no popup, so the listener runs at once even with
        // true as the second argument.
        ads.showInterstitial(onClose, true);
        assertEquals(2, closes);
    }

    @Test
    public void nativeAdShowsItsContainerOnLoadAndHidesItOnFailure() {
        AdManager.showNativeAd(activity, CONTAINER, NATIVE, PLACEHOLDER);
        idle();
        assertEquals(View.VISIBLE, visibility(CONTAINER));
        assertEquals(View.GONE, visibility(PLACEHOLDER));
        online(false);
        // Being offline makes this load fail, which must hide the container that the first call
        // showed.
        AdManager.showNativeAd(activity, CONTAINER, NATIVE, PLACEHOLDER);
        idle();
        assertEquals(View.GONE, visibility(CONTAINER));
    }
}
