/*
 * Shows a single name field, stores a new trigger type from it and hands the name back to the
 * calling activity as the "trigger" result extra.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.database.HeadacheDatabaseHelper;
import app.tracker.model.SymptomItem;
import locale.LocaleContextWrapper;

import com.brarono.headachetracker.R;

/**
 * Creates a trigger type (stored as a SymptomItem) and returns its name as "trigger".
 */
public class CreateTriggerTypeActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_trigger_type);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.trigger_type_title);

        final EditText nameText = findViewById(R.id.trigger_type_name);
        findViewById(R.id.trigger_type_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameText.getText().toString().trim();
                // An empty trimmed name shows an error and keeps the screen open; nothing is
                // stored or returned.
                if (name.isEmpty()) {
                    nameText.setError(getString(R.string.create_name_required));
                    return;
                }
                // Every save builds a fresh item, and only its name is set.
                SymptomItem item = new SymptomItem();
                item.setName(name);
                HeadacheDatabaseHelper.getInstance(CreateTriggerTypeActivity.this).insertTriggerType(item);
                // The caller reads the same trimmed name that was stored, under the "trigger" key
                // with RESULT_OK.
                setResult(RESULT_OK, new Intent().putExtra("trigger", name));
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving by the up arrow sets no result, so the caller gets RESULT_CANCELED and no extra.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
