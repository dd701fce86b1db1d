/*
 * Robolectric tests of reminders, from scheduling through to the notification they post. They
 * cover the default reminder 1 that starting MainActivity schedules, the reminders list with its
 * checkbox and remove button, and the create form. They also cover the notification a fired alarm
 * posts, what tapping it opens and logs, and that a disabled reminder posts nothing. Reminder
 * records are read through the AlarmScheduler singleton, while the AlarmManager entries are read
 * from Robolectric's shadow and matched to a reminder by the PendingIntent request code. Every
 * test starts from Host.freshDevice(), and the application context is set in setUp.
 */
package com.brarono.headachetracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.brarono.headachetracker.Host;
import com.brarono.headachetracker.R;
import com.google.android.material.navigation.NavigationView;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import alarm.AlarmScheduler;
import app.headache.HeadacheUtils;
import app.tracker.model.HeadacheEntry;
import callback.AlarmCallback;
import models.Alarm;

/** The default reminder, the reminders list, creating one, and the notification it posts. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * Expected title and text of the default reminder 1, copied exactly as the app stores them.
     */
    private static final String TITLE_1 = "Have you tracked your headaches today today?";
    private static final String TEXT_1 = "Tracking your headaches can be a powerful tool for self-care";
    /**
     * A single scheduler instance is shared by every test and helper here.
     */
    private static final AlarmScheduler ALARMS = AlarmScheduler.getInstance();
    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.freshDevice();
        app = RuntimeEnvironment.getApplication();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The AlarmManager entry of reminder id, or null. */
    private ScheduledAlarm scheduled(int id) {
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // A reminder's id is used as the request code of its PendingIntent, so a null result
            // proves the alarm was cancelled.
            if (shadowOf(a.operation).getRequestCode() == id) return a;
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertFiresAt(ScheduledAlarm alarm, int hour, int minute, long interval) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // Together with the next check, the trigger must be the next occurrence: strictly in the
        // future and at most one day away. For example, at 15:00 a 12:00 reminder must fire
        // tomorrow at 12:00, which is less than 24 hours ahead.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
        // The repeat interval is compared in milliseconds.
        assertEquals(interval, alarm.getIntervalMs());
    }

    private static void add(MainActivity activity, int id, int hour, long interval, String title) {
        // Reminders added this way always start on the hour, and their description is the title
        // followed by " text".
        ALARMS.scheduleAlarm(activity, id, hour, 0, interval, title, title + " text", MainActivity.class, new AlarmCallback() {
            public void onSuccess(Object data) {
            }

            public void onFailure(Object message) {
                // A scheduling failure fails the test at once; success needs no action.
                throw new AssertionError(message);
            }
        });
    }

    @Test
    public void firstStartSchedulesReminderOneOnce() {
        Robolectric.buildActivity(MainActivity.class).setup();

        Alarm one = ALARMS.getAlarm(app, 1);
        assertEquals(TITLE_1, one.getTitle());
        assertEquals(TEXT_1, one.getDescription());
        // The first start schedules exactly one alarm: reminder 1, daily at 12:00.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertFiresAt(scheduled(1), 12, 0, TimeUnit.HOURS.toMillis(24));

        // a later start keeps it as the user left it
        ALARMS.disableAlarm(app, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ALARMS.getAlarms(app).size());
        assertFalse(ALARMS.getAlarm(app, 1).isEnabled());
        // A second start neither adds another reminder nor enables reminder 1 again or schedules
        // it.
        assertNull(scheduled(1));
    }

    @Test
    public void listShowsTogglesAndRemovesReminders() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        add(home, 2, 8, TimeUnit.HOURS.toMillis(1), "Water");
        add(home, 3, 20, TimeUnit.MINUTES.toMillis(90), "Stretch");
        add(home, 4, 21, TimeUnit.HOURS.toMillis(25), "Walk");
        // The drawer's alarms item and the completion screen's notification button below both open
        // AlarmActivity.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.navigation)).getMenu().findItem(R.id.nav_alarms));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), open.getComponent().getClassName());

        LogCompletionActivity completion = Robolectric.buildActivity(LogCompletionActivity.class,
                new Intent(app, LogCompletionActivity.class).putExtra("logItem", new HeadacheEntry())).setup().get();
        completion.findViewById(R.id.notification_btn).performClick();
        assertEquals(AlarmActivity.class.getName(), shadowOf(completion).getNextStartedActivity().getComponent().getClassName());

        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.alarm_list);
        shadowOf(list).populateItems();
        // Rows follow reminder id order. The intervals show how the list words them: 1 hour is
        // "60m", 90 minutes is "1h" with the extra half hour dropped, 24 hours is "24h", and 25
        // hours is "1d".
        String[][] rows = {{TITLE_1, TEXT_1, "12:00", "24h"}, {"Water", "Water text", "08:00", "60m"},
                {"Stretch", "Stretch text", "20:00", "1h"}, {"Walk", "Walk text", "21:00", "1d"}};
        assertEquals(rows.length, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            int[] views = {R.id.alarm_title, R.id.alarm_description, R.id.start_time, R.id.interval};
            for (int v = 0; v < views.length; v++) {
                assertEquals(rows[i][v], text(row, views[v]));
            }
            assertTrue(((CheckBox) row.findViewById(R.id.enable_disable)).isChecked());
        }
        // The default reminder's row hides its remove button but still takes up its space.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.alarm_remove).getVisibility());

        // the checkbox cancels and schedules again
        list.getChildAt(1).findViewById(R.id.enable_disable).performClick();
        assertFalse(ALARMS.getAlarm(app, 2).isEnabled());
        assertNull(scheduled(2));
        // The adapter's rows change after a toggle, so the list is populated again before its rows
        // are read.
        shadowOf(list).populateItems();
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.enable_disable)).isChecked());
        list.getChildAt(1).findViewById(R.id.enable_disable).performClick();
        assertTrue(ALARMS.getAlarm(app, 2).isEnabled());
        // Enabling it again schedules the next 08:00 with the same hourly repeat.
        assertFiresAt(scheduled(2), 8, 0, TimeUnit.HOURS.toMillis(1));

        // remove deletes and logs alarm_delete
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.alarm_remove).performClick();
        assertNull(ALARMS.getAlarm(app, 2));
        assertNull(scheduled(2));
        assertEquals("alarm_delete", Host.Events.logged.get(0));
        // The delete event reports the removed reminder's interval as milliseconds in a string:
        // one hour is 3600000.
        assertEquals("3600000", Host.Events.params.get(0).getString("interval"));
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        // With Water removed, Stretch moves up to row 1.
        assertEquals("Stretch", text(list.getChildAt(1), R.id.alarm_title));
    }

    @Test
    public void createReminderRefusesEmptyTitleAndSchedulesNewOne() {
        ActivityController<AlarmActivity> listController = Robolectric.buildActivity(AlarmActivity.class).setup();
        AlarmActivity list = listController.get();
        list.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateAlarmActivity.class.getName(), next.getComponent().getClassName());
        CreateAlarmActivity create = Robolectric.buildActivity(CreateAlarmActivity.class, next).setup().get();

        EditText title = create.findViewById(R.id.alarm_title);
        create.findViewById(R.id.alarm_save).performClick();
        assertNotNull(title.getError());
        assertFalse(create.isFinishing());
        // Saving with an empty title sets an error on the field, keeps the form open and stores no
        // reminder.
        assertTrue(ALARMS.getAlarms(app).isEmpty());

        title.setText("Evening check");
        ((EditText) create.findViewById(R.id.alarm_description)).setText("How was today?");
        ((Spinner) create.findViewById(R.id.alarm_interval)).setSelection(0);
        create.findViewById(R.id.alarm_time).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog picker = (TimePickerDialog) create.getSupportFragmentManager().findFragmentByTag("time");
        picker.getOnTimeSetListener().onTimeSet(picker, 21, 30, 0);
        assertEquals("21:30", ((TextView) create.findViewById(R.id.alarm_time)).getText().toString());
        create.findViewById(R.id.alarm_save).performClick();

        assertTrue(create.isFinishing());
        // The new reminder gets id 2 even though no MainActivity ran in this test to create
        // reminder 1.
        Alarm made = ALARMS.getAlarm(app, 2);
        assertEquals("Evening check", made.getTitle());
        assertEquals("How was today?", made.getDescription());
        assertTrue(made.isEnabled());
        assertFiresAt(scheduled(2), 21, 30, TimeUnit.HOURS.toMillis(1));

        // Pausing and resuming the list makes it reload and show the new reminder.
        listController.pause().resume();
        ListView rows = list.findViewById(R.id.alarm_list);
        shadowOf(rows).populateItems();
        assertEquals(1, rows.getChildCount());
        assertEquals("Evening check", text(rows.getChildAt(0), R.id.alarm_title));
    }

    @Test
    public void firedReminderPostsNotificationThatOpensHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
        alarms().fireAlarm(scheduled(1));
        ShadowLooper.idleMainLooper();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is posted with the reminder's id as its notification id.
        Notification posted = notifications.getNotification(1);
        assertEquals(TITLE_1, posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(TEXT_1, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification opens MainActivity with "notificationClicked" set to the
        // reminder id.
        assertEquals(1, tap.getIntExtra("notificationClicked", -1));

        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals("RAM", Host.Events.logged.get(0));
        Bundle ram = Host.Events.params.get(0);
        assertEquals(1, ram.getInt("alarm_id"));
        // This is the second MainActivity launch in this test, so launch_times is "2".
        assertEquals("2", ram.getString("launch_times"));
        assertEquals(String.valueOf(HeadacheUtils.getInstallDays(app)), ram.getString("install_days"));

        // the app coming to the foreground clears its notifications
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Moving the whole process to the background and back to the foreground removes every
        // posted notification.
        assertEquals(0, notifications.size());
    }

    @Test
    public void disabledRemindersPostNothing() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        add(home, 2, 8, TimeUnit.HOURS.toMillis(1), "Water");
        ScheduledAlarm water = scheduled(2);
        ALARMS.disableAlarm(app, 2);
        // Sending the captured PendingIntent directly stands for an alarm broadcast already on its
        // way when the reminder was disabled; the receiver must still post nothing.
        water.operation.send(); // a broadcast already under way
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
