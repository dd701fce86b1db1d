/*
 * Summary shown after a headache log is completed: it reads the entry and the caller's name from
 * the intent, then shows one icon per pain location, the intensity and the pain types. Buttons
 * lead to more information, reminders or analysis, or finish with Done. Each of the three
 * navigation buttons finishes this screen before starting the next one, so this screen leaves the
 * back stack, and Done goes through returnToHome. A dialog suggesting reminders appears when the
 * notification preferences allow it.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.headachetracker.R;
import com.google.android.flexbox.FlexboxLayout;

import app.headache.HeadacheUtils;
import app.tracker.model.HeadacheEntry;
import app.data.NotificationPrefs;

import locale.LocaleContextWrapper;

public class LogCompletionActivity extends AppCompatActivity {
    private String parent;
    private HeadacheEntry logEntry;

    /**
     * When the parent is 'home' in any letter case, this screen is replaced by the calendar; for
     * any other parent, or none, it only closes.
     */
    private void returnToHome() {
        if (parent != null && parent.equalsIgnoreCase("home")) {
            finish();
            startActivity(new Intent(this, HistoryCalendarActivity.class));
        } else {
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_completion);

        parent = getIntent().getStringExtra("parent");
        // The intent must carry a HeadacheEntry under 'logItem'; the code below uses it without a
        // null check.
        logEntry = (HeadacheEntry) getIntent().getSerializableExtra("logItem");

        FlexboxLayout locationsLayout = findViewById(R.id.complete_locations);
        TextView intensity = findViewById(R.id.complete_intensity);
        TextView painTypes = findViewById(R.id.complete_types);
        View moreInfoBtn = findViewById(R.id.more_info_check_in);
        View notificationsBtn = findViewById(R.id.notification_btn);
        View analysisButton = findViewById(R.id.analysis_btn);
        View doneButton = findViewById(R.id.done_btn);

        // Each location id is parsed as an int to choose its icon, so the ids must be numeric;
        // each icon is 200 px high, and its width follows its aspect ratio.
        for (String pain : logEntry.getPainLocationIds()) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    200));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            imageView.setImageDrawable(HeadacheUtils.getHeadacheIcon(this, Integer.parseInt(pain)));
            locationsLayout.addView(imageView);
        }

        intensity.setText(logEntry.getPainIntensity() + "");
        painTypes.setText(logEntry.getPainTypesText());

        moreInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing before starting the next screen keeps Back on that screen from
                // returning here.
                finish();
                startActivity(new Intent(LogCompletionActivity.this, InfoActivity.class));
            }
        });

        notificationsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                startActivity(new Intent(LogCompletionActivity.this, AlarmActivity.class));
            }
        });

        analysisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                startActivity(new Intent(LogCompletionActivity.this, AnalysisActivity.class));
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToHome();
            }
        });

        // The shown flag is saved before the dialog appears, so it counts as shown even if
        // dismissed; Yes acts like the notifications button, and No only closes the dialog.
        if (NotificationPrefs.getInstance().shouldShowNotificationPopup(this)) {
            NotificationPrefs.getInstance().setNotificationPopupShown(this, true);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.notification_reminder)
                    .setMessage(R.string.notification_reminder_detail)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(new Intent(LogCompletionActivity.this, AlarmActivity.class));
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .create()
                    .show();
        }
    }

    @Override
    public void onBackPressed() {}
}
