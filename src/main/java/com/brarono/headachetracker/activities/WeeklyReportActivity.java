/*
 * Shows a report on one week of headache logs ending at endOfWeekMillis, which comes from the
 * launching intent or defaults to the end of the current week. onResume counts completed logs in
 * the seven days before that end. With none, it shows an explanatory message; otherwise bindReport
 * compares this week's statistics with the previous week's and fills the stat cards, common items
 * and notes. The print action captures the report view as a bitmap while the full analysis button
 * is hidden, or opens StoreActivity when printing is locked.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.headachetracker.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import billing.BillingManager;
import app.database.HeadacheDatabaseHelper;
import locale.LocaleContextWrapper;
import app.tracker.model.HeadacheEntry;
import report.ReportImageExporter;
import app.data.HeadacheStats;
import app.headache.HeadacheUtils;
import app.headache.IntUtils;
import app.headache.ViewUtils;
import widget.StatCardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class WeeklyReportActivity extends AppCompatActivity {

    /**
     * Exclusive upper bound of the report window in epoch millis. The window is the seven days of
     * milliseconds before it.
     */
    private long endOfWeekMillis;
    private View contentView;
    private View messageView;
    private TextView reportWeekText;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_report);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Weekly Report");

        contentView = findViewById(R.id.content_view);
        messageView = findViewById(R.id.message_view);
        reportWeekText = findViewById(R.id.report_week);

        // last millisecond of the day
        DateTime todayTime = new DateTime().withMillisOfDay(86399999);
        // An endOfWeekTs extra from the caller overrides that default.
        endOfWeekMillis = getIntent().getLongExtra("endOfWeekTs", todayTime.withDayOfWeek(DateTimeConstants.SUNDAY).getMillis());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.weekly_reports, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_print:
                // When printing is locked, the store is opened with source "weekly_report_print",
                // so purchase analytics record the print button as the origin.
                if (BillingManager.getInstance().isPrintUnlocked()) {
                    final Button fullAnalysisButton = findViewById(R.id.full_analysis);
                    ViewTreeObserver observer = fullAnalysisButton.getViewTreeObserver();
                    // Order matters here. The listener is added first and the button is hidden
                    // afterwards, so the layout pass caused by hiding runs onGlobalLayout, and the
                    // captured content_view no longer contains the button.
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Bitmap bitmap = ReportImageExporter.getInstance().captureView(findViewById(R.id.content_view));
                            ReportImageExporter.getInstance().printBitmap(WeeklyReportActivity.this, bitmap);

                            // show full analysis button again
                            fullAnalysisButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            fullAnalysisButton.setVisibility(View.VISIBLE);
                        }
                    });

                    // hide full analysis button
                    fullAnalysisButton.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(this, StoreActivity.class);
                    intent.putExtra("source", "weekly_report_print");
                    startActivity(intent);
                }
                return true;
            case R.id.action_list:
                startActivity(new Intent(this, WeeklyReportHistoryActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // collect entries from the seven days before the end of the week
        ArrayList<HeadacheEntry> entries = HeadacheDatabaseHelper.getInstance(this).getCompletedLogs();
        ArrayList<HeadacheEntry> weekEntries = new ArrayList<>();
        // Sorted newest first by start time, and the filter below keeps that order.
        Collections.sort(entries, new Comparator<HeadacheEntry>() {
            @Override
            public int compare(HeadacheEntry o1, HeadacheEntry o2) {
                // reverse chronological order
                return Long.compare(o2.getStartDateMillis(), o1.getStartDateMillis());
            }
        });

        // Both bounds are exclusive. With the end at Sunday 23:59:59.999, the lower bound is the
        // previous Sunday at the same time, so entries from Monday 00:00 through Sunday
        // 23:59:59.998 qualify.
        long previousEndOfWeekMillis = endOfWeekMillis - TimeUnit.DAYS.toMillis(7);
        for (int i = 0; i < entries.size(); i++) {
            HeadacheEntry entry = entries.get(i);
            if (entry.getStartDateMillis() > previousEndOfWeekMillis && entry.getStartDateMillis() < endOfWeekMillis) {
                weekEntries.add(entry);
            }
        }

        // add analytics
        Bundle bundle = new Bundle();
        // The entry count is logged as a string on every resume, including zero.
        bundle.putString("entries", String.valueOf(weekEntries.size()));
        FirebaseAnalytics.getInstance(this).logEvent("weekly_hit", bundle);

        // empty state if no entries
        if (weekEntries.size() > 0) {

            // bind report
            showOnlyView(contentView);
            // Runs on every onResume, so logs changed on other screens show up on return.
            bindReport();
        } else {

            // empty state
            showOnlyView(messageView);
            TextView title = messageView.findViewById(R.id.message_title);
            TextView detail = messageView.findViewById(R.id.message_detail);
            View reportHistory = messageView.findViewById(R.id.report_history);
            title.setText("No entries");
            // The message names the same window bounds used by the filter, formatted with
            // formatDateShort.
            detail.setText("This page shows a weekly report based on data recorded in the last FULL week. Currently there is no data to show here because you did not record any entries between:\n\n" + HeadacheUtils.formatDateShort(previousEndOfWeekMillis) + " and " + HeadacheUtils.formatDateShort(endOfWeekMillis) + "\n\nYour weekly report will be available once you have log entries for this time period.");
            reportHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // open older report
                    startActivity(new Intent(WeeklyReportActivity.this, WeeklyReportHistoryActivity.class));
                }
            });
        }
    }

    /**
     * Uses two consecutive seven-day windows ending at endOfWeekMillis: startTime to endTime for
     * this week and prevStartTime to startTime for the week before. Both go to computeStats, and
     * buildSummary combines them into the diff map read below.
     */
    private void bindReport() {

        long endTime = endOfWeekMillis;
        long weekMs = TimeUnit.DAYS.toMillis(7);
        long startTime = endTime - weekMs;
        long prevStartTime = endTime - (weekMs * 2);

        // week range shown in the header
        LocalDate endLocalDate = new LocalDate(endOfWeekMillis);
        // The header shows the calendar Monday and Sunday of the week containing endOfWeekMillis.
        // These dates can differ from the millisecond window when the end is not a Sunday.
        LocalDate startLocalDate = endLocalDate.dayOfWeek().withMinimumValue();
        LocalDate weekEndLocalDate = endLocalDate.dayOfWeek().withMaximumValue();
        String startDisplayDate = HeadacheUtils.formatDateShort(startLocalDate.toDate().getTime());
        String endDisplayDate = HeadacheUtils.formatDateShort(weekEndLocalDate.toDate().getTime());
        reportWeekText.setText(startDisplayDate + " to " + endDisplayDate);

        HashMap prevStats = HeadacheStats.getInstance().computeStats(this, prevStartTime, startTime, 0);
        HashMap stats = HeadacheStats.getInstance().computeStats(this, startTime, endTime, 0);

        HashMap diffStats = HeadacheStats.getInstance().buildSummary(prevStats, stats);


        // headache count
        String headacheDiff = Integer.parseInt((String) diffStats.get("headachescount")) - Integer.parseInt((String) diffStats.get("prevheadachescount")) + "";
        // A zero change shows as "-" on the card, and the same rule applies to severity and
        // duration below.
        headacheDiff = headacheDiff.equalsIgnoreCase("0") ? "-" : headacheDiff;
        StatCardView.bind(this, findViewById(R.id.headache_count), IntUtils.orZero((Integer) stats.get("items")), headacheDiff, getResources().getString(R.string.headache_count), false, false, false);

        // pain intensity
        String severityDiff = (String) diffStats.get("avgseveritydiff");
        // avgseveritydiff must be present because equalsIgnoreCase is called on it directly. The
        // duration diff below may also be null and then shows "-".
        severityDiff = severityDiff.equalsIgnoreCase("0") ? "-" : severityDiff;
        StatCardView.bind(this, findViewById(R.id.intensity), IntUtils.orZero((Integer) stats.get("severity")), severityDiff, getResources().getString(R.string.pain_intensity), false, false, false);

        // pain duration
        String durationDiff = (String) diffStats.get("avgdurationdiff");
        durationDiff = durationDiff == null || durationDiff.equalsIgnoreCase("0") ? "-" : durationDiff;
        StatCardView.bind(this, findViewById(R.id.duration), IntUtils.orZero((Integer) stats.get("duration")), durationDiff, getResources().getString(R.string.pain_duration), false, false, false);

        ((TextView) findViewById(R.id.common_trigger_tv)).setText((CharSequence) diffStats.get("commontrigger"));
        ((TextView) findViewById(R.id.common_Symptom_tv)).setText((CharSequence) diffStats.get("commonsymptom"));
        ((TextView) findViewById(R.id.common_aura_tv)).setText((CharSequence) diffStats.get("commonaura"));

        final Button fullAnalysisButton = findViewById(R.id.full_analysis);
        fullAnalysisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WeeklyReportActivity.this, AnalysisActivity.class));
            }
        });
        ViewUtils.fadeIn(fullAnalysisButton);

        // Notes use their own range query over the same window rather than the entries filtered in
        // onResume.
        showNotes(startTime, endTime);

        showOnlyView(contentView);
    }

    /**
     * Hides both views, then shows the given view. Passing null leaves both hidden.
     */
    private void showOnlyView(View view) {
        contentView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);

        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefixes each non-empty note with "+ " and follows it with a blank line. trim drops the
     * final separator, and the whole container is hidden when no log in the range has a note.
     */
    private void showNotes(long startTime, long endTime) {
        String notesStr = "";
        ArrayList<HeadacheEntry> logEntries = HeadacheDatabaseHelper.getInstance(this).getLogsBetween(startTime, endTime);
        for (HeadacheEntry entry : logEntries) {
            if (entry.getNotes() != null && !entry.getNotes().isEmpty()) {
                notesStr += "+ " + entry.getNotes() + "\n\n";
            }
        }
        View notesContainer = findViewById(R.id.notes_container);
        TextView notes = findViewById(R.id.notes_tv);
        if (!notesStr.isEmpty()) {
            notesContainer.setVisibility(View.VISIBLE);
            notes.setText(notesStr.trim());
        } else {
            notesContainer.setVisibility(View.GONE);
        }
    }
}
