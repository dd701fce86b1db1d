/*
 * Shows completed headache logs and medication logs in one list, newest first. refreshList reads
 * both kinds from the database, toggles the empty-state label, sorts the items by time and
 * installs a new LogAdapter; it runs on every resume and after each deletion. LogAdapter binds a
 * headache row with time, date and intensity, or a medication row with a medicine icon. Taps open
 * the matching editor, and long presses open a one-item remove dialog.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brarono.headachetracker.R;

import app.database.HeadacheDatabaseHelper;
import app.headache.HeadacheUtils;
import app.headache.ViewUtils;
import app.tracker.model.HeadacheEntry;
import app.tracker.model.MedicationLog;

import locale.LocaleContextWrapper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import billing.BillingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HistoryListActivity extends AppCompatActivity {
    private ListView listView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Deletes through the database helper, which also receives this activity as a context, then
     * rebuilds the list so the row disappears.
     */
    public void deleteEntry(HeadacheEntry entry) {
        HeadacheDatabaseHelper.getInstance(this).deleteLog(this, entry);
        refreshList();
    }

    public void refreshList() {
        // display logEntries
        ArrayList<HeadacheEntry> logEntries = HeadacheDatabaseHelper.getInstance(this).getCompletedLogs();
        ArrayList<MedicationLog> medicationEntries = HeadacheDatabaseHelper.getInstance(this).getAllMedicineEntries();

        // A raw list holding both types; the comparator and the adapter tell them apart by class.
        ArrayList allLogEntries = new ArrayList();
        allLogEntries.addAll(logEntries);
        allLogEntries.addAll(medicationEntries);

        TextView placeholder = this.findViewById(R.id.placeholder_label);

        // The label is shown only when both sources are empty.
        if (allLogEntries.size() > 0) {
            placeholder.setVisibility(View.GONE);
        } else {
            placeholder.setVisibility(View.VISIBLE);
        }

        Collections.sort(allLogEntries, new Comparator<Object>(){
            public int compare(Object obj1, Object obj2) {
                Long date1;
                // Only an object whose class is exactly HeadacheEntry uses its start time; every
                // other object is read as a MedicationLog.
                if (obj1.getClass() == HeadacheEntry.class) {
                    date1 = ((HeadacheEntry)obj1).getStartDateMillis();
                } else {
                    date1 = ((MedicationLog)obj1).getDate();
                }
                Long date2;
                if (obj2.getClass() == HeadacheEntry.class) {
                    date2 = ((HeadacheEntry)obj2).getStartDateMillis();
                } else {
                    date2 = ((MedicationLog)obj2).getDate();
                }

                // The arguments are swapped so the newest comes first: with times 1000 and 2000,
                // Long.compare(2000, 1000) returns 1, which places the 2000 item ahead.
                return Long.compare(date2, date1);
            }
        });

        // A new adapter is created on each refresh instead of updating the old one's data.
        LogAdapter adapter = new LogAdapter(allLogEntries);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.history));

        this.listView = findViewById(R.id.main_list_view);

        LinearLayout adViewLayout = findViewById(R.id.adView);
        if (!BillingManager.getInstance().isPremium()) {
            adViewLayout.setVisibility(View.VISIBLE);
            BaseAdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_unit_id));
            adViewLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdSize(HeadacheUtils.getScreenInfo(this));
            adView.loadAd(adRequest);
        } else {
            adViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.history_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_add_log:
                HeadacheUtils.showLogTypeDialog(this);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up logs created or edited in the screens opened from
        // this list.
        refreshList();
    }

    /**
     * Adapter over the sorted mixed list from refreshList; the row type is chosen for each
     * position by the item's class.
     */
    class LogAdapter extends BaseAdapter {
        private ArrayList entries;

        LogAdapter(ArrayList entries) {
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int i) {
            return entries.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled, so every listener, text and icon below is set on each bind for
            // both row types.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.list_item_log_entry, null);
            }

            TextView timeText = view.findViewById(R.id.time);
            TextView dayText = view.findViewById(R.id.day_and_date);
            TextView score = view.findViewById(R.id.score);
            ImageView icon = view.findViewById(R.id.icon);

            if (getItem(i).getClass() == HeadacheEntry.class) {
                final HeadacheEntry entry = (HeadacheEntry) getItem(i);
                view.setOnLongClickListener(new EntryLongClickListener(entry));

                // A headache row opens the log editor with the entry object and 'history' as its
                // parent.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(HistoryListActivity.this, CreateLogViewPagerActivity.class);
                        intent.putExtra("entry", entry);
                        intent.putExtra("parent", "history");
                        startActivity(intent);
                    }
                });

                // 12-hour time with an AM/PM marker, as on medication rows, for example "2:05 PM".
                timeText.setText(HeadacheUtils.formatTime(entry.getStartDateMillis()));
                dayText.setText(HeadacheUtils.formatDateMedium(entry.getStartDateMillis()));
                score.setText(entry.getPainIntensity() + "");
                // no icon, also when the row was recycled from a medication entry
                icon.setImageDrawable(null);

                ViewUtils.styleView(view);
            } else {
                final MedicationLog medicationLog = (MedicationLog) getItem(i);
                // For a medication row, the dialog's only item deletes from the medicine entries
                // and refreshes the list, so any tap on it deletes.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        CharSequence[] sequences = new CharSequence[] {"Remove"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(HistoryListActivity.this);
                        builder.setItems(sequences, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HeadacheDatabaseHelper.getInstance(HistoryListActivity.this).deleteMedicineEntry(medicationLog);
                                refreshList();
                            }
                        });
                        builder.create().show();
                        return true;
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The medicine editor receives only the entry's id, not the object.
                        Intent intent = new Intent(HistoryListActivity.this, CreateMedicineEntryActivity.class);
                        intent.putExtra("id", medicationLog.getId());
                        startActivity(intent);
                    }
                });

                timeText.setText(HeadacheUtils.formatTime(medicationLog.getDate()));
                dayText.setText(HeadacheUtils.formatDateMedium(medicationLog.getDate()));
                // The score is cleared so a recycled headache row does not keep its intensity.
                score.setText("");
                icon.setImageDrawable(ContextCompat.getDrawable(HistoryListActivity.this, R.drawable.ic_medicine));
            }
            return view;
        }

        /**
         * Long-press handler for a headache row: it offers the localized remove item and, when
         * that is tapped, calls deleteEntry for the bound entry.
         */
        class EntryLongClickListener implements View.OnLongClickListener {
            final HeadacheEntry entry;

            EntryLongClickListener(HeadacheEntry entry) {
                this.entry = entry;
            }

            @Override
            public boolean onLongClick(View view) {
                CharSequence[] sequences = new CharSequence[] {getString(R.string.remove)};
                AlertDialog.Builder builder = new AlertDialog.Builder(HistoryListActivity.this);
                builder.setItems(sequences, new RemoveDialogListener())
                        .create()
                        .show();
                return true;
            }

            class RemoveDialogListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    deleteEntry(entry);
                }
            }
        }
    }
}
