/*
 * Fills and saves a MedicationLog: the medicine type from a spinner of stored types, the dosage,
 * the notes, and a date and time kept in one Calendar. onCreate first picks the entry: the stored
 * one by id, or else a fresh one, filled from a passed copy if there is one. It then fills the
 * widgets from that entry. The pickers change only the Calendar and refresh its labels. The save
 * button copies every widget and the Calendar back into the entry and stores it.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.headachetracker.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.database.HeadacheDatabaseHelper;
import app.headache.HeadacheUtils;
import app.tracker.model.MedicationLog;
import app.tracker.model.TriggerItem;
import locale.LocaleContextWrapper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Logs a medication: a new entry, a copy of "entryCopy" (new id), or the entry named by "id"
 * (same id, so saving replaces it). New entries and copies take their date from "date".
 */
public class CreateMedicineEntryActivity extends AppCompatActivity {

    /**
     * Date and time of the entry, shared by both pickers, the two labels and the save button.
     */
    private final Calendar calendar = Calendar.getInstance();
    private TextView dateView;
    private TextView timeView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    private void updateLabels() {
        dateView.setText(HeadacheUtils.formatDateMedium(calendar.getTimeInMillis()));
        timeView.setText(HeadacheUtils.formatTime(calendar.getTimeInMillis()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_medicine_entry);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.medicine_entry_title);

        final Spinner typeSpinner = findViewById(R.id.medicine_entry_type);
        final EditText dosageText = findViewById(R.id.medicine_entry_dosage);
        final EditText notesText = findViewById(R.id.medicine_entry_notes);
        dateView = findViewById(R.id.medicine_entry_date);
        timeView = findViewById(R.id.medicine_entry_time);

        final HeadacheDatabaseHelper helper = HeadacheDatabaseHelper.getInstance(this);
        String id = getIntent().getStringExtra("id");
        // An id with no stored entry is treated like no id, so a new entry is made.
        MedicationLog found = id == null ? null : helper.findMedicineEntryById(id);
        MedicationLog copy = (MedicationLog) getIntent().getSerializableExtra("entryCopy");
        final MedicationLog entry = found != null ? found : new MedicationLog();
        if (found != null) {
            // An edited entry keeps its stored time; the date extra applies only to new entries
            // and copies, and defaults to now when absent.
            calendar.setTimeInMillis(found.getDate());
        } else {
            calendar.setTimeInMillis(getIntent().getLongExtra("date", System.currentTimeMillis()));
            // A copy supplies type, dosage and notes but not the date, and it is ignored whenever
            // an entry was found by id.
            if (copy != null) {
                entry.setMedicationId(copy.getMedicationId());
                entry.setDosage(copy.getDosage());
                entry.setNotes(copy.getNotes());
            }
        }

        final ArrayList<TriggerItem> types = helper.getAllMedicineTypes();
        ArrayList<String> names = new ArrayList<>();
        for (TriggerItem type : types) {
            names.add(type.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        // The spinner lists types in the order getAllMedicineTypes returns them, so position i
        // maps back to types.get(i). With no matching type, the spinner keeps its first item.
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).getId().equals(entry.getMedicationId())) {
                typeSpinner.setSelection(i);
            }
        }
        dosageText.setText(entry.getDosage());
        notesText.setText(entry.getNotes());
        updateLabels();

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                        // Sets only year, month and day, so the chosen time of day is kept.
                        calendar.set(year, month, day);
                        updateLabels();
                    }
                }, calendar).show(getSupportFragmentManager(), "date");
            }
        });
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The false argument opens a 12-hour picker; the Calendar's seconds stay as they
                // were.
                TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        updateLabels();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
                        .show(getSupportFragmentManager(), "time");
            }
        });

        findViewById(R.id.medicine_entry_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = typeSpinner.getSelectedItemPosition();
                // INVALID_POSITION occurs when no medicine types exist, so there is nothing to
                // pick.
                if (position == AdapterView.INVALID_POSITION) {
                    Toast.makeText(CreateMedicineEntryActivity.this, R.string.medicine_entry_no_type, Toast.LENGTH_LONG).show();
                    return;
                }
                // Every field is read from the widgets at save time, so edits in the form override
                // copied or stored values.
                entry.setMedicationId(types.get(position).getId());
                entry.setDosage(dosageText.getText().toString());
                entry.setNotes(notesText.getText().toString());
                entry.setDate(calendar.getTimeInMillis());
                // insertMedicineEntry replaces a row with the same id.
                helper.insertMedicineEntry(entry);
                finish();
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
