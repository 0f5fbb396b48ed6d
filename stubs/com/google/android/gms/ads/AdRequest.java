// Stand-in for Google Mobile Ads (play-services-ads needs Google Play services, which the host here lacks): an ad request (holds nothing).
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
