// Stand-in for the ad SDK's AdListener, which is not served here: only what IntroActivity calls.
package com.google.android.gms.ads;

/** Hears how an ad load ends; each callback does nothing unless overridden. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
