// Stand-in for the ad service's SDK (no ad network): see README.
package com.google.android.gms.ads;

import java.util.List;

/** Settings for every later request; the stand-in serves no real ads, so test devices change nothing. */
public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
