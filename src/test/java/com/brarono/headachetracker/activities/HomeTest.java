/*
 * Robolectric tests for the home screen. Its buttons and navigation drawer must start the right
 * screens, each opening must write first and last open times under a device profile in the cloud
 * database, and a premium reminder must show on resume only when the stored last-reminder time is
 * more than three days old and the user is not paid. Drawer checks draw frames by hand so the
 * slide animation advances, and reminder checks rewrite the preference and then pause and resume
 * the same activity.
 */
package com.brarono.headachetracker.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brarono.headachetracker.AppForegroundTest;
import com.brarono.headachetracker.Host;
import com.brarono.headachetracker.R;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The home screen and the premium reminder. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after setup runs whatever home posted during start-up before the test reads its
        // views, dialogs or the cloud values.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Clicks the view and returns what it started, checking the screen. */
    private static Intent opens(MainActivity home, int id, Class<?> screen) {
        home.findViewById(id).performClick();
        // The started intent is consumed here, so clicks checked this way must be checked in the
        // order they are made.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        Host.freshDevice();
        MainActivity home = home();
        assertTrue(ShadowLog.getLogsForTag("consent").isEmpty());
        assertEquals("home", opens(home, R.id.create_log_button, StartHeadacheLogActivity.class).getStringExtra("parent"));
        assertEquals("create_log_medicine", opens(home, R.id.create_medication, StoreActivity.class).getStringExtra("source"));
        opens(home, R.id.history_button, HistoryCalendarActivity.class);
        opens(home, R.id.analysis_button, AnalysisActivity.class);
        opens(home, R.id.weekly_reports, WeeklyReportActivity.class);
    }

    /** Draws frames until the drawer's slide has settled (Robolectric does not draw by itself). */
    private static void settle(DrawerLayout drawer) {
        // The drawer must already have a size, because createBitmap throws on zero width or
        // height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms advance the clock by about 960 ms, and drawing the root view onto
        // the off-screen bitmap each time is what lets the slide progress between steps.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.getRootView().draw(canvas);
        }
    }

    @Test
    public void hamburgerTogglesTheDrawerAndItsItemsOpenScreens() throws Exception {
        Host.freshDevice();
        MainActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        NavigationView navigation = home.findViewById(R.id.navigation);
        home.findViewById(R.id.hamburger_menu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(navigation));
        home.findViewById(R.id.hamburger_menu).performClick();
        settle(drawer);
        // Opening is checked with isDrawerOpen, closing with isDrawerVisible, which is false only
        // once the drawer has fully slid away.
        assertFalse(drawer.isDrawerVisible(navigation));

        int[] items = {R.id.nav_information, R.id.nav_settings, R.id.nav_alarms, R.id.nav_store};
        Class<?>[] screens = {InfoActivity.class, SettingsActivity.class, AlarmActivity.class, StoreActivity.class};
        Intent started = null;
        for (int i = 0; i < items.length; i++) {
            // Each item is chosen from a freshly opened, settled drawer, and after each choice the
            // drawer must be fully closed again.
            drawer.openDrawer(navigation);
            settle(drawer);
            navigation.getMenu().performIdentifierAction(items[i], 0);
            settle(drawer);
            started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertFalse(drawer.isDrawerVisible(navigation));
        }
        // Only the last item's intent, the store's, is checked for the source extra.
        assertEquals("home", started.getStringExtra("source"));
    }

    @Test
    public void cloudRecordsFirstOpenOnceAndLastOpenEveryTime() throws Exception {
        Host.freshDevice();
        // Clearing the device profile and, through the private currentUser field, the signed-in
        // user means the first home() must sign in and write both fo and lo.
        FirebaseDatabase.getInstance().getReference().child("profiles/device-1").setValue(null);
        Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), null);

        home();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        Object firstOpen = Host.cloudValue("profiles/device-1/fo");
        assertNotNull(firstOpen);
        assertNotNull(Host.cloudValue("profiles/device-1/lo"));
        // lo is reset to 0 before the second open, so a changed lo shows it is written on every
        // open while fo keeps its first value.
        FirebaseDatabase.getInstance().getReference().child("profiles/device-1/lo").setValue(0L);
        home();
        assertEquals(firstOpen, Host.cloudValue("profiles/device-1/fo"));
        assertNotEquals(0L, Host.cloudValue("profiles/device-1/lo"));
    }

    private static long lastReminder(MainActivity home) {
        // Returns -1 when the key was never written, which lets the test show that creating home
        // already stored a time.
        return PreferenceManager.getDefaultSharedPreferences(home).getLong(home.getString(R.string.key_upgrade_last), -1);
    }

    /** Sets the last reminder this long ago, resumes home and returns the dialog it shows, or null. */
    private static AlertDialog resumeAfter(ActivityController<MainActivity> home, Duration since) {
        // commit writes the time synchronously, so it is stored before resume reads it.
        PreferenceManager.getDefaultSharedPreferences(home.get()).edit()
                .putLong(home.get().getString(R.string.key_upgrade_last), System.currentTimeMillis() - since.toMillis()).commit();
        Dialog before = ShadowDialog.getLatestDialog();
        home.pause().resume();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a dialog that is new since before the resume and is still showing counts, so an
        // earlier reminder still held by ShadowDialog is not mistaken for a new one.
        return latest != before && latest != null && latest.isShowing() ? (AlertDialog) latest : null;
    }

    @Test
    public void premiumReminderShowsToUnpaidUsersAfterMoreThanThreeDays() throws Exception {
        Host.freshDevice();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        assertNotEquals(-1, lastReminder(home));
        // Three days less one minute is too soon, while three days plus one minute below is late
        // enough, which pins the rule to more than three days.
        assertNull(resumeAfter(controller, Duration.ofDays(3).minusMinutes(1)));

        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            AlertDialog reminder = resumeAfter(controller, Duration.ofDays(3).plusMinutes(1));
            // The reminder cannot be cancelled with back; clicked is taken before the press, so
            // the time either button stores cannot be smaller than it.
            assertFalse(shadowOf(reminder).isCancelable());
            long clicked = System.currentTimeMillis();
            reminder.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(lastReminder(home) >= clicked);
        }
        // The positive button, pressed on the first pass, opens the store, and the negative one
        // starts nothing, so exactly one intent is waiting.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("main_repeating_alert", store.getStringExtra("source"));
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Even five days after the last reminder nothing shows for a paid user; the flag is set
        // back to false at the end.
        Host.setPaid(true);
        assertNull(resumeAfter(controller, Duration.ofDays(5)));
        Host.setPaid(false);
    }
}
