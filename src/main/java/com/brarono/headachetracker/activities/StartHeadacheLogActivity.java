package com.brarono.headachetracker.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.database.HeadacheDatabaseHelper;
import app.tracker.model.HeadacheEntry;
import locale.LocaleContextWrapper;

/**
 * Stores a headache that starts now and has no end yet (end date 0, which getOngoingLog finds),
 * then closes at once. The home button then offers to end it.
 */
public class StartHeadacheLogActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeadacheEntry entry = new HeadacheEntry();
        entry.setStartDate(System.currentTimeMillis());
        entry.setEndDateMillis(0);
        HeadacheDatabaseHelper.getInstance(this).insertLog(entry);
        finish();
    }
}
