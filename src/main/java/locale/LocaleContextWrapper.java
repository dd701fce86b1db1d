package locale;

import android.content.Context;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Wraps an activity's base context with ViewPump, so the Calligraphy default font set up in
 * HeadacheTracker applies to the views it inflates.
 */
public class LocaleContextWrapper {
    public static Context wrap(Context base) {
        return ViewPumpContextWrapper.wrap(base);
    }
}
