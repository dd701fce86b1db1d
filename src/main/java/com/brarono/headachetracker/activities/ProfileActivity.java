/*
 * Shows and edits the user's gender, birthday and conditions, each stored through HeadacheUtils
 * and mirrored to CloudSync. On creation the stored gender and birthday are uploaded before any
 * edit, and each later gender or birthday change is saved locally first, then displayed, then
 * uploaded with a null callback. Conditions are edited through a TagEditor seeded from
 * HeadacheData.secondaryCauses and the saved conditions, whose change listener saves and uploads
 * the new set. onResume hides the progress bar and shows the content through showOnlyView.
 */
package com.brarono.headachetracker.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.data.CloudSync;
import app.headache.HeadacheData;
import app.headache.HeadacheUtils;
import app.headache.TagEditor;
import locale.LocaleContextWrapper;

import com.brarono.headachetracker.R;
import com.google.android.flexbox.FlexboxLayout;

import java.util.Calendar;
import java.util.Set;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Both views are set in onCreate before onResume switches between them through showOnlyView.
     */
    private ProgressBar progressBar;
    private View contentView;

    /**
     * Hides both views first and then shows the argument, so passing contentView leaves the
     * content visible and the progress bar gone.
     */
    private void showOnlyView(View viewToShow) {
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewToShow.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.profile);

        String gender = HeadacheUtils.getGender(this);
        String birthday = HeadacheUtils.getBirthday(this);
        // The current values are uploaded on every creation, even when unchanged, with no
        // completion callback.
        CloudSync.getInstance().uploadGender(this, gender, null);
        CloudSync.getInstance().saveBirthDate(this, birthday, null);

        contentView = findViewById(R.id.content_view);
        progressBar = findViewById(R.id.progress);
        TextView genderView = findViewById(R.id.my_gender);
        TextView birthdayView = findViewById(R.id.my_birthday);
        ImageButton editGender = findViewById(R.id.edit_gender_btn);
        ImageButton editBirthday = findViewById(R.id.edit_bday_btn);
        FlexboxLayout conditionLayout = findViewById(R.id.condition_container);

        genderView.setText(HeadacheUtils.getGender(this));
        birthdayView.setText(HeadacheUtils.getBirthday(this));

        // tags
        new TagEditor(this, conditionLayout, HeadacheData.secondaryCauses, HeadacheUtils.getConditions(this), new TagEditor.ChangeListener() {
            @Override
            public void onTagsChanged(Set newValue) {
                // The new set is saved before uploadConditions runs, and uploadConditions is given
                // no value of its own.
                HeadacheUtils.setConditions(ProfileActivity.this, newValue);
                CloudSync.getInstance().uploadConditions(ProfileActivity.this, null);
            }
        });

        editGender.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String[] options = {"male", "female"};
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The options are fixed, so which is 0 or 1; tapping the second row stores
                        // "female".
                        String newGender = options[which];
                        HeadacheUtils.setGender(ProfileActivity.this, newGender);
                        genderView.setText(newGender);
                        CloudSync.getInstance().uploadGender(ProfileActivity.this, newGender, null);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        editBirthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int year;
                int month;
                int day;
                String currentBirthday = HeadacheUtils.getBirthday(ProfileActivity.this);
                if (!currentBirthday.isEmpty()) {
                    // stored as year/month/day with a 1-based month
                    String[] dateSplit = currentBirthday.split("/");
                    year = Integer.parseInt(dateSplit[0]);
                    month = Integer.parseInt(dateSplit[1]) - 1;
                    day = Integer.parseInt(dateSplit[2]);
                } else {
                    // With no stored birthday the picker opens on today's date.
                    Calendar calendar = Calendar.getInstance();
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
                new DatePickerDialog(ProfileActivity.this, android.R.style.Theme_Holo_Dialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The inverse of the parsing above: picking 15 March 1990 delivers month 2
                        // and stores "1990/3/15", without zero padding, so the same split works
                        // next time.
                        String newBirthday = year + "/" + (month + 1) + "/" + day;
                        HeadacheUtils.setBirthday(ProfileActivity.this, newBirthday);
                        birthdayView.setText(newBirthday);
                        CloudSync.getInstance().saveBirthDate(ProfileActivity.this, newBirthday, null);
                    }
                }, year, month, day).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Also runs right after onCreate, so each time the screen comes to the front the content
        // is shown and the progress bar hidden.
        showOnlyView(contentView);
    }
}
