/*
 * Tests WeeklyReportActivity with logs placed by weekday relative to a week's Sunday end. The
 * class uses AnalysisTest's recording PrintManager shadow so print jobs can be inspected. The
 * first test covers a filled week compared with the week before. The second covers an empty week
 * and the links to history. The third covers print gating, which depends on premium. weekEnd, day
 * and open are package-visible and also used by WeeklyReportHistoryTest.
 */
package com.brarono.headachetracker.activities;

import static com.brarono.headachetracker.activities.AnalysisTest.started;
import static com.brarono.headachetracker.activities.AnalysisTest.log;
import static com.brarono.headachetracker.activities.AnalysisTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brarono.headachetracker.Host;
import com.brarono.headachetracker.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.headache.HeadacheUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalysisTest.RecordingPrintManager.class)
public class WeeklyReportTest {

    /** Sunday 23:59:59.999 weeksAgo weeks back, as the report and its history compute a week's end. */
    static DateTime weekEnd(int weeksAgo) {
        // 86399999 ms is 23:59:59.999. withDayOfWeek(SUNDAY) stays within the Monday-to-Sunday ISO
        // week, so weekEnd(0) is this week's Sunday even when it lies in the future.
        return new DateTime().withMillisOfDay(86399999).withDayOfWeek(DateTimeConstants.SUNDAY).minusWeeks(weeksAgo);
    }

    /** daysFromMonday days after the Monday of the week ending at end, at hour. */
    static long day(DateTime end, int daysFromMonday, int hour) {
        // Sunday minus (6 - daysFromMonday) days: 0 gives Monday and 4 gives Friday. withTime sets
        // the hour and zeroes minutes, seconds and milliseconds.
        return end.minusDays(6 - daysFromMonday).withTime(hour, 0, 0, 0).getMillis();
    }

