package com.onegravity.sudoku;

import android.os.Bundle;

import com.common.lib.utils.AppInfo;
import com.common.lib.utils.IoUtils;
import com.common.lib.utils.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.onegravity.sudoku10k.R;

/**
 * Activity that keeps one interstitial ad loaded while ads are enabled. Subclasses are told
 * through onInterstitialClosed() when an ad closes.
 */
public abstract class InterstitialActivity extends BaseActivity
{
    private InterstitialAd interstitialAd;
    private boolean adLoaded; //set in onAdLoaded(), reset when a new ad is requested, failed to load, was closed or left the application
    private boolean destroyed; //gets set in onDestroy()

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Reset before super.onCreate() so the ad callbacks see a live activity.
        destroyed = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (AppInfo.isAdEnabled())
        {
            // Each start builds a new InterstitialAd, replacing the previous one and its loaded
            // state.
            loadAd();
        }

        IoUtils.onActivityStarted(this, AppInfo.isAdEnabled());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IoUtils.onActivityResumed(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        IoUtils.onActivityPaused(this);
    }

    @Override
    protected void onDestroy()
    {
        // Set before super.onDestroy(), so a close callback arriving during or after teardown
        // neither reloads nor calls the subclass.
        destroyed = true;
        super.onDestroy();
        IoUtils.onActivityDestroyed(this);
    }

    //this differs from the InterstitialAd.isLoaded(): we also track if the ad got closed
    protected final synchronized boolean isAdLoaded()
    {
        return adLoaded;
    }

    protected final synchronized void showAd()
    {
        // No-op unless onAdLoaded() ran and the ad has not since closed, failed or left the app.
        if (adLoaded && interstitialAd != null)
        {
            interstitialAd.show();
        }
    }

    private synchronized void loadAd()
    {
        final String interstitialId = getString(R.string.admob_mediationId_Interstitial);
        interstitialAd = new InterstitialAd(this);
        adLoaded = false;
        interstitialAd.setAdUnitId(interstitialId);
        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(adRequest);
    }

    private AdListener adListener = new AdListener()
    {
        @Override
        public final void onAdLoaded()
        {
            //called when an ad is received and loaded into the interstitial ad view
            adLoaded = true;
        }

        @Override
        public final void onAdFailedToLoad(int errorCode)
        {
            //called when an ad request failed
            switch (errorCode)
            {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    Logger.d("AppLog");
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    Logger.d("AppLog");
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    Logger.d("AppLog");
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    Logger.d("AppLog");
                    break;
            }
            // Every failure code clears the flag, including codes not listed above.
            adLoaded = false;
        }

        @Override
        public final void onAdClosed()
        {
            //called when the interstitial ad is closed
            adLoaded = false;
            if (!destroyed)
            {
                // The next ad is requested before the subclass is notified, so it can load while
                // the subclass reacts.
                loadAd();
                onInterstitialClosed();
            }
        }

        @Override
        public final void onAdLeftApplication()
        {
            //called when the ad leaves the application
            adLoaded = false;
        }
    };

    protected abstract void onInterstitialClosed();
}
