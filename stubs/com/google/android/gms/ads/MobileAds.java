// Stand-in for the ad service's SDK (no ad network): see README.
package com.google.android.gms.ads;

import android.content.Context;

/** Global ad settings; with no ad network there is nothing to start or configure. */
public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