    static WeeklyReportActivity open(Intent intent) {
        WeeklyReportActivity a = Robolectric.buildActivity(WeeklyReportActivity.class, intent).setup().get();
        // Idles the main looper so work the report posts while loading has finished before callers
        // assert.
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static String card(Activity a, int cardId, int field) {
        // The cards share child ids such as stat_value, stat_diff and stat_title, so the lookup
        // must go through the card's id first.
        return ((TextView) a.findViewById(cardId).findViewById(field)).getText().toString();
    }

    @Test
    public void weekWithLogsShowsCardsAgainstTheWeekBeforeCommonItemsAndNotes() throws Exception {
        Host.freshDevice();
        DateTime end = weekEnd(1);
        log(day(end, 0, 8), 90, 7, "0", "throbbing", "Stress", "Fatigue", "Dizziness", "Skipped lunch");
        log(day(end, 2, 14), 30, 5, "1", "pressing", "Stress,Alcohol", "Fatigue,Yawning", "", "");
        log(day(end, 4, 19), 60, 3, "0,3", "dull", "", "", "", "Long meeting");
        // This single log two weeks back is the whole baseline the three cards compare against.
        log(day(weekEnd(2), 3, 10), 120, 8, "2", "boring", "Lack of sleep", "Nausea/Vomiting", "", "");
        WeeklyReportActivity a = open(new Intent(RuntimeEnvironment.getApplication(), WeeklyReportActivity.class)
                .putExtra("endOfWeekTs", end.getMillis()));

        assertEquals(View.VISIBLE, a.findViewById(R.id.content_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.message_view).getVisibility());
        // The week label runs from Monday at midnight to the Sunday end, both in short date
        // format.
        assertEquals(HeadacheUtils.formatDateShort(day(end, 0, 0)) + " to " + HeadacheUtils.formatDateShort(end.getMillis()),
                text(a, R.id.report_week));
        // count 3 (1 before), intensity 15/3 = 5 (8 before), duration 60 min (120 before)
        int[] cards = {R.id.headache_count, R.id.intensity, R.id.duration};
        String[] values = {"3", "5", "60"};
        String[] diffs = {"+2", "-3", "-60"};
        for (int i = 0; i < 3; i++) {
            assertEquals(values[i], card(a, cards[i], R.id.stat_value));
            assertEquals(HeadacheUtils.getTrendArrow(a, diffs[i]) + " " + diffs[i], card(a, cards[i], R.id.stat_diff));
            assertEquals(HeadacheUtils.getTrendColor(a, diffs[i], false),
                    ((TextView) a.findViewById(cards[i]).findViewById(R.id.stat_diff)).getCurrentTextColor());
        }
        assertEquals(a.getString(R.string.headache_count), card(a, R.id.headache_count, R.id.stat_title));
        // Items are counted per comma-separated value. Stress and Fatigue appear twice, and
        // Dizziness is the only aura, so each must win its card.
        assertEquals(Arrays.asList("Stress", "Fatigue", "Dizziness"), Arrays.asList(
                text(a, R.id.common_trigger_tv),
                text(a, R.id.common_Symptom_tv),
                text(a, R.id.common_aura_tv)));
        // Each note gets a "+ " prefix and a blank line between notes, and the Friday note must
        // come before the Monday note.
        assertEquals("+ Long meeting\n\n+ Skipped lunch", text(a, R.id.notes_tv));

        a.findViewById(R.id.full_analysis).performClick();
        assertEquals(".activities.AnalysisActivity", started(a));
    }

    @Test
    public void weekWithoutLogsShowsEmptyStateWithDatesAndLinksToHistory() throws Exception {
        Host.freshDevice();
        log(day(weekEnd(1), 2, 9), 60, 4, "1", "dull", "", "", "", "");
        // No endOfWeekTs extra is given. The expected message names weekEnd(1) and weekEnd(0), so
        // the report covers the current week, where there are no logs.
        WeeklyReportActivity a = open(new Intent(RuntimeEnvironment.getApplication(), WeeklyReportActivity.class));

        assertEquals(View.VISIBLE, a.findViewById(R.id.message_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.content_view).getVisibility());
        String detail = text(a, R.id.message_detail);
        assertTrue(detail, detail.contains(HeadacheUtils.formatDateShort(weekEnd(1).getMillis()) + " and "
                + HeadacheUtils.formatDateShort(weekEnd(0).getMillis())));
        a.findViewById(R.id.report_history).performClick();
        assertEquals(".activities.WeeklyReportHistoryActivity", started(a));
        // The list menu action must reach the same history screen as the button.
        Shadows.shadowOf(a).clickMenuItem(R.id.action_list);
        assertEquals(".activities.WeeklyReportHistoryActivity", started(a));
    }

    @Test
    public void printIsPremium() throws Exception {
        Host.freshDevice();
        // jobs is static, so it is cleared first to keep print jobs from other tests out of the
        // count.
        AnalysisTest.RecordingPrintManager.jobs.clear();
        DateTime end = weekEnd(1);
        log(day(end, 1, 9), 60, 4, "1", "dull", "", "", "", "");
        Intent week = new Intent(RuntimeEnvironment.getApplication(), WeeklyReportActivity.class).putExtra("endOfWeekTs", end.getMillis());
        WeeklyReportActivity a = open(week);
        Shadows.shadowOf(a).clickMenuItem(R.id.action_print);
        // Unpaid, print opens the store instead of printing, with "weekly_report_print" shown
        // after the class name.
        assertEquals(".activities.StoreActivity weekly_report_print", started(a));

        AnalysisTest.paid();
        // The report is reopened after paid() so the new activity is created in the premium state.
        a = open(week);
        Shadows.shadowOf(a).clickMenuItem(R.id.action_print);
        ShadowLooper.idleMainLooper();
        // Exactly one print job, named "Weekly Report", must be recorded.
        assertEquals(Arrays.asList("Weekly Report"), AnalysisTest.RecordingPrintManager.jobs);
        assertEquals(View.VISIBLE, a.findViewById(R.id.full_analysis).getVisibility());
    }
}
