/*
 * Robolectric tests for the history calendar screen. Helpers store headache entries and medication
 * logs through the database helper, then start the activity and wait for its background load with
 * settle. A day's cell is found by walking the view tree and reading each cell's date
 * reflectively. Badge checks read a cell's private background bitmap, and tap checks read the rows
 * of the dialog the tap shows, press their buttons and check which activity was started next. The
 * static helpers are also imported by the list test, so changing their signatures affects it too.
 */
package com.brarono.headachetracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.brarono.headachetracker.Host;
import com.brarono.headachetracker.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.database.HeadacheDatabaseHelper;
import app.tracker.model.HeadacheEntry;
import app.tracker.model.MedicationLog;
import app.tracker.model.TriggerItem;
import views.AlertCellView;

@RunWith(RobolectricTestRunner.class)
public class HistoryCalendarTest {

    /** This month's day at hour:00. */
    static long at(int day, int hour) {
        // Keeps the current year and month and sets only the day and hour, zeroing minutes,
        // seconds and milliseconds so equal arguments give equal values; for example at(10, 0) is
        // midnight starting the 10th, which the add intent's date is compared with exactly.
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, hour, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static HeadacheDatabaseHelper db() {
        // The helper for the test application's context, used both to seed data and to check what
        // the screens stored or deleted afterwards.
        return HeadacheDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    static HeadacheEntry headache(long start, String location) {
        // Stores a one-hour entry (end is start plus 3,600,000 ms) with a single pain location,
        // and returns the same object so later checks can compare its id.
        HeadacheEntry entry = new HeadacheEntry();
        entry.setStartDate(start);
        entry.setEndDateMillis(start + TimeUnit.HOURS.toMillis(1));
        entry.setPainLocations(new HashSet<>(Arrays.asList(location)));
        db().insertLog(entry);
        return entry;
    }

    static TriggerItem type(String name) {
        // Each call inserts a new type even when the name was used before, since medication calls
        // this once per log.
        TriggerItem type = new TriggerItem();
        type.setName(name);
        db().insertMedicineType(type);
        return type;
    }

    static MedicationLog medication(long date, String typeName) {
        // The log points at a freshly inserted type and has dosage "200", which the day dialog is
        // expected to show as "Ibuprofen 200mg".
        MedicationLog log = new MedicationLog();
        log.setMedicationId(type(typeName).getId());
        log.setDosage("200");
        log.setDate(date);
        db().insertMedicineEntry(log);
        return log;
    }

    /** Lets the calendar's background task (AsyncTask.execute) finish, then runs what it posted. */
    public static void settle() throws Exception {
        // An empty task on the serial executor can only run after every task queued before it, so
        // waiting on it means the calendar's AsyncTask.execute work has finished; after 20 seconds
        // get throws a TimeoutException and the test fails. Idling the main looper then runs what
        // that work posted.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(20, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** The calendar's cell for this month's day. */
    static View dayView(View view, int day) throws Exception {
        if (view instanceof CheckedTextView) {
            // Day cells are recognised as CheckedTextView instances whose getDate, called
            // reflectively, equals the CalendarDay of midnight on that day of this month.
            Method date = view.getClass().getMethod("getDate");
            date.setAccessible(true);
            if (date.invoke(view).equals(CalendarDay.from(new Date(at(day, 0))))) return view;
        }
        // The loop condition also guards the cast, so a view that is not a group goes straight to
        // returning null; the search is depth first and returns the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = dayView(((ViewGroup) view).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }

    /** The picture a day's cell shows as its background, or null. */
    static Object badge(HistoryCalendarActivity calendar, int day) throws Exception {
        View cell = dayView(calendar.findViewById(R.id.calendarView), day);
        // customBackground is read reflectively from the cell. Returning the bitmap rather than
        // the drawable lets assertNotSame tell apart days whose drawables wrap different bitmaps.
        Field background = cell.getClass().getDeclaredField("customBackground");
        background.setAccessible(true);
        return background.get(cell) == null ? null : ((BitmapDrawable) background.get(cell)).getBitmap();
    }

    static List<AlertCellView> cells(Dialog dialog) {
        ViewGroup content = dialog.findViewById(R.id.alert_content);
        List<AlertCellView> cells = new ArrayList<>();
        // Children of alert_content are cast to AlertCellView in order, so list indexes match the
        // row order the tests expect.
        for (int i = 0; i < content.getChildCount(); i++) cells.add((AlertCellView) content.getChildAt(i));
        return cells;
    }

    static List<AlertCellView> openDay(HistoryCalendarActivity calendar, int day) throws Exception {
        dayView(calendar.findViewById(R.id.calendarView), day).performClick();
        // Idling the main looper lets the dialog the tap opens be shown before
        // ShadowDialog.getLatestDialog is read; each call returns the cells of the newest dialog.
        ShadowLooper.idleMainLooper();
        return cells(ShadowDialog.getLatestDialog());
    }

    /** The visible texts of a view and its children, each followed by "|". */
    static String text(View v) {
        // Only a TextView's own visibility is checked, so a hidden text adds nothing while
        // children of a hidden group still count; the "|" keeps adjacent texts apart, as in
        // "Headache|Add|".
        String s = v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    static void click(AlertCellView cell, String action) {
        // Only direct Button children of the cell are searched, every one whose text equals action
        // is pressed, and no match means nothing happens.
        for (int i = 0; i < cell.getChildCount(); i++) {
            View v = cell.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().toString().equals(action)) v.performClick();
        }
    }

    /** The next activity started from activity, checked to be target. */
    static Intent opened(Activity activity, Class<?> target) {
        // getNextStartedActivity consumes the intent, so each start can be checked only once and
        // checks must follow the order the screens were opened; if nothing was started the
        // getComponent call throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void daysWithLogsGetBadgesThatFollowTheStoredLogs() throws Exception {
        Host.freshDevice();
        HeadacheEntry single = headache(at(10, 8), "1");
        medication(at(10, 20), "Ibuprofen");
        HeadacheEntry first = headache(at(12, 8), "2");
        HeadacheEntry second = headache(at(12, 15), "3");
        headache(at(14, 8), "1");
        ActivityController<HistoryCalendarActivity> controller = Robolectric.buildActivity(HistoryCalendarActivity.class).setup();
        HistoryCalendarActivity calendar = controller.get();
        settle();

        // Day 11 has no log yet, day 10 a headache and a medication, day 12 two headaches and day
        // 14 one headache, so only 11 lacks a badge and the others are compared by bitmap
        // identity.
        assertNull(badge(calendar, 11));
        assertNotSame(badge(calendar, 10), badge(calendar, 14));
        assertNotSame(badge(calendar, 12), badge(calendar, 14));
        assertNotNull(badge(calendar, 12));
        // buildDayKey is called directly with a list of entries and a medication flag; the
        // expected keys cover one entry with medication, two entries without, and an empty list
        // with medication.
        assertEquals("1-1-med", calendar.buildDayKey(new ArrayList<>(Arrays.asList(single)), true));
        assertEquals("+-2-nomed", calendar.buildDayKey(new ArrayList<>(Arrays.asList(first, second)), false));
        assertEquals("+-0-med", calendar.buildDayKey(new ArrayList<>(), true));

        // changed elsewhere, shown after returning
        db().deleteLog(calendar, first);
        db().deleteLog(calendar, second);
        headache(at(11, 8), "4");
        // The pause and resume round trip followed by settle is what reloads the data, so day 12
        // loses its badge and day 11 gains one.
        controller.pause().resume();
        settle();
        assertNull(badge(calendar, 12));
        assertNotNull(badge(calendar, 11));
    }

    @Test
    public void tappingADayOffersItsEntriesAndNewLogsAsDoesTheAddItem() throws Exception {
        Host.freshDevice();
        HeadacheEntry entry = headache(at(10, 8), "1");
        MedicationLog log = medication(at(10, 20), "Ibuprofen");
        HistoryCalendarActivity calendar = Robolectric.buildActivity(HistoryCalendarActivity.class).setup().get();
        settle();

        List<AlertCellView> cells = openDay(calendar, 10);
        // Day 10 holds one headache and one medication log, so the dialog lists those two rows
        // followed by a headache add row and a medicine row, four in all.
        assertEquals(4, cells.size());
        // The first row shows the entry's 8:00 to 9:00 span and its location text, the second the
        // medication's 8 PM time with name and dosage.
        assertEquals("8:00 AM - 9:00 AM|one side of head|Edit|Delete|", text(cells.get(0)));
        assertEquals("8:00 PM|Ibuprofen 200mg|Edit|Delete|", text(cells.get(1)));
        assertEquals("Headache|Add|", text(cells.get(2)));
        assertEquals("Log medicine|Unlock|", text(cells.get(3)));

        click(cells.get(0), "Edit");
        Intent edit = opened(calendar, CreateLogViewPagerActivity.class);
        assertEquals(entry.getId(), ((HeadacheEntry) edit.getSerializableExtra("entry")).getId());
        // The day is reopened before each further press so the cells come from the newest dialog.
        click(openDay(calendar, 10).get(1), "Edit");
        assertEquals(log.getId(), opened(calendar, CreateMedicineEntryActivity.class).getStringExtra("id"));
        click(openDay(calendar, 10).get(2), "Add");
        Intent add = opened(calendar, CreateLogViewPagerActivity.class);
        assertEquals("history", add.getStringExtra("parent"));
        // The add intent carries midnight of the tapped day, which equals at(10, 0).
        assertEquals(at(10, 0), add.getLongExtra("date", 0));
        click(openDay(calendar, 10).get(3), "Unlock");
        assertEquals("create_log_medicine", opened(calendar, StoreActivity.class).getStringExtra("source"));

        // Removing the medication at index 1 first leaves the headache at index 0 in the reopened
        // dialog; the other order would move the medication to index 0.
        click(openDay(calendar, 10).get(1), "Delete");
        click(openDay(calendar, 10).get(0), "Delete");
        assertTrue(db().getAllMedicineEntries().isEmpty() && db().getCompletedLogs().isEmpty());
        // After the deletes the calendar has started a new instance of itself, and with no logs
        // left the day offers only its two add rows.
        opened(calendar, HistoryCalendarActivity.class);
        assertEquals(2, openDay(calendar, 10).size());

        // the menu's add item: log-type dialog
        shadowOf(calendar).clickMenuItem(R.id.action_add_log);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The lock icon is visible, and choosing medicine leads to the store with the same source
        // extra as the day dialog's Unlock row.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lock_iv).getVisibility());
        dialog.findViewById(R.id.alert_medicine).performClick();
        assertEquals("create_log_medicine", opened(calendar, StoreActivity.class).getStringExtra("source"));

        shadowOf(calendar).clickMenuItem(R.id.action_add_log);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_daily).performClick();
        assertEquals("history", opened(calendar, CreateLogViewPagerActivity.class).getStringExtra("parent"));
    }
}
