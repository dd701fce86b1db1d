/*
 * Shows the stored alarms from AlarmScheduler in a list and opens CreateAlarmActivity from the
 * floating button. The list and its adapter are rebuilt in onResume, so an alarm created on that
 * screen appears when the user comes back. Each row's checkbox enables or disables its alarm and
 * its remove view deletes it, both through the scheduler. After each change the adapter refetches
 * the whole list so the rows match the stored state.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.headachetracker.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import alarm.AlarmScheduler;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import models.Alarm;

public class AlarmActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.notification_settings));

        //add alarm button
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AlarmActivity.this, CreateAlarmActivity.class);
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

    @Override
    public void onResume() {
        super.onResume();
        ListView alarmListView = findViewById(R.id.alarm_list);
        // Fetched here rather than in onCreate so alarms added or changed in another activity show
        // up each time this screen returns.
        ArrayList<Alarm> alarms = AlarmScheduler.getInstance().getAlarms(this);
        AlarmAdapter alarmAdapter = new AlarmAdapter(this, alarms);
        alarmListView.setAdapter(alarmAdapter);
    }

    /**
     * Reads from its own alarms field rather than ArrayAdapter's internal list, so reloadAlarms
     * can swap in a freshly fetched list and getCount and getItem follow it.
     */
    public class AlarmAdapter extends ArrayAdapter {

        private ArrayList alarms;

        AlarmAdapter(Context context, ArrayList data) {
            // The resource id 0 is never used because getView always inflates list_item_alarm
            // itself.
            super(context, 0, data);
            alarms = data;
        }

        @Override
        public Alarm getItem(int position) {
            // The list must hold only Alarm objects, or this cast throws.
            return (Alarm) alarms.get(position);
        }

        /**
         * Refetches from AlarmScheduler after every enable, disable or remove so the rows match the
         * stored state.
         */
        void reloadAlarms() {
            alarms = AlarmScheduler.getInstance().getAlarms(getContext());
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return alarms.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position, so it does not stay tied to one alarm across a
            // reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when there is no recycled row, so every field below must be
                // rebound on each call.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_alarm, parent, false);
            }

            // Get the data item for this position
            Alarm alarm = getItem(position);

            //title
            TextView title = convertView.findViewById(R.id.alarm_title);
            TextView description = convertView.findViewById(R.id.alarm_description);
            TextView startTime = convertView.findViewById(R.id.start_time);
            TextView interval = convertView.findViewById(R.id.interval);
            CheckBox enableCheckbox = convertView.findViewById(R.id.enable_disable);
            View remove = convertView.findViewById(R.id.alarm_remove);

            title.setText(alarm.getTitle());
            description.setText(alarm.getDescription());
            startTime.setText(alarm.getStartTime());

            // Picks the largest unit that stays within range, truncating rather than rounding: 30
            // minutes (1,800,000 ms) shows "30m", 60 minutes shows "60m", 90 minutes gives 1 hour
            // and shows "1h", 24 hours shows "24h", and 48 hours gives 2 days and shows "2d".
            if (TimeUnit.MILLISECONDS.toMinutes(alarm.getInterval()) <= 60) {
                interval.setText(TimeUnit.MILLISECONDS.toMinutes(alarm.getInterval()) + "m");
            } else if (TimeUnit.MILLISECONDS.toHours(alarm.getInterval()) <= 24) {
                interval.setText(TimeUnit.MILLISECONDS.toHours(alarm.getInterval()) + "h");
            } else {
                interval.setText(TimeUnit.MILLISECONDS.toDays(alarm.getInterval()) + "d");
            }

            // detach a recycled view's listener so updating its state does not toggle another alarm
            enableCheckbox.setOnCheckedChangeListener(null);
            enableCheckbox.setChecked(alarm.isEnabled());
            enableCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        AlarmScheduler.getInstance().enableAlarm(AlarmActivity.this, alarm.getId());
                    } else {
                        AlarmScheduler.getInstance().disableAlarm(AlarmActivity.this, alarm.getId());
                    }
                    // The alarm's stored state has changed, so the rows are rebuilt from the
                    // scheduler rather than patched in place.
                    reloadAlarms();
                }
            });

            //initial alarm
            if (alarm.getId() == 1) {
                remove.setVisibility(View.INVISIBLE);
            } else {
                remove.setVisibility(View.VISIBLE);
            }

            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by id and then reloads. The analytics event uses the captured alarm,
                    // so its interval in milliseconds is still available after the stored alarm is
                    // gone.
                    AlarmScheduler.getInstance().removeAlarm(AlarmActivity.this, alarm.getId());
                    reloadAlarms();

                    //track alarm delete
                    Bundle params = new Bundle();
                    params.putString("interval", String.valueOf(alarm.getInterval()));
                    FirebaseAnalytics.getInstance(AlarmActivity.this).logEvent("alarm_delete", params);
                }
            });

            // Return the completed view
            return convertView;
        }
    }
}
