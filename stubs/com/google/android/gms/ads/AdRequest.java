package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads' AdRequest (not served here): an ad request without targeting.
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
