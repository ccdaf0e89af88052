/*
 * Shows Google Mobile Ads banner, interstitial (popup) and native express ads for an activity. The
 * constructor, reached only through getInstance, reads the disabled flag once, starts loading the
 * interstitial, then finds the banner in the activity's layout and requests it. A loaded banner
 * becomes visible unless ads are disabled. showInterstitial shows the popup on every
 * popupInterval-th call and hands the caller's callback to the static closeListener, which
 * onAdClosed runs once before the next popup is requested. showNativeAd is a separate static
 * helper that needs no instance.
 */
package ads.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mellevex.notification.R;

import java.util.Arrays;
import java.util.List;

public class AdManager {

    /**
     * Single shared instance, created by the first getInstance call and never replaced.
     */
    private static AdManager inst;
    /**
     * Used as the modulus in showInterstitial, so it must not be zero; with 2, calls 1, 3, 5 may
     * show the popup and calls 2, 4 skip it.
     */
    public static int popupInterval = 2;
    /**
     * Counts showInterstitial calls across the whole process; it is raised by one at the end of
     * every call.
     */
    private static int popupCounter = 0;

    public static interface CloseCallback {
        public void onClose();
    }

    /**
     * Holds the callback of the popup now on screen, and is cleared after it runs once.
     */
    private static CloseCallback closeListener;
    private boolean disabled = false;
    /**
     * Set on the first interstitial load failure and never cleared, so only one automatic retry
     * happens, and showInterstitial stops requesting reloads after that.
     */
    private boolean reloadAttempted = false;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private boolean bannerLoaded;

    private Context ctx;

    public static List<String> deviceIds = Arrays.asList(
            "C1439140D231312E5A9627E9D885924A",
            "F7D63C18326B8C3C76CDFB3AE38DED78",
            "5E6BEC92A654DAD2D59962B65356E21E",
            "E5D21ED9CEB4F0979FB03A61B91E80FC",
            "7F25BC70647146E0E6E50365E4DE1E35",
            "E7E622B8FEA76FF21FCC217C0831F54C",
            "501984BF2A99FE1A773C678310820803",
            "501984BF2A99FE1A773C678310820803");


    /**
     * Init and load ad's content from adId
     *
     * @param ctx         context
     * @param adId        id of <com.google.android.gms.ads.AdView>
     * @param bannerFailListener listener told when the banner fails to load
     */
    private AdManager(Context ctx, int adId, final AdListener bannerFailListener) {
        this.ctx = ctx;

        // Read only here, so a later change to the setting is not seen by the existing instance.
        this.disabled = AppLabels.isAdsDisabled(ctx);

        // load popup ad in background
        initInterstitial();

        // The cast requires ctx to be an Activity; if adId is not in its layout the result is null
        // and no banner is set up.
        bannerAd = ((Activity) ctx).findViewById(adId);

        if (bannerAd != null) {
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    // bannerFailListener must be non-null whenever the banner view exists.
                    bannerFailListener.onAdFailedToLoad(i);
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Set before showBanner so that call takes the visible branch instead of
                    // requesting again.
                    bannerLoaded = true;
                    showBanner();
                }
            });
            loadBannerRequest();
        }
    }

    /**
     * The container must hold nativeViewId. It is hidden on load failure, and onAdLoaded() shows it and
     * hides tempAdView if that view exists.
     */
    public static void showNativeAd(Activity activity, int container , int nativeViewId , int tempAdViewId) {
        // nativeViewId is looked up inside this container, so it must be a child of it, or
        // setAdListener below fails on null.
        View v = activity.findViewById(container);
        NativeExpressAdView nativeExpressAdView = v.findViewById(nativeViewId);
        View tempAdView = activity.findViewById(tempAdViewId);
        nativeExpressAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppLabels.log("native ad load success tempAdView = "+tempAdView);
                // On success the container is shown and the placeholder is hidden.
                v.setVisibility(View.VISIBLE);
                if(tempAdView != null) {
                    tempAdView.setVisibility(View.GONE);
                }
                super.onAdLoaded();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                v.setVisibility(View.GONE);
                super.onAdFailedToLoad(i);
            }
        });
        nativeExpressAdView.loadAd(new AdRequest.Builder().build());

    }

    private void initInterstitial() {
        AppLabels.log("init Popup Ads");
        // The null check keeps a second call from creating and loading another interstitial.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(ctx.getApplicationContext());
            interstitialAd.setAdUnitId(ctx.getResources().getString(R.string.admob_full));

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AppLabels.log("AdUtils.onAdClosed mAdCloseListener = " + closeListener);
                    if (closeListener != null) {
                        closeListener.onClose();
                        // Cleared so the same callback cannot run for a later popup that was shown
                        // without one.
                        closeListener = null;
                    }
                    // Requests the next popup right after close, so a later showInterstitial finds
                    // it loaded.
                    loadInterstitial();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AppLabels.log("onPopupAds Load Fail, ");
                    if (!reloadAttempted) {
                        reloadAttempted = true;
                        AppLabels.log("onPopupAds Load Fail, Reload... ");
                        loadInterstitial();
                    }
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    AppLabels.log("onPopupAdsLoaded");
                }
            });

            loadInterstitial();
        }

    }

    private void loadBannerRequest() {
        if (bannerAd != null) {
            bannerAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void loadInterstitial() {
        // No request is sent while an ad is loading or already loaded.
        if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Only the first call's ctx, adId and bannerFailListener are used. Later arguments are ignored.
     */
    public static AdManager getInstance(Context ctx, int adId, final AdListener bannerFailListener) {
        if (inst == null) {
            inst = new AdManager(ctx, adId, bannerFailListener);
        }
        return inst;
    }

    private void showBanner() {
        if (bannerAd != null) {
            if (disabled) {
                return;
            }
            if(!bannerLoaded){
                loadBannerRequest();
                return;
            }
            if (bannerLoaded) {
                bannerAd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Show popup ads if it loaded
     *
     * @param listener  called when the popup is closed or not shown
     * @param forceShow show regardless of the popup interval
     */
    public void showInterstitial(final CloseCallback listener, boolean forceShow) {
        if (interstitialAd != null && !disabled) {
            // With popupInterval 2 and popupCounter 3, 3 % 2 is 1, so the popup is skipped unless
            // forceShow is true.
            if (forceShow || popupCounter % popupInterval == 0) {
                if (interstitialAd.isLoaded()) {
                    // Kept statically and called from onAdClosed() when the popup closes.
                    closeListener = listener;
                    AppLabels.log("AdsUtils.showInterstitialAs this.mAdCloseListener = " + closeListener);
                    interstitialAd.show();

                } else {
                    // something went wrong - not ads to show, reload
                    if (!reloadAttempted) {
                        loadInterstitial();
                    }
                    listener.onClose();
                    // Cancels the increment below, so the counter stays put and the next call
                    // tries to show again.
                    popupCounter--;   // don't count this time
                }
            } else {
                // The listener is called at once on every path that shows nothing, so the caller
                // can always go on.
                listener.onClose();
            }
        } else {
            listener.onClose();
        }
        popupCounter++;
    }
}
