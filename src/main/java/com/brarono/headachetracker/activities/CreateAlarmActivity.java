/*
 * Builds a repeating reminder from a title, an optional description, a time picked in a 24-hour
 * dialog and an interval from a spinner. It hands the reminder to AlarmScheduler under the next
 * free id, with MainActivity as the notification target. The chosen hour and minute live in fields
 * shared by the picker callback, the time label and the save button. The screen closes only once
 * scheduling reports success.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.headachetracker.R;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import alarm.AlarmScheduler;
import callback.AlarmCallback;
import locale.LocaleContextWrapper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Creates a reminder: title, description, time of day and repeat interval, scheduled under a new id.
 */
public class CreateAlarmActivity extends AppCompatActivity {

    // In the order of R.array.alarm_create_intervals.
    private static final long[] INTERVALS = {TimeUnit.HOURS.toMillis(1), TimeUnit.HOURS.toMillis(12),
            TimeUnit.DAYS.toMillis(1), TimeUnit.DAYS.toMillis(7)};

    /**
     * Time of day for the reminder, 12:00 until the picker changes it.
     */
    private int hour = 12;
    private int minute = 0;
    private TextView timeView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    private void updateTimeLabel() {
        // Locale.US keeps the digits ASCII whatever the device locale; hour 9 and minute 5 show as
        // 09:05.
        timeView.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_alarm);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.alarm_create_title);

        final EditText titleText = findViewById(R.id.alarm_title);
        final EditText descriptionText = findViewById(R.id.alarm_description);
        final Spinner intervalSpinner = findViewById(R.id.alarm_interval);
        timeView = findViewById(R.id.alarm_time);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.alarm_create_intervals, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        intervalSpinner.setAdapter(adapter);
        // Index 2 of INTERVALS, one day (86,400,000 ms), is the default choice.
        intervalSpinner.setSelection(2);
        updateTimeLabel();

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument asks for the 24-hour picker; it opens on the current hour and
                // minute, and the seconds it returns are not used.
                TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minuteOfHour, int second) {
                        hour = hourOfDay;
                        minute = minuteOfHour;
                        updateTimeLabel();
                    }
                }, hour, minute, true).show(getSupportFragmentManager(), "time");
            }
        });

        findViewById(R.id.alarm_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleText.getText().toString().trim();
                // Only the trimmed title must be non-empty; the description is stored exactly as
                // typed.
                if (title.isEmpty()) {
                    titleText.setError(getString(R.string.create_name_required));
                    return;
                }
                AlarmScheduler scheduler = AlarmScheduler.getInstance();
                // nextAlarmId is read just before saving, so with no stored alarms the new
                // reminder gets id 2. The callback runs before scheduleAlarm returns.
                scheduler.scheduleAlarm(CreateAlarmActivity.this, scheduler.nextAlarmId(CreateAlarmActivity.this), hour, minute,
                        INTERVALS[intervalSpinner.getSelectedItemPosition()], title,
                        descriptionText.getText().toString(), MainActivity.class, new AlarmCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                finish();
                            }

                            @Override
                            public void onFailure(Object message) {
                                // The screen stays open so the user can change the input and save
                                // again.
                                Toast.makeText(CreateAlarmActivity.this, R.string.alarm_create_failed, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
