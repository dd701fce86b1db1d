package com.brarono.headachetracker;

import android.provider.Settings;

import com.google.firebase.database.a_2;
import com.google.firebase.database.c_2;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Set;

import app.database.HeadacheDatabaseHelper;
import billing.BillingManager;
import c6.h_2;

/** Test-only helpers: a fresh device for each test, paid state for the billing stand-in, reads of the database stand-in. */
public final class Host {
    private Host() {
    }

    /** A device id (every device has one; Robolectric's has none), a database helper bound to this test's app, the app started. */
    public static void freshDevice() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Field helper = HeadacheDatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        if (helper.get(null) != null) ((HeadacheDatabaseHelper) helper.get(null)).close();
        helper.set(null, null);
        setPaid(false);
        // the process start that androidx.startup runs on a device; Robolectric installs no manifest providers
        ((HeadacheTracker) RuntimeEnvironment.getApplication()).onAppForegrounded();
    }

    /** Sets the billing stand-in's owned purchases: the lifetime product, or none. */
    @SuppressWarnings("unchecked")
    public static void setPaid(boolean paid) throws Exception {
        Field owned = BillingManager.class.getDeclaredField("ownedProducts");
        owned.setAccessible(true);
        Set<String> products = (Set<String>) owned.get(BillingManager.getInstance());
        products.clear();
        if (paid) products.add("ht_premium_lifetime");
    }

    /** The value the database stand-in holds at path ("a/b/c"), or null. */
    public static Object cloudValue(String path) throws Exception {
        final Object[] value = new Object[1];
        c_2.b().e().g(path).b(new h_2() {
            @Override
            public void a(c6.a_2 error) {
            }

            @Override
            public void b(a_2 snapshot) {
                try {
                    Field field = a_2.class.getDeclaredField("value");
                    field.setAccessible(true);
                    value[0] = field.get(snapshot);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        });
        return value[0];
    }
}
