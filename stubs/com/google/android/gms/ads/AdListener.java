// Stand-in for the ad service's SDK (no ad network): see README.
package com.google.android.gms.ads;

/** Told what happens to an ad request; every callback defaults to nothing. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** The newer form; by default it hands the code on to the older one. */
    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }
}
