/*
 * Sets up app-wide services for the process: multidex, a default font injected into inflated
 * views, and an empty StrictMode VM policy, all once in onCreate. The class registers itself with
 * the process lifecycle, so its ON_START and ON_STOP handlers run when the whole app enters or
 * leaves the foreground, not per activity. Each foreground transition repeats the rest of the
 * setup: Joda time, billing keys, products and listener, analytics, clearing notifications, and
 * configuring and fetching remote config.
 */
package com.brarono.headachetracker;

import android.app.NotificationManager;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import billing.BillingManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.JodaTimeAndroid;

import app.headache.HeadacheData;

public class HeadacheTracker extends MultiDexApplication implements LifecycleObserver {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate runs, so classes loaded from them later
        // in startup can be found.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Observing ProcessLifecycleOwner means the annotated methods below fire once for the app
        // as a whole, even when the user moves between activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("OpenSans-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();

        // Only activities that wrap their base context with ViewPumpContextWrapper, as the
        // activities here do in attachBaseContext, pass their inflation through this interceptor
        // and get the default font.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Log.d("LIFECYCLE", "APPLICATION_BACKGROUND");
    }

    /**
     * ON_START fires on every return to the foreground, so every step in this method runs again
     * each time, not only at launch.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        Log.d("LIFECYCLE", "APPLICATION_FOREGROUND");

        // Initialize the library with this line before using it
        JodaTimeAndroid.init(this);

        BillingManager.getInstance().setPublicKey(
                "YOUR_PLAY_BILLING_PUBLIC_KEY");
        // The first list holds the HeadacheData.durations entries and the second holds a single
        // lifetime product id.
        BillingManager.getInstance().setProducts(
                Arrays.asList(HeadacheData.durations),
                Arrays.asList("ht_premium_lifetime"));

        BillingManager.getInstance().addListener(this);

        FirebaseAnalytics.getInstance(this);

        //clear notifications when app is opened
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, including ones still shown from alarms.
        notificationManager.cancelAll();

        //firebase remote config
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // TimeUnit.HOURS.toSeconds(1) gives 3600, so remote values are fetched from the server at
        // most once an hour however often the app is foregrounded.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(1))
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The fetch runs asynchronously and is not awaited, so code reading values right after
        // foregrounding still sees the defaults or the last activated values.
        remoteConfig.fetchAndActivate();
    }
}
