package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import screen.ScreenInfo;

// Stand-in for Google Mobile Ads' BaseAdView (not served here): a plain view; no ad network, so nothing loads.
public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private ScreenInfo adSize;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(ScreenInfo adSize) {
        this.adSize = adSize;
    }

    /** Checks the call order the real banner requires; there is no ad server to ask, so nothing is shown. */
    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
    }
}
