/*
 * Lists the stored medicine types in alphabetical order and opens CreateMedicineTypeActivity
 * either without an id, from the action-bar add item, or with a type's id, from a tapped row. The
 * list is loaded not in onCreate but in onResume through refreshMedicationList, so it is rebuilt
 * from HeadacheDatabaseHelper each time the user returns from creating or editing a type. The
 * inner adapter is created on the first refresh and afterwards only has its backing list replaced.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.database.HeadacheDatabaseHelper;
import locale.LocaleContextWrapper;
import app.tracker.model.TriggerItem;

import com.brarono.headachetracker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MedicationListActivity extends AppCompatActivity {

    /**
     * Null until the first refreshMedicationList; that null check picks between creating the
     * adapter and updating it.
     */
    private MedicationAdapter adapter;
    /**
     * Set in onCreate; refreshMedicationList uses it, which works because onResume always follows
     * onCreate.
     */
    private ListView medicationList;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    public void refreshMedicationList() {
        // load medications
        ArrayList<TriggerItem> medications = HeadacheDatabaseHelper.getInstance(this).getAllMedicineTypes();
        TextView medicineLabel = findViewById(R.id.placeholder_label);
        // The placeholder shows only for an empty result: 0 types makes it VISIBLE, 3 types makes
        // it GONE.
        if (medications.size() > 0) {
            medicineLabel.setVisibility(View.GONE);
        } else {
            medicineLabel.setVisibility(View.VISIBLE);
        }

        // sort medications
        Collections.sort(medications, new Comparator<TriggerItem>() {
            public int compare(TriggerItem b1, TriggerItem b2) {
                return b1.getName().compareToIgnoreCase(b2.getName());
            }
        });

        // The first call installs the adapter; later calls swap the list inside it, so the
        // ListView keeps the same adapter.
        if (adapter == null) {
            adapter = new MedicationAdapter(medications);
            medicationList.setAdapter(adapter);
        } else {
            adapter.updateMedications(medications);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediciation_listing);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        medicationList = findViewById(R.id.medication_list);

        // A literal title, so it doesn't follow the locale applied in attachBaseContext.
        setTitle("My medication types");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.medication_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add_log:
                // Opens the editor without an "id" extra, while row taps pass one.
                Intent intent = new Intent(this, CreateMedicineTypeActivity.class);
                startActivity(intent);
                return true;
            case android.R.id.home:
                // Handles the Up arrow enabled in onCreate by finishing this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshMedicationList();
    }

    private class MedicationAdapter extends BaseAdapter {

        /**
         * Raw list; getItem casts each element to TriggerItem, which holds because
         * refreshMedicationList passes only TriggerItem lists.
         */
        private ArrayList medications;

        MedicationAdapter(ArrayList medications) {
            this.medications = medications;
        }

        @Override
        public int getCount() {
            return medications.size();
        }

        @Override
        public TriggerItem getItem(int position) {
            return (TriggerItem) medications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; editing uses item.getId() from the row's click listener
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when the ListView offers no recycled view to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_medication_type, parent, false);
            }

            TextView medicationName = convertView.findViewById(R.id.medication_name);
            TextView medicationDescription = convertView.findViewById(R.id.medication_description);

            // show medication info
            final TriggerItem item = getItem(position);
            medicationName.setText(item.getName());
            // The description shows only when non-null and non-empty; otherwise it is set GONE,
            // which also hides text left over in a recycled row.
            if(item.getDescription() != null && !item.getDescription().isEmpty()) {
                medicationDescription.setVisibility(View.VISIBLE);
                medicationDescription.setText(item.getDescription());
            } else {
                medicationDescription.setVisibility(View.GONE);
            }

            // set up interactions to edit this item
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MedicationListActivity.this, CreateMedicineTypeActivity.class);
                    intent.putExtra("id", item.getId());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        void updateMedications(ArrayList updated_medications) {
            // Keeps the given list itself; notifyDataSetChanged makes the ListView query getCount
            // and getView again.
            medications = updated_medications;
            notifyDataSetChanged();
        }
    }
}
