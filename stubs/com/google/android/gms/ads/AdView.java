package com.google.android.gms.ads;

import android.content.Context;

// Stand-in for Google Mobile Ads' AdView (not served here): a banner view that loads nothing.
public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
