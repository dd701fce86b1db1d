package app.identity;

import com.google.android.gms.common.Feature;

/**
 * A separate class to define AppSetId related keys and features.
 */
public abstract class AppSetIdKeys {
    /**
     * AppSet Id feature, version 1.
     */
    public static final Feature appSetIdFeature = new Feature("app_set_id", 1L);

    /**
     * AppSet Id features.
     */
    public static final Feature[] appSetIdFeatures = new Feature[]{appSetIdFeature};
}
