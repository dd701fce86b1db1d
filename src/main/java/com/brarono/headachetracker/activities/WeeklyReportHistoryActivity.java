/*
 * Lists past weekly report ranges from the completed logs and opens the chosen week's report.
 * onCreate reads the earliest completed log, then steps back one week at a time from this week's
 * Sunday end. It fills two parallel lists: weekEnds holds each week's end millis and labels holds
 * the shown range text, so one list position indexes both. With no completed logs both lists stay
 * empty and the list shows no rows. The up button only finishes the activity.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.headachetracker.R;

import app.database.HeadacheDatabaseHelper;
import app.headache.HeadacheUtils;
import locale.LocaleContextWrapper;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Lists the weeks (Monday to Sunday), newest first, from this week back to the week of the first
 * completed log. A tap opens that week's report through "endOfWeekTs".
 */
public class WeeklyReportHistoryActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_report_history);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.report_history_title);

        ArrayList logs = HeadacheDatabaseHelper.getInstance(this).getCompletedLogs();
        final ArrayList<Long> weekEnds = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        if (!logs.isEmpty()) {
            // Loop bound: a week is listed while its end is at or after this instant, so the week
            // holding the first log is the last one added.
            long first = HeadacheUtils.getEarliestDate(logs).getTime();
            // Sunday 23:59:59.999 of this week, as WeeklyReportActivity computes its default.
            DateTime end = new DateTime().withMillisOfDay(86399999).withDayOfWeek(DateTimeConstants.SUNDAY);
            // Example: if this week ends on Sunday the 14th and the first log is on Wednesday the
            // 3rd, the ends on the 14th and the 7th are added. The end a week before the 7th lies
            // before the 3rd, so the loop stops with two rows.
            while (end.getMillis() >= first) {
                weekEnds.add(end.getMillis());
                // The shown start is six days before the end. Both bounds are formatted the same
                // way into report_history_range.
                labels.add(getString(R.string.report_history_range,
                        HeadacheUtils.formatDateMedium(end.minusDays(6).getMillis()),
                        HeadacheUtils.formatDateMedium(end.getMillis())));
                end = end.minusWeeks(1);
            }
        }

        ListView listView = findViewById(R.id.report_history_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WeeklyReportHistoryActivity.this, WeeklyReportActivity.class);
                // position indexes weekEnds correctly because labels and weekEnds are filled in
                // the same loop step. The extra carries that week's end millis to
                // WeeklyReportActivity.
                intent.putExtra("endOfWeekTs", weekEnds.get(position).longValue());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
