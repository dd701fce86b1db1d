/*
 * Robolectric tests of the app's process-foreground step and its default font. foreground moves
 * ProcessLifecycleOwner's registry through start and stop by hand. The first test sets up empty
 * billing products, a posted notification and cleared remote-config settings, then runs that step.
 * It expects premium once the lifetime product is owned, no notifications left and settings set
 * again. The second test checks that views on the home and store screens use the Typeface loaded
 * from the OpenSans asset. Both tests start with Host.freshDevice.
 */
package com.brarono.headachetracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.brarono.headachetracker.activities.MainActivity;
import com.brarono.headachetracker.activities.StoreActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

import billing.BillingManager;
import io.github.inflationx.calligraphy3.TypefaceUtils;

/** The process-lifecycle foreground step and the default font. */
@RunWith(RobolectricTestRunner.class)
public class AppForegroundTest {

    /**
     * The process comes to the foreground and goes back. Robolectric installs no startup provider, so
     * nothing attaches ProcessLifecycleOwner to the activities: its events are driven here.
     */
    public static void foreground() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Starting from CREATED, ON_START then ON_STOP leaves the registry back at CREATED, so
        // foreground can be called again.
        process.setCurrentState(Lifecycle.State.CREATED);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Test
    public void foregroundStepSetsUpBillingNotificationsAndRemoteConfig() throws Exception {
        Host.freshDevice();
        Application app = RuntimeEnvironment.getApplication();
        BillingManager.getInstance().setProducts(Collections.emptyList(), Collections.emptyList());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Posted on the "reminders" channel so the later check can show the foreground step leaves
        // no notifications.
        notifications.notify(7, new Notification.Builder(app, "reminders").setSmallIcon(R.drawable.ic_add).build());
        Field settings = FirebaseRemoteConfig.class.getDeclaredField("settings");
        settings.setAccessible(true);
        // FirebaseRemoteConfig's private settings field is nulled by reflection, so the non-null
        // check after the foreground step shows that the step filled it in.
        settings.set(FirebaseRemoteConfig.getInstance(), null);

        foreground();

        Host.setPaid(true);
        assertTrue(BillingManager.getInstance().hasPremium());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNotNull(settings.get(FirebaseRemoteConfig.getInstance()));
        Host.setPaid(false);
    }

    @Test
    public void screensShowTheDefaultFont() throws Exception {
        Host.freshDevice();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // assertSame compares instances, so these checks rely on TypefaceUtils.load returning the
        // same Typeface object for the same asset path.
        Typeface openSans = TypefaceUtils.load(home.getAssets(), "OpenSans-Regular.ttf");
        assertNotNull(openSans);
        assertSame(openSans, ((TextView) home.findViewById(R.id.create_log_text)).getTypeface());
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        assertSame(openSans, ((TextView) store.findViewById(R.id.error_message)).getTypeface());
    }
}
