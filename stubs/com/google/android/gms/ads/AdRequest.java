// Stand-in for the ad SDK's AdRequest, which is not served here: only what IntroActivity calls.
package com.google.android.gms.ads;

/** A request for an ad. The stand-in sends it nowhere. */
public class AdRequest {

    /** Answer code of a request that no ad fills. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
