/*
 * Robolectric tests of AnalysisActivity against logs and doses written straight into
 * HeadacheDatabaseHelper. The unpaid test checks that the overlay, its button and the print menu
 * item open StoreActivity with a source extra, and that sample figures show. The paid test checks
 * each card against six logs and four doses spread over 500 days, then day and month grouping, the
 * five timescales in the FAB's dialog, and printing. RecordingPrintManager replaces PrintManager
 * for this class and keeps job names in a static list that tests clear first. Dates from at are
 * relative to the current clock.
 */
package com.brarono.headachetracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarono.headachetracker.Host;
import com.brarono.headachetracker.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.database.HeadacheDatabaseHelper;
import app.tracker.model.HeadacheEntry;
import app.tracker.model.MedicationLog;
import app.tracker.model.TriggerItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalysisTest.RecordingPrintManager.class)
public class AnalysisTest {

    /** Records what reaches the print service (Robolectric has no print service). */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, so it outlives each activity and each test; tests clear it before they rely on
         * it.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobs.add(name);
            return null;
        }
    }

    /**
     * Host.setPaid (Host.freshDevice ran the app's start, which registers the billing products).
     */
    static void paid() throws Exception {
        Host.setPaid(true);
    }

    /** hour o'clock, daysAgo days back. */
    static long at(int daysAgo, int hour) {
        // Local time relative to now: at(1, 8) is 08:00 on the day before today, at(20, 19) is
        // 19:00 twenty days back.
        return new DateTime().minusDays(daysAgo).withTime(hour, 0, 0, 0).getMillis();
    }

    /** Stores a completed headache log; triggers, symptoms and auras may be empty. */
    static void log(long start, int minutes, int intensity, String locations, String types, String triggers,
                    String symptoms, String auras, String notes) {
        HeadacheEntry e = new HeadacheEntry();
        e.setStartDate(start);
        // The end is the start plus minutes, e.g. at(1, 8) with 120 ends at 10:00 that day.
        e.setEndDateMillis(start + TimeUnit.MINUTES.toMillis(minutes));
        e.setPainIntensity(intensity);
        e.setPainLocations(set(locations));
        e.setPainTypes(set(types));
        // Empty triggers leave the entry's triggers unset; the other sets are always set, even
        // when empty.
        if (!triggers.isEmpty()) e.setTriggers(set(triggers));
        e.setSymptoms(set(symptoms));
        e.setAuras(set(auras));
        e.setNotesText(notes);
        HeadacheDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertLog(e);
    }

    private static HashSet<String> set(String csv) {
        // An empty string gives an empty set, not a set holding "" as split would; "0,1" gives
        // {"0", "1"}.
        return csv.isEmpty() ? new HashSet<>() : new HashSet<>(Arrays.asList(csv.split(",")));
    }

    /** Stores a medicine type and a 400 mg dose of it at each of dates. */
    private static void doses(String name, long... dates) {
        TriggerItem type = new TriggerItem();
        type.setName(name);
        // Each dose uses type.getId() after this insert, so they rely on insertMedicineType
        // filling in the type's id.
        HeadacheDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertMedicineType(type);
        for (long date : dates) {
            MedicationLog dose = new MedicationLog();
            dose.setMedicationId(type.getId());
            dose.setDate(date);
            dose.setDosage("400");
            HeadacheDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertMedicineEntry(dose);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** "title percent" of each legend cell of a legend card. */
    private static List<String> legend(Activity a, int cardId) {
        // The cells are the second child of the card's location_bar group; each cell holds a
        // type_title and a type_percent view.
        ViewGroup cells = (ViewGroup) ((ViewGroup) a.findViewById(cardId).findViewById(R.id.location_bar)).getChildAt(1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            out.add(((TextView) cell.findViewById(R.id.type_title)).getText() + " " + ((TextView) cell.findViewById(R.id.type_percent)).getText());
        }
        // Sorted so the assertions do not depend on layout order.
        out.sort(null);
        return out;
    }

    private static List<String> pie(Activity a, int id) {
        PieDataSet set = ((PieChart) a.findViewById(id)).getData().getDataSet();
        List<String> out = new ArrayList<>();
        // Values are cast to int, so a 66.7 slice reads 66 and a 33.3 slice reads 33.
        for (int i = 0; i < set.getEntryCount(); i++) out.add(set.getEntryForIndex(i).getLabel() + " " + (int) set.getEntryForIndex(i).getY());
        out.sort(null);
        return out;
    }

    private static IBarDataSet bars(Activity a, int id) {
        // Only the first data set is read; stacked segments are named by its stack labels.
        return ((BarChart) a.findViewById(id)).getData().getDataSets().get(0);
    }

    /** The screen a started next, with its "source" extra if any. */
    static String started(Activity a) {
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call checks
        // the next start, e.g. ".activities.StoreActivity analysis_overlay".
        return next.getComponent().getShortClassName() + (next.hasExtra("source") ? " " + next.getStringExtra("source") : "");
    }

    private static void pickTimescale(AnalysisActivity a, int which) {
        // The FAB opens a list dialog; the looper is idled so the dialog shows before its list is
        // read.
        a.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks row which; row 0 turns out to be "7 days" in the check after the loop.
        list.performItemClick(list.getChildAt(which), which, which);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unpaidShowsOverlaySamplesAndStoreLinks() throws Exception {
        Host.freshDevice();
        RecordingPrintManager.jobs.clear();
        // One log, at 08:00: real data would put 100% in the morning, so the 25% checked below
        // shows sample figures instead.
        log(at(1, 8), 120, 6, "0,1", "throbbing", "Stress", "", "", null);
        AnalysisActivity a = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, a.findViewById(R.id.premium_overlay).getVisibility());
        a.findViewById(R.id.go_to_store_btn).performClick();
        // The button and the overlay both open the store tagged analysis_overlay; the print item
        // opens it tagged analysis_print and sends nothing to the print service.
        assertEquals(".activities.StoreActivity analysis_overlay", started(a));
        a.findViewById(R.id.premium_overlay).performClick();
        assertEquals(".activities.StoreActivity analysis_overlay", started(a));
        Shadows.shadowOf(a).clickMenuItem(R.id.action_print);
        assertEquals(".activities.StoreActivity analysis_print", started(a));
        assertTrue(RecordingPrintManager.jobs.isEmpty());

        // sample data
        assertEquals("25%", text(a, R.id.morning_val_label));
        assertEquals("10%", text(a, R.id.sun_val_label));
        assertEquals("e.g. pressing", bars(a, R.id.bar_pain_location).getStackLabels()[0]);
        assertEquals(10, bars(a, R.id.bar_pain_location).getEntryCount());
        assertEquals("e.g. Ibuprofen", bars(a, R.id.medication_bar_chart).getStackLabels()[0]);
        assertTrue(legend(a, R.id.duration).contains("7+ days 14.3%"));
        // Every trigger slice of the sample pie carries the "e.g " prefix.
        for (String slice : pie(a, R.id.pie_triggers)) assertTrue(slice, slice.startsWith("e.g "));
    }

    @Test
    public void paidChartsFollowStoredLogsTimescaleAndGroupingAndPrint() throws Exception {
        Host.freshDevice();
        paid();
        // Logs lie 1, 1, 20, 60, 200 and 500 days back; the 30-day default keeps the first three.
        log(at(1, 8), 120, 6, "0,1", "throbbing", "Stress", "", "", null);
        log(at(1, 14), 30, 8, "0", "throbbing,pressing", "Stress,Alcohol", "", "", null);
        log(at(20, 19), 180, 4, "3", "dull", "", "", "", null);
        log(at(60, 10), 60, 5, "2", "boring", "", "", "", null);
        log(at(200, 10), 60, 5, "4", "burning", "", "", "", null);
        log(at(500, 10), 60, 5, "5", "burning", "", "", "", null);
        // Doses lie 1, 1 and 100 days back for Ibuprofen and 10 for Sumatriptan; within 30 days
        // that is two against one, hence 66 and 33 in the pie and 3 across the bars.
        doses("Ibuprofen", at(1, 9), at(1, 15), at(100, 9));
        doses("Sumatriptan", at(10, 9));
        AnalysisActivity a = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // default: 30 days, grouped by week
        assertEquals(View.GONE, a.findViewById(R.id.premium_overlay).getVisibility());
        assertEquals("30 days", ((TextView) a.findViewById(R.id.fab)).getText().toString());
        // From the three logs in range: average intensity (6+8+4)/3 = 6, worst 8, Stress in two
        // logs, and durations of 120, 30 and 180 minutes averaging 110, shown as "1h".
        assertEquals(Arrays.asList("3", "BEHIND ONE EYE", "Stress", "6", "8", "1h"), Arrays.asList(text(a, R.id.total_entries_val_tv),
                text(a, R.id.type), text(a, R.id.common_trigger), text(a, R.id.avg_pain), text(a, R.id.worst_pain), text(a, R.id.duration_tv)));
        // Log hours 8, 14 and 19 fall one each in morning, afternoon and evening, so each shows
        // 33% and night 0%.
        assertEquals(Arrays.asList("33%", "33%", "33%", "0%"), Arrays.asList(text(a, R.id.morning_val_label),
                text(a, R.id.afternoon_val_label), text(a, R.id.evening_val_label), text(a, R.id.night_val_label)));
        // Location entries are 0, 1, 0 and 3, four in all; "0" occurs twice, giving 50%, and the
        // others 25% each.
        assertEquals(Arrays.asList("behind one eye 50%", "one side of head 25%", "sinus 25%"), legend(a, R.id.location));
        // Types are counted per entry: throbbing in two logs, pressing and dull once each, 4 in
        // all, so 50%, 25% and 25%.
        assertEquals(Arrays.asList("dull 25%", "pressing 25%", "throbbing 50%"), legend(a, R.id.pain_type));
        // 30 minutes falls in 0m - 30m, 1 of 3 = 33.3%; 120 and 180 fall in 1h - 4h, 2 of 3 =
        // 66.7%.
        assertEquals(Arrays.asList("0m - 30m 33.3%", "1h - 4h 66.7%"), legend(a, R.id.duration));
        // Stress is in two logs and Alcohol in one, and the log with no triggers adds nothing: 2/3
        // reads 66 after the int cast.
        assertEquals(Arrays.asList("Alcohol 33", "Stress 66"), pie(a, R.id.pie_triggers));
        assertEquals(Arrays.asList("Ibuprofen 66", "Sumatriptan 33"), pie(a, R.id.medication_pie));
        IBarDataSet medication = bars(a, R.id.medication_bar_chart);
        assertEquals(Arrays.asList("Ibuprofen", "Sumatriptan"), Arrays.asList(medication.getStackLabels()));
        // The first two bars together must hold all 3 doses in range, however they split between
        // them.
        assertEquals(3f, medication.getEntryForIndex(0).getY() + medication.getEntryForIndex(1).getY(), 0f);

        // grouping by day: one bar per day with logs; yesterday stacks three locations
        a.findViewById(R.id.graph_grouping_sc).findViewById(R.id.group_day).performClick();
        IBarDataSet painBars = bars(a, R.id.bar_pain_location);
        assertEquals(2, painBars.getEntryCount());
        // Yesterday sits at x 19, 19 days after the earliest log in range (20 days back).
        assertEquals(19f, painBars.getEntryForIndex(1).getX(), 0f);
        // Yesterday's logs name locations 0 and 1, then 0 again: three stacked units.
        assertEquals(3f, painBars.getEntryForIndex(1).getY(), 0f);
        // grouping by month: axis labels name months, from the first log's (pain) or dose's (medication)
        a.findViewById(R.id.graph_grouping_sc).findViewById(R.id.group_month).performClick();
        a.findViewById(R.id.medication_history_sc).findViewById(R.id.group_month).performClick();
        SimpleDateFormat month = new SimpleDateFormat("MMM, yyyy", Locale.getDefault());
        assertEquals(month.format(at(20, 0)), ((BarChart) a.findViewById(R.id.bar_pain_location)).getXAxis().getValueFormatter().getFormattedValue(0f, null));
        assertEquals(month.format(at(10, 0)), ((BarChart) a.findViewById(R.id.medication_bar_chart)).getXAxis().getValueFormatter().getFormattedValue(0f, null));

        // timescales from the FAB
        int[] totals = {2, 3, 4, 5, 6};
        // Rows 0 to 4 widen the window: 2 logs in a week, 3 in 30 days, then 4, 5 and all 6 as the
        // logs 60, 200 and 500 days back come in.
        for (int which = 0; which < 5; which++) {
            pickTimescale(a, which);
            assertEquals(String.valueOf(totals[which]), text(a, R.id.total_entries_val_tv));
        }
        // The loop left row 4 selected, so row 0 is picked again.
        pickTimescale(a, 0);
        assertEquals("7 days", ((TextView) a.findViewById(R.id.fab)).getText().toString());
        // Only yesterday's 08:00 and 14:00 logs are within 7 days: one of two is in the morning.
        assertEquals("50%", text(a, R.id.morning_val_label));
        // Joda-Time numbers days from 1 for Monday to 7 for Sunday, so % 7 maps Sunday to index 0
        // of this array.
        String day = new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"}[new DateTime(at(1, 8)).getDayOfWeek() % 7];
        assertEquals("100%", text(a, a.getResources().getIdentifier(day + "_val_label", "id", a.getPackageName())));
        // Sumatriptan's dose 10 days back falls outside the week, which leaves Ibuprofen at 100.
        assertEquals(Arrays.asList("Ibuprofen 100"), pie(a, R.id.medication_pie));

        // print: the FAB is hidden for the capture, the content goes to the print service
        RecordingPrintManager.jobs.clear();
        Shadows.shadowOf(a).clickMenuItem(R.id.action_print);
        // The looper is idled so any work the print step posts has run before the job list and the
        // FAB are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Analysis"), RecordingPrintManager.jobs);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());
    }
}
