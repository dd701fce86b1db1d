/*
 * Robolectric tests of StoreActivity in three billing states: no store reached, lifetime ownership
 * set with Host.setPaid, and an owned subscription. A further test covers the plan sheet and a
 * failing purchase. store() opens the activity with "home" as its source and idles the main looper
 * so posted setup has run before assertions. storeReached uses reflection to set BillingManager's
 * private ready flag and add ids to its ownedProducts set. It only ever adds ids, so the test that
 * reaches the store restores the flag and the paid state in finally.
 */
package com.brarono.headachetracker.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarono.headachetracker.AppForegroundTest;
import com.brarono.headachetracker.Host;
import com.brarono.headachetracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;

import billing.BillingManager;
import store.ProductDetails;

/** The store with the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private static StoreActivity store() {
        // The "source" extra comes back as the "sub_source" parameter logged when a purchase
        // fails.
        Intent intent = new Intent().putExtra("source", "home");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return store;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static ProductDetails plan(String id, String title, double price) {
        // The formatted price is "$" plus the double. For example, 2.99 gives "$2.99", which the
        // sheet shows unchanged. The sheet test expects the title as the text before the
        // parenthesised suffix, such as "1 Month ".
        return new ProductDetails(id, title + " (Headache Tracker)", price, "USD", "$" + price);
    }

    /** The stand-in as if the store had answered and reported these products owned. */
    @SuppressWarnings("unchecked")
    private static void storeReached(boolean ready, String... owned) throws Exception {
        // Both fields are private, so reflection with setAccessible writes them directly on the
        // singleton returned by getInstance.
        Field readyField = BillingManager.class.getDeclaredField("ready");
        readyField.setAccessible(true);
        readyField.set(BillingManager.getInstance(), ready);
        // The cast assumes ownedProducts is a mutable Set<String>, so addAll can extend it in
        // place.
        Field ownedField = BillingManager.class.getDeclaredField("ownedProducts");
        ownedField.setAccessible(true);
        ((Set<String>) ownedField.get(BillingManager.getInstance())).addAll(Arrays.asList(owned));
    }

    @Test
    public void unpaidWithNoStoreShowsTheLoadErrorAndMoreInfoToggles() throws Exception {
        // No storeReached call here, and the test expects the store's load error to show.
        Host.freshDevice();
        StoreActivity store = store();
        assertEquals(View.VISIBLE, store.findViewById(R.id.error).getVisibility());
        assertEquals(store.getString(R.string.store_error_failed_load), text(store.findViewById(R.id.error_message)));

        // Each pair is {button, panel}. One click must show the panel and relabel the button "Less
        // Info...", and a second click must hide it again and restore "More Info...".
        int[][] toggles = {{R.id.analysis_info_more_btn, R.id.analysis_detail_more_ll}, {R.id.medication_info_more_btn, R.id.medication_detail_more_ll}};
        for (int[] toggle : toggles) {
            store.findViewById(toggle[0]).performClick();
            assertEquals(View.VISIBLE, store.findViewById(toggle[1]).getVisibility());
            assertEquals("Less Info...", text(store.findViewById(toggle[0])));
            store.findViewById(toggle[0]).performClick();
            assertEquals(View.GONE, store.findViewById(toggle[1]).getVisibility());
            assertEquals("More Info...", text(store.findViewById(toggle[0])));
        }
    }

    @Test
    public void lifetimeShowsHavePremiumAndSubscriptionOffersCancellation() throws Exception {
        Host.freshDevice();
        try { // owned products and a reachable store are set by test code only
            // Paid with nothing in ownedProducts must show the have-premium title.
            Host.setPaid(true);
            storeReached(true);
            StoreActivity store = store();
            assertEquals(View.VISIBLE, store.findViewById(R.id.store_content).getVisibility());
            assertEquals(store.getString(R.string.store_have_premium), text(store.findViewById(R.id.purchase_btn_title)));

            Host.setPaid(false);
            // Unpaid with ht_sub_6 owned must switch the button to cancellation.
            storeReached(true, "ht_sub_6");
            store = store();
            assertEquals(View.VISIBLE, store.findViewById(R.id.store_content).getVisibility());
            assertEquals(store.getString(R.string.cancel_subscription), text(store.findViewById(R.id.purchase_btn_title)));
            // The button opens a dialog whose negative button must lead to the store's
            // subscriptions page.
            store.findViewById(R.id.purchase_btn).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("https://play.google.com/store/account/subscriptions", shadowOf(store).getNextStartedActivity().getDataString());
        } finally {
            // Resets the ready flag and the paid state for later tests; passing no ids adds none
            // and removes none.
            storeReached(false);
            Host.setPaid(false);
        }
    }

    @Test
    public void subscriptionSheetBindsPlansByPriceAndAPurchaseFails() throws Exception {
        Host.freshDevice();
        StoreActivity store = store();
        // The five plans go straight to showSubscriptionSheet. The test expects them bound in list
        // order to sub_1_btn through sub_5_btn.
        store.showSubscriptionSheet(Arrays.asList(
                plan("ht_sub_1", "1 Month", 2.99), plan("ht_sub_3", "3 Months", 7.99), plan("ht_sub_6", "6 Months", 13.99),
                plan("ht_sub_12", "12 Months", 23.99), plan("ht_premium_lifetime", "Lifetime", 39.99)));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());

        View month = sheet.findViewById(R.id.sub_1_btn);
        assertEquals("1 Month ", text(month.findViewById(R.id.sub_title)));
        assertEquals("$2.99", text(month.findViewById(R.id.sub_price)));
        assertEquals("$2.99 /month", text(month.findViewById(R.id.sub_description)));
        // 3 months at $7.99 works out to 7.99 / 3 = 2.663, shown as "$2.66 /month". Against 3 ×
        // $2.99 = $8.97 that saves 0.98 / 8.97 ≈ 10.9%, shown as 11%.
        View threeMonths = sheet.findViewById(R.id.sub_2_btn);
        assertEquals("(Save 11%)", text(threeMonths.findViewById(R.id.sub_discount)));
        assertEquals("$2.66 /month", text(threeMonths.findViewById(R.id.sub_description)));
        View lifetime = sheet.findViewById(R.id.sub_5_btn);
        assertEquals("$39.99", text(lifetime.findViewById(R.id.sub_price)));
        // Lifetime has no monthly price, so its description line is hidden.
        assertEquals(View.GONE, lifetime.findViewById(R.id.sub_description).getVisibility());

        // The error view is hidden first, so its becoming visible can only come from the purchase
        // below.
        store.findViewById(R.id.error).setVisibility(View.GONE);
        // The test expects the purchase to fail: the sheet closes, the error shows, and "sub_fail"
        // is logged as the latest event with the "home" source.
        threeMonths.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.isShowing());
        assertEquals(View.VISIBLE, store.findViewById(R.id.error).getVisibility());
        assertEquals("sub_fail", Host.Events.logged.get(Host.Events.logged.size() - 1));
        assertEquals("home", Host.Events.params.get(Host.Events.params.size() - 1).getString("sub_source"));
    }
}
