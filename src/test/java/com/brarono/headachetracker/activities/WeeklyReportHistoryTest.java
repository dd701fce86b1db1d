/*
 * Places logs in the two weeks before the current one, then checks the weekly report history
 * screen. The screen must list one row per week from the current week back to the earliest log.
 * Tapping a row must open WeeklyReportActivity for that week's end. Dates come from
 * WeeklyReportTest.day and weekEnd, and logs are written with AnalysisTest.log.
 */
package com.brarono.headachetracker.activities;

import static com.brarono.headachetracker.activities.AnalysisTest.log;
import static com.brarono.headachetracker.activities.WeeklyReportTest.day;
import static com.brarono.headachetracker.activities.WeeklyReportTest.weekEnd;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brarono.headachetracker.Host;
import com.brarono.headachetracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.headache.HeadacheUtils;

@RunWith(RobolectricTestRunner.class)
public class WeeklyReportHistoryTest {

    @Test
    public void listsWeeksBackToTheFirstLogAndOpensTheTappedWeek() throws Exception {
        Host.freshDevice();
        // Two weeks back there are Friday and Monday logs of 45 and 75 minutes at intensities 6
        // and 8. One week back there are Tuesday and Saturday logs of 60 minutes at intensities 4
        // and 6.
        log(day(weekEnd(2), 4, 20), 45, 6, "4", "burning", "", "", "", "");
        log(day(weekEnd(2), 0, 7), 75, 8, "0", "boring", "", "", "", "");
        log(day(weekEnd(1), 1, 9), 60, 4, "1", "dull", "Stress", "", "", "");
        log(day(weekEnd(1), 5, 9), 60, 6, "2", "dull", "", "", "", "");
        WeeklyReportHistoryActivity history = Robolectric.buildActivity(WeeklyReportHistoryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        ListView list = history.findViewById(R.id.report_history_list);
        // Three rows: this week, one back and two back. Index 2 is the oldest, so rows run newest
        // first, each labelled with its Monday and Sunday dates.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(HeadacheUtils.formatDateMedium(day(weekEnd(2), 0, 0)) + " – " + HeadacheUtils.formatDateMedium(weekEnd(2).getMillis()),
                list.getAdapter().getItem(2));

        // Position 1 is the week ending weekEnd(1), and its end millis must travel in the
        // "endOfWeekTs" extra.
        list.performItemClick(null, 1, 1);
        Intent week = Shadows.shadowOf(history).getNextStartedActivity();
        assertEquals(WeeklyReportActivity.class.getName(), week.getComponent().getClassName());
        assertEquals(weekEnd(1).getMillis(), week.getLongExtra("endOfWeekTs", 0));
        WeeklyReportActivity report = WeeklyReportTest.open(week);
        // two logs of 60 min against two of 45 and 75: count and duration unchanged, intensity down
        TextView count = report.findViewById(R.id.headache_count).findViewById(R.id.stat_value);
        TextView countDiff = report.findViewById(R.id.headache_count).findViewById(R.id.stat_diff);
        TextView durationDiff = report.findViewById(R.id.duration).findViewById(R.id.stat_diff);
        assertEquals("2", count.getText().toString());
        assertEquals(HeadacheUtils.getTrendArrow(report, "-") + " -", countDiff.getText().toString());
        assertEquals(HeadacheUtils.getTrendColor(report, "-", false), countDiff.getCurrentTextColor());
        // Average duration is 60 in both weeks, since (45 + 75) / 2 = 60, so the duration diff
        // text must equal the unchanged count diff.
        assertEquals(countDiff.getText().toString(), durationDiff.getText().toString());
    }
}
