// Stand-in for Google Mobile Ads (play-services-ads needs Google Play services, which the host here lacks): told when an interstitial ad is loaded.
package com.google.android.gms.ads.interstitial;

/**
 * There is no onAdFailedToLoad here, unlike the real callback.
 */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }
}
