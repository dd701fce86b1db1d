/*
 * Shows the device name, app version and OS version in one text view, and a tap on that text calls
 * TestDataGenerator to create test data with this activity as context; the up arrow closes the
 * screen.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.headachetracker.R;

import app.data.TestDataGenerator;
import app.headache.HeadacheUtils;

import locale.LocaleContextWrapper;

public class InfoActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.information));

        TextView tv = findViewById(R.id.app_version_tv);
        // Html.fromHtml renders the b and br tags as three lines, each with a bold label.
        tv.setText(Html.fromHtml(    "<b>Device:</b> " + HeadacheUtils.getDeviceName() + "<br>" +
                "<b>App version:</b> " + HeadacheUtils.getAppVersion(this) + "<br>" +
                "<b>OS version:</b> " + Build.VERSION.RELEASE));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap calls createTestData again, with no confirmation step.
                TestDataGenerator.getInstance().createTestData(InfoActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow just closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
