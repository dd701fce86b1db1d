/*
 * Settings menu whose five rows all use this activity as click listener. onClick routes by view id
 * to three screens, to CSV export, or to a file pick for import. The pick's result comes back in
 * onActivityResult under IMPORT_REQUEST and is passed to importCsv there.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.headachetracker.R;

import app.headache.HeadacheUtils;
import locale.LocaleContextWrapper;

/**
 * Rows that open the profile, the medication types, the history list, CSV export and CSV import.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that ties the import dialog's result back to onActivityResult.
     */
    private static final int IMPORT_REQUEST = 201;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.settings_title);

        findViewById(R.id.settings_profile).setOnClickListener(this);
        findViewById(R.id.settings_medication_types).setOnClickListener(this);
        findViewById(R.id.settings_history).setOnClickListener(this);
        findViewById(R.id.settings_export).setOnClickListener(this);
        findViewById(R.id.settings_import).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A view id not listed here does nothing.
        switch (view.getId()) {
            case R.id.settings_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.settings_medication_types:
                startActivity(new Intent(this, MedicationListActivity.class));
                break;
            case R.id.settings_history:
                startActivity(new Intent(this, HistoryListActivity.class));
                break;
            case R.id.settings_export:
                HeadacheUtils.exportWithPermission(this);
                break;
            case R.id.settings_import:
                // The picked file comes back in onActivityResult.
                HeadacheUtils.showImportDialog(this, IMPORT_REQUEST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing intent or an intent without a URI is ignored; otherwise the
        // chosen file's URI goes to importCsv.
        if (requestCode == IMPORT_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            HeadacheUtils.importCsv(this, data.getData());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes, returning to the screen that opened settings.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
