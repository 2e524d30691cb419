// Stand-in for the ad SDK's InterstitialAd, which is not served here: only what IntroActivity calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * An interstitial that never fills: a load always fails with ERROR_CODE_NO_FILL, and the
 * listener hears it whether it was set before or after loadAd.
 */
public class InterstitialAd {

    private AdListener adListener;
    private boolean loadFailed;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        loadFailed = true;
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
        if (loadFailed) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
