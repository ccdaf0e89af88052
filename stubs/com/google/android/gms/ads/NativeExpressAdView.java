// Stand-in for the ad service's SDK (no ad network): see README.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/** Native ad view; loads and shows like the banner. */
public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
