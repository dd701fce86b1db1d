/*
 * Robolectric tests for recording headaches: starting and ending an episode from home, filling the
 * three-page form, rejecting an invalid duration or missing data, keeping input across recreation,
 * syncing a saved entry and showing the completion screen, adding a trigger type, and editing or
 * deleting from the history list and calendar. Helpers find views by walking the tree for a text
 * or predicate, click and then idle the main looper so dialogs and posted work complete, and drive
 * the date and time pickers through their fragments. Saved results are read back through the
 * database helper.
 */
package com.brarono.headachetracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.brarono.headachetracker.Host;
import com.brarono.headachetracker.R;
import com.google.firebase.auth.FirebaseAuth;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import app.database.HeadacheDatabaseHelper;
import app.tracker.model.HeadacheEntry;
import app.tracker.model.SymptomItem;

/** Logging a headache from the home screen, the three-page form, completion, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class LogHeadacheTest {

    private static HeadacheDatabaseHelper db() {
        return HeadacheDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static long at(int day, int hour, int minute) {
        // Fixed times in one month keep stored entries consistent with the picker calls, which
        // pass the same year and month; seconds and milliseconds are zero and the default time
        // zone is used.
        return new GregorianCalendar(2024, Calendar.MARCH, day, hour, minute).getTimeInMillis();
    }

    private static Set<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The expected class's simple name is the failure message when nothing was started, so a
        // missing start names the screen rather than showing a bare null.
        assertNotNull(expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ActivityController<CreateLogViewPagerActivity> form(Intent intent) {
        ActivityController<CreateLogViewPagerActivity> form = Robolectric.buildActivity(CreateLogViewPagerActivity.class, intent).setup();
        // Idling after setup lets the form finish building its pages before helpers look up views
        // on them.
        ShadowLooper.idleMainLooper();
        return form;
    }

    private static Intent newFormIntent() {
        // The new form starts on the 9th at 10:00, the start that end-time picks are measured
        // against; an end at 8:00 is therefore before it.
        return new Intent(RuntimeEnvironment.getApplication(), CreateLogViewPagerActivity.class)
                .putExtra("date", at(9, 10, 0)).putExtra("parent", "home");
    }

    private static CreateLogViewPagerActivity newForm() {
        return form(newFormIntent()).get();
    }

    private static View find(View view, Predicate<View> wanted) {
        // Depth-first search that returns the view itself or its first matching descendant, or
        // null.
        if (wanted.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    private static View withText(View root, String text) {
        // contentEquals compares the characters of whatever CharSequence the view holds, so styled
        // text still matches.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void clickInDialog(String text) {
        // Only the latest dialog's decor view is searched, so the text must be on the dialog shown
        // most recently.
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** Opens a tag editor's add chip (last) and picks the row with this text. */
    private static void pickTag(Activity activity, int container, String tag) {
        ViewGroup tags = activity.findViewById(container);
        // The add chip is the last child of the container, so chips added earlier do not move it;
        // the picked row's text must match exactly.
        click(tags.getChildAt(tags.getChildCount() - 1));
        clickInDialog(tag);
    }

    private static boolean hasChip(Activity activity, int container, String tag) {
        return withText(activity.findViewById(container), tag) != null;
    }

    private static void tapLocation(Activity activity, int position) {
        // Taps toggle a location, as the form test shows: taps on cells 1, 3, 3 and 4 save the ids
        // "1" and "4".
        click(((GridView) activity.findViewById(R.id.type_grid_view)).getChildAt(position));
    }

    private static void intensity(Activity form, int value) {
        ((SeekBar) form.findViewById(R.id.pain_intensity)).setProgress(value);
    }

    private static void pickDate(CreateLogViewPagerActivity form, int view, int day) {
        // Clicking the field shows a DatePickerDialog fragment under the tag "Datepickerdialog";
        // selecting a day and calling notifyOnDateListener hands it to the form, and dismiss
        // closes the picker before the next pick looks the tag up again.
        click(form.findViewById(view));
        DatePickerDialog picker = (DatePickerDialog) form.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(2024, Calendar.MARCH, day);
        picker.notifyOnDateListener();
        picker.dismiss();
    }

    private static void pickTime(CreateLogViewPagerActivity form, int view, int hour, int minute) {
        click(form.findViewById(view));
        // Time pickers are shown under the same tag, and their listener gets the hour, minute and
        // zero seconds directly.
        TimePickerDialog picker = (TimePickerDialog) form.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.getOnTimeSetListener().onTimeSet(picker, hour, minute, 0);
        picker.dismiss();
    }

    /** Pages forward with ">" and taps done on the last page. */
    private static void done(Activity form) {
        // The first two presses page forward and the third, on the last page, is done; when a
        // check fails that press shows a dialog and the form stays open on the last page.
        for (int i = 0; i < 3; i++) click(form.findViewById(R.id.next));
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static HeadacheEntry stored(String location, long start) {
        // Stores a complete one-hour entry with one location, intensity 5 and type "piercing", for
        // tests that start from existing data.
        HeadacheEntry entry = new HeadacheEntry();
        entry.setStartDate(start);
        entry.setEndDateMillis(start + 3600000);
        entry.setPainLocations(set(location));
        entry.setPainIntensity(5);
        entry.setPainTypes(set("piercing"));
        db().insertLog(entry);
        return entry;
    }

    @Test
    public void startThenEndFromHomeAndSave() throws Exception {
        Host.freshDevice();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TextView label = home.get().findViewById(R.id.create_log_text);
        // With nothing ongoing the button reads as start; after a start it reads as end, and after
        // saving as start again.
        assertEquals(home.get().getString(R.string.headache_start), label.getText().toString());

        long before = System.currentTimeMillis();
        click(home.get().findViewById(R.id.create_log_button));
        // The start screen finishes by itself without any press, and the ongoing log it leaves has
        // a start no earlier than before and an end of 0.
        assertTrue(Robolectric.buildActivity(StartHeadacheLogActivity.class, started(home.get(), StartHeadacheLogActivity.class)).setup().get().isFinishing());
        HeadacheEntry active = db().getOngoingLog();
        assertTrue(active.getStartDateMillis() >= before);
        assertEquals(0, active.getEndDate());
        // The label is refreshed only on resume, so the pause and resume must come before
        // rereading it.
        home.pause().resume();
        assertEquals(home.get().getString(R.string.headache_end), label.getText().toString());

        click(home.get().findViewById(R.id.create_log_button));
        Intent end = started(home.get(), EndHeadacheLogActivity.class);
        // The end screen passes the ongoing entry to the form under "entry", with an end time set
        // and no locations yet.
        Intent formIntent = started(Robolectric.buildActivity(EndHeadacheLogActivity.class, end).setup().get(), CreateLogViewPagerActivity.class);
        HeadacheEntry handed = (HeadacheEntry) formIntent.getSerializableExtra("entry");
        assertEquals(active.getId(), handed.getId());
        assertTrue(handed.getEndDate() >= active.getStartDateMillis());
        assertTrue(handed.getPainLocationIds().isEmpty());
        assertEquals("home", formIntent.getStringExtra("parent"));

        CreateLogViewPagerActivity form = form(formIntent).get();
        // One location and one pain type are the fields the missing-data test shows are required.
        tapLocation(form, 0);
        pickTag(form, R.id.pain_type_container, "throbbing");
        done(form);
        assertTrue(form.isFinishing());
        assertNull(db().getOngoingLog());
        // Saving clears the ongoing log and keeps the end time the end screen chose.
        assertEquals(handed.getEndDate(), db().getLogById(active.getId()).getEndDate());
        home.pause().resume();
        assertEquals(home.get().getString(R.string.headache_start), label.getText().toString());
    }

    @Test
    public void everyFieldOfTheFormIsSavedUnderItsName() throws Exception {
        Host.freshDevice();
        // Two trigger types exist so the triggers dialog offers more than one row; only Wine is
        // picked.
        for (String name : new String[]{"Stress", "Wine"}) {
            SymptomItem trigger = new SymptomItem();
            trigger.setName(name);
            db().insertTriggerType(trigger);
        }
        CreateLogViewPagerActivity form = newForm();
        TextView previous = form.findViewById(R.id.previous), next = form.findViewById(R.id.next);
        assertEquals(form.getString(android.R.string.cancel) + " >", previous.getText() + " " + next.getText());
        // Cancel asks about unsaved changes even before any field is touched, and the negative
        // button keeps the form open.
        click(previous);
        assertEquals("Unsaved changes", dialogText(androidx.appcompat.R.id.alertTitle));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE));
        assertFalse(form.isFinishing());

        // Tapping cell 3 twice toggles it off again, so the saved ids are "1" and "4".
        for (int cell : new int[]{1, 3, 3, 4}) tapLocation(form, cell);
        click(next);
        assertEquals("< >", previous.getText() + " " + next.getText());
        // Dates and times are picked separately, and the saved start and end combine them into the
        // 8th 9:15 to the 8th 11:45.
        pickDate(form, R.id.start_date, 8);
        pickTime(form, R.id.start_time, 9, 15);
        pickDate(form, R.id.end_date, 8);
        pickTime(form, R.id.end_time, 11, 45);
        intensity(form, 7);
        pickTag(form, R.id.pain_type_container, "pressing");
        pickTag(form, R.id.pain_type_container, "dull");
        pickTag(form, R.id.symptoms_container, "Fatigue");
        pickTag(form, R.id.auras_container, "Dizziness");
        click(next);
        assertEquals("< " + form.getString(R.string.done), previous.getText() + " " + next.getText());
        pickTag(form, R.id.triggers_container, "Wine");
        ((EditText) form.findViewById(R.id.remedies)).setText("rest");
        ((EditText) form.findViewById(R.id.notes)).setText("dark room");
        done(form);

        // The saved row is looked up by the id of the activity's form.entry field.
        HeadacheEntry saved = db().getLogById(form.entry.getId());
        assertEquals(at(8, 9, 15) + "-" + at(8, 11, 45) + " 7", saved.getStartDateMillis() + "-" + saved.getEndDate() + " " + saved.getPainIntensity());
        assertEquals(set("1", "4"), saved.getPainLocationIds());
        assertEquals(set("pressing", "dull"), saved.getPainTypes());
        assertEquals(set("Fatigue") + " " + set("Dizziness"), saved.getSymptomsSet() + " " + saved.getAuras());
        assertEquals("Wine rest dark room", saved.getTriggersText() + " " + saved.getRemedies() + " " + saved.getNotes());
    }

    @Test
    public void invalidDurationAndMissingDataSaveNothing() throws Exception {
        Host.freshDevice();
        CreateLogViewPagerActivity form = newForm();
        // An end at 8:00 is before the 10:00 start, so done stops at Invalid duration.
        pickTime(form, R.id.end_time, 8, 0);
        done(form);
        assertEquals("Invalid duration", dialogText(androidx.appcompat.R.id.alertTitle));

        pickTime(form, R.id.end_time, 12, 0);
        click(form.findViewById(R.id.next));
        // With the duration fixed, each missing field is listed on its own line after "* "; once a
        // location is tapped only the pain type remains.
        assertEquals("Missing Data", dialogText(androidx.appcompat.R.id.alertTitle));
        String missing = dialogText(android.R.id.message);
        assertTrue(missing, missing.contains("* PAIN LOCATION\n") && missing.contains("* PAIN TYPE(S)\n"));

        tapLocation(form, 2);
        click(form.findViewById(R.id.next));
        missing = dialogText(android.R.id.message);
        assertTrue(missing, !missing.contains("PAIN LOCATION") && missing.contains("* PAIN TYPE(S)\n"));
        assertFalse(form.isFinishing());
        // Nothing is saved while either check fails, and the form stays on screen.
        assertTrue(db().getCompletedLogs().isEmpty());

        // An end equal to the start is a valid duration.
        pickTime(form, R.id.end_time, 10, 0);
        pickTag(form, R.id.pain_type_container, "dull");
        click(form.findViewById(R.id.next));
        assertTrue(form.isFinishing());
        assertEquals(0, db().getLogById(form.entry.getId()).getDurationMillis());
    }

    @Test
    public void formPagesComeBackAfterRotation() throws Exception {
        Host.freshDevice();
        SymptomItem trigger = new SymptomItem();
        trigger.setName("Stress");
        db().insertTriggerType(trigger);
        // A location is tapped and the form paged forward before recreate rebuilds the activity;
        // the later taps and picks must work on the rebuilt pages and land in the new activity's
        // form.entry.
        ActivityController<CreateLogViewPagerActivity> controller = form(newFormIntent());
        tapLocation(controller.get(), 2);
        click(controller.get().findViewById(R.id.next));
        controller.recreate();
        ShadowLooper.idleMainLooper();
        CreateLogViewPagerActivity form = controller.get();
        tapLocation(form, 2);
        intensity(form, 4);
        pickTag(form, R.id.pain_type_container, "dull");
        pickTag(form, R.id.triggers_container, "Stress");
        assertEquals(set("2") + " 4 " + set("dull") + " Stress", form.entry.getPainLocationIds() + " " + form.entry.getPainIntensity()
                + " " + form.entry.getPainTypes() + " " + form.entry.getTriggersText());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void saveSyncsAndShowsCompletion() throws Exception {
        Host.freshDevice();
        Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), null); // signed out: logEpisode signs in first
        Map<String, Object> logs = (Map<String, Object>) Host.cloudValue("logs");
        // A missing logs node counts as zero, so the size check works whether or not earlier tests
        // synced entries.
        int synced = logs == null ? 0 : logs.size();
        CreateLogViewPagerActivity form = newForm();
        tapLocation(form, 0);
        tapLocation(form, 5);
        intensity(form, 6);
        pickTag(form, R.id.pain_type_container, "burning");
        done(form);
        assertTrue(form.isFinishing());
        assertEquals(1, db().getCompletedLogs().size());

        logs = (Map<String, Object>) Host.cloudValue("logs");
        assertEquals(synced + 1, logs.size());
        // The synced record must equal exactly one hour in ms, locations 0 and 5 joined by a
        // comma, and intensity 6; containsValue needs the whole map to match, so any extra field
        // would fail it.
        assertTrue(logs.toString(), logs.containsValue(Map.of("dur", 3600000L, "p_loc", "0,5", "p_int", 6)));

        // Saving starts the completion screen, and its intent is reused to build each screen
        // below.
        Intent completion = started(form, LogCompletionActivity.class);
        LogCompletionActivity done = Robolectric.buildActivity(LogCompletionActivity.class, completion).setup().get();
        // Two tapped locations give two location views.
        assertEquals(2, ((ViewGroup) done.findViewById(R.id.complete_locations)).getChildCount());
        assertEquals("6 burning", ((TextView) done.findViewById(R.id.complete_intensity)).getText() + " "
                + ((TextView) done.findViewById(R.id.complete_types)).getText());

        int[] buttons = {R.id.more_info_check_in, R.id.notification_btn, R.id.analysis_btn, R.id.done_btn};
        Class<?>[] targets = {InfoActivity.class, AlarmActivity.class, AnalysisActivity.class, HistoryCalendarActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A new completion screen is built for each button because each press finishes the
            // screen it is on.
            LogCompletionActivity screen = Robolectric.buildActivity(LogCompletionActivity.class, completion).setup().get();
            click(screen.findViewById(buttons[i]));
            assertTrue(screen.isFinishing());
            started(screen, targets[i]);
        }
        // With history as parent, done finishes the screen without starting anything.
        completion.putExtra("parent", "history");
        LogCompletionActivity fromHistory = Robolectric.buildActivity(LogCompletionActivity.class, completion).setup().get();
        click(fromHistory.findViewById(R.id.done_btn));
        assertTrue(fromHistory.isFinishing());
        assertNull(shadowOf(fromHistory).getNextStartedActivity());
    }

    @Test
    public void reminderDialogShowsOnceAfterMoreThanFiveLogs() throws Exception {
        Host.freshDevice();
        // Five stored logs on days 1 to 5 stay at the limit, so the first completion screen shows
        // no dialog.
        for (int day = 1; day <= 5; day++) stored("0", at(day, 10, 0));
        Intent completion = new Intent(RuntimeEnvironment.getApplication(), LogCompletionActivity.class)
                .putExtra("parent", "home").putExtra("logItem", (HeadacheEntry) db().getCompletedLogs().get(0));
        Robolectric.buildActivity(LogCompletionActivity.class, completion).setup();
        assertNull("five logs are not more than five", ShadowDialog.getLatestDialog());

        // A sixth log passes the limit, and the next completion screen shows the reminder.
        stored("1", at(6, 10, 0));
        LogCompletionActivity screen = Robolectric.buildActivity(LogCompletionActivity.class, completion).setup().get();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        // Another completion screen shows no new dialog; the latest dialog is compared by identity
        // to prove it.
        Robolectric.buildActivity(LogCompletionActivity.class, completion).setup();
        assertTrue("shown once", reminder == ShadowDialog.getLatestDialog());

        // The positive button finishes the screen that showed the reminder and starts the alarm
        // screen.
        click(((AlertDialog) reminder).getButton(Dialog.BUTTON_POSITIVE));
        assertTrue(screen.isFinishing());
        started(screen, AlarmActivity.class);
    }

    @Test
    public void addTriggerTypeFromTheTriggersPage() throws Exception {
        Host.freshDevice();
        ActivityController<CreateLogViewPagerActivity> controller = form(newFormIntent());
        CreateLogViewPagerActivity form = controller.get();
        pickTag(form, R.id.triggers_container, "+ ADD NEW +");
        // The add row starts the create screen for a result, so it is read from
        // getNextStartedActivityForResult.
        Intent add = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(CreateTriggerTypeActivity.class.getName(), add.getComponent().getClassName());

        CreateTriggerTypeActivity create = Robolectric.buildActivity(CreateTriggerTypeActivity.class, add).setup().get();
        EditText name = create.findViewById(R.id.trigger_type_name);
        // Saving an empty name sets an error on the field, keeps the screen open and stores
        // nothing.
        click(create.findViewById(R.id.trigger_type_save));
        assertNotNull(name.getError());
        assertFalse(create.isFinishing());
        assertTrue(db().getAllTriggerTypes().isEmpty());

        name.setText("Red wine");
        click(create.findViewById(R.id.trigger_type_save));
        assertTrue(create.isFinishing());
        assertEquals("Red wine", ((SymptomItem) db().getAllTriggerTypes().get(0)).getName());

        // The result is delivered while the form is paused, then resume and idling let it show the
        // new type as a chip that is already selected in the entry.
        controller.pause();
        shadowOf(form).receiveResult(add, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertTrue(hasChip(form, R.id.triggers_container, "Red wine"));
        assertEquals("Red wine", form.entry.getTriggersText());
    }

    private static HeadacheEntry fullEntry() {
        // Adds symptoms, auras, a trigger, remedies and notes to a stored entry, inserts it again
        // and reads it back, so tests start from the stored form of every field.
        HeadacheEntry entry = stored("2", at(9, 10, 0));
        entry.setSymptoms(set("Yawning"));
        entry.setAuras(set("Confusion"));
        entry.setTriggers(set("Stress"));
        entry.setRemedies("tea");
        entry.setNotesText("quiet");
        db().insertLog(entry);
        return db().getLogById(entry.getId());
    }

    @Test
    public void editFromHistoryListShowsAndKeepsValues() throws Exception {
        Host.freshDevice();
        HeadacheEntry entry = fullEntry();
        HistoryListActivity list = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        click(((ViewGroup) list.findViewById(R.id.main_list_view)).getChildAt(0));
        CreateLogViewPagerActivity form = form(started(list, CreateLogViewPagerActivity.class)).get();

        GridView grid = form.findViewById(R.id.type_grid_view);
        // A chosen location cell has the green_light background; here that is cell 2, from the
        // stored location "2", while cell 1 does not.
        int green = ContextCompat.getColor(form, R.color.green_light);
        assertEquals(green, ((ColorDrawable) grid.getChildAt(2).getBackground()).getColor());
        assertTrue(green != ((ColorDrawable) grid.getChildAt(1).getBackground()).getColor());
        assertEquals("5", ((TextView) form.findViewById(R.id.pain_intensity_tv)).getText().toString());
        assertTrue(hasChip(form, R.id.pain_type_container, "piercing") && hasChip(form, R.id.symptoms_container, "Yawning")
                && hasChip(form, R.id.auras_container, "Confusion") && hasChip(form, R.id.triggers_container, "Stress"));
        assertEquals("tea quiet", ((EditText) form.findViewById(R.id.remedies)).getText() + " " + ((EditText) form.findViewById(R.id.notes)).getText());

        // Tapping 4 adds a second location, dull adds a second type and 8 replaces intensity 5;
        // every other field must come back unchanged.
        tapLocation(form, 4);
        pickTag(form, R.id.pain_type_container, "dull");
        intensity(form, 8);
        done(form);

        // Editing replaces the entry rather than adding another.
        assertEquals(1, db().getCompletedLogs().size());
        HeadacheEntry saved = db().getLogById(entry.getId());
        assertEquals(set("2", "4"), saved.getPainLocationIds());
        assertEquals(set("piercing", "dull"), saved.getPainTypes());
        assertEquals(8, saved.getPainIntensity());
        assertEquals(entry.getStartDateMillis() + " " + entry.getEndDate() + entry.getSymptomsSet() + entry.getAuras() + " Stress tea quiet",
                saved.getStartDateMillis() + " " + saved.getEndDate() + saved.getSymptomsSet() + saved.getAuras()
                        + " " + saved.getTriggersText() + " " + saved.getRemedies() + " " + saved.getNotes());
    }

    /** Opens the calendar on the entry's month and taps its day, which shows that day's options. */
    private static HistoryCalendarActivity dayOptions(HeadacheEntry entry) throws Exception {
        // The calendar opens on the current month, so it is moved to the entry's month without
        // animation before the day cell is searched.
        HistoryCalendarActivity calendar = Robolectric.buildActivity(HistoryCalendarActivity.class).setup().get();
        HistoryCalendarTest.settle();
        MaterialCalendarView view = calendar.findViewById(R.id.calendarView);
        CalendarDay day = CalendarDay.from(new Date(entry.getStartDateMillis()));
        view.setCurrentDate(day, false);
        ShadowLooper.idleMainLooper();
        // The private date field of DayView is read by reflection; only DayView instances holding
        // that day match, and an access failure fails the test.
        Field date = Class.forName("com.prolificinteractive.materialcalendarview.DayView").getDeclaredField("date");
        date.setAccessible(true);
        click(find(view, v -> {
            try {
                return date.getDeclaringClass().isInstance(v) && day.equals(date.get(v));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        return calendar;
    }

    @Test
    public void editAndDeleteFromCalendarDayOptions() throws Exception {
        Host.freshDevice();
        HeadacheEntry entry = fullEntry();
        HistoryCalendarActivity calendar = dayOptions(entry);
        // Edit is found by its text in the latest dialog, which holds the day's options.
        clickInDialog("Edit");
        CreateLogViewPagerActivity form = form(started(calendar, CreateLogViewPagerActivity.class)).get();
        assertEquals(entry.getId(), form.entry.getId());
        intensity(form, 9);
        // Only the intensity changes, so there is still one log and the remedies stay "tea".
        done(form);
        assertEquals(1, db().getCompletedLogs().size());
        assertEquals("9 tea", db().getLogById(entry.getId()).getPainIntensity() + " " + db().getLogById(entry.getId()).getRemedies());

        // The calendar is reopened to get a fresh options dialog; deleting removes the entry and
        // restarts the calendar.
        calendar = dayOptions(entry);
        clickInDialog("Delete");
        assertNull(db().getLogById(entry.getId()));
        started(calendar, HistoryCalendarActivity.class);
    }
}
