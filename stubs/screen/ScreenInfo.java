package screen;

import android.app.Activity;

// Stand-in for the banner size (Google Mobile Ads' adaptive AdSize) that BaseAdView.setAdSize takes.
public final class ScreenInfo {
    public final int widthDp;

    private ScreenInfo(int widthDp) {
        this.widthDp = widthDp;
    }

    /** A full-width banner of widthDp; the activity is not needed when no ad is laid out. */
    public static ScreenInfo create(Activity activity, int widthDp) {
        return new ScreenInfo(widthDp);
    }
}
