// Stand-in for the ad service's SDK (no ad network): see README.
package com.google.android.gms.ads;

import android.content.Context;

/** Global ad settings; there is nothing to start without an ad network. */
public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
