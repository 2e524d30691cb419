/*
 * Splash screen that shows the app version, preloads an interstitial ad and then opens
 * MainActivity. After 2000 ms it shows the ad when online or moves on directly when offline, and a
 * tap on the loading text skips the wait. Each listener callback (ad closed, failed to load, or
 * loaded but not ready) ends in launchMainActivity, which also finishes this screen.
 */
package a401.p.activity;

import a401.p.R;
import a401.p.model.CheckWifiAndMobileData;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class IntroActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        TextView versionText = findViewById(R.id.tv2);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // If the package lookup throws, tv2 keeps its layout text.
            versionText.setText("Version ".concat(versionName));
        } catch (Exception e) {}

        // Started at once, so the request has the 2000 ms delay in which to finish.
        loadInterstitialAd();

        final TextView loading = findViewById(R.id.loading);
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMainActivity();
            }
        });

        // Created on the main thread, so the Runnable runs there too and may change views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A tap on loading has already opened MainActivity
                if (isFinishing())
                    return;
                loading.setText("Start");
                if (new CheckWifiAndMobileData(getApplicationContext()).isConnectingToInternet())
                    showInterstitialAd();
                else
                    launchMainActivity();

            }
        }, 2000);


    }


    void loadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(IntroActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_intro));
        // The device whose id is in admobTestDevId receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.admobTestDevId))
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    void launchMainActivity() {
        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
        startActivity(intent);
        // finish takes the splash off the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    private void showInterstitialAd() {

        // Declare a new listener for the InterstitialAd Object
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Only a ready ad is shown; otherwise MainActivity opens without it.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    launchMainActivity();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad is the normal way on to MainActivity.
                launchMainActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                launchMainActivity();
            }

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
