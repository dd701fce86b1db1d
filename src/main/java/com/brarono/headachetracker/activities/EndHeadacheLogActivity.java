package com.brarono.headachetracker.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.database.HeadacheDatabaseHelper;
import app.tracker.model.HeadacheEntry;
import locale.LocaleContextWrapper;

/**
 * Ends the active headache named by "entryID": its end becomes now and the log form opens on it.
 * The stored row stays active until the form saves it.
 */
public class EndHeadacheLogActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeadacheEntry entry = HeadacheDatabaseHelper.getInstance(this).getLogById(getIntent().getStringExtra("entryID"));
        if (entry != null) {
            entry.setEndDateMillis(System.currentTimeMillis());
            // An unset location is stored as "" and reads back as the set {""}.
            entry.getPainLocationIds().remove("");
            Intent intent = new Intent(this, CreateLogViewPagerActivity.class);
            intent.putExtra("entry", entry);
            intent.putExtra("parent", getIntent().getStringExtra("parent"));
            startActivity(intent);
        }
        finish();
    }
}
