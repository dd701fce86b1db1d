package com.brarono.headachetracker;

import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.database.HeadacheDatabaseHelper;
import billing.BillingManager;

/** Test-only helpers: a fresh device for each test, paid state for the billing stand-in, reads of the database stand-in. */
public final class Host {
    private Host() {
    }

    /** Records analytics events (the real library sends nothing without a services config); set in robolectric.properties. */
    @Implements(FirebaseAnalytics.class)
    public static class Events {
        public static final List<String> logged = new ArrayList<>();
        public static final List<Bundle> params = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle bundle) {
            logged.add(name);
            params.add(bundle);
        }

        /** The "action" of each event logged under name, in order. */
        public static List<String> actions(String name) {
            List<String> actions = new ArrayList<>();
            for (int i = 0; i < logged.size(); i++) if (logged.get(i).equals(name)) actions.add(params.get(i).getString("action"));
            return actions;
        }
    }

    /** A device id (every device has one; Robolectric's has none), a database helper bound to this test's app, the app started. */
    public static void freshDevice() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Field helper = HeadacheDatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        if (helper.get(null) != null) ((HeadacheDatabaseHelper) helper.get(null)).close();
        helper.set(null, null);
        setPaid(false);
        Events.logged.clear();
        Events.params.clear();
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
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    Field field = DataSnapshot.class.getDeclaredField("value");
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
