// Stand-in for Google Mobile Ads (play-services-ads needs Google Play services, which the host here lacks): told when a full-screen ad goes away.
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    /**
     * Only the dismissal callback exists here; the Google Mobile Ads class also reports showing,
     * show failures, clicks and impressions.
     */
    public void onAdDismissedFullScreenContent() {
    }
}
