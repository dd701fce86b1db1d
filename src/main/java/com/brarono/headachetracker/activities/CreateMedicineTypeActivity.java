/*
 * Edits a medicine type. It loads the item by the id extra or starts a new one, then shows its
 * name and description. On save it writes both back, stores the item locally and passes the name
 * to CloudSync.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.data.CloudSync;
import app.database.HeadacheDatabaseHelper;
import app.tracker.model.TriggerItem;
import locale.LocaleContextWrapper;

import com.brarono.headachetracker.R;

/**
 * Creates a medicine type (a TriggerItem), or edits the one named by "id".
 */
public class CreateMedicineTypeActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_medicine_type);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.medicine_type_title);

        final EditText nameText = findViewById(R.id.medicine_type_name);
        final EditText descriptionText = findViewById(R.id.medicine_type_description);
        String id = getIntent().getStringExtra("id");
        // An id that matches no stored type falls back to a new item, so saving then adds a type
        // rather than editing one.
        TriggerItem found = id == null ? null : HeadacheDatabaseHelper.getInstance(this).findMedicineTypeById(id);
        final TriggerItem item = found != null ? found : new TriggerItem();
        nameText.setText(item.getName());
        descriptionText.setText(item.getDescription());

        findViewById(R.id.medicine_type_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameText.getText().toString().trim();
                // Only the trimmed name is checked, and it is stored trimmed; the description is
                // kept as typed.
                if (name.isEmpty()) {
                    nameText.setError(getString(R.string.create_name_required));
                    return;
                }
                item.setName(name);
                item.setDescription(descriptionText.getText().toString());
                // Same id on edit, so the stored row is replaced.
                HeadacheDatabaseHelper.getInstance(CreateMedicineTypeActivity.this).insertMedicineType(item);
                // CloudSync gets only the trimmed name, not the description, and the screen
                // finishes right after this call.
                CloudSync.getInstance().saveMedication(CreateMedicineTypeActivity.this, name, null);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen and drops unsaved changes.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
