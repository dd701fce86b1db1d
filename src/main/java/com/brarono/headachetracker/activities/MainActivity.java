/*
 * Serves as the home screen: on creation it requests a consent status update, records the launch
 * for the rating prompt, logs an analytics event when opened from a notification, schedules
 * reminder alarm 1 if none exists, and wires the home buttons and navigation drawer to other
 * activities. The log button and its label both depend on HeadacheDatabaseHelper.getOngoingLog, so
 * a non-null ongoing entry switches the button from starting a headache log to ending one. Premium
 * status from BillingManager decides whether medication logging opens directly or sends the user
 * to the store, and on each resume whether an upgrade reminder may appear. Rating and feedback
 * prompt outcomes go to Firebase Analytics with the launch count and install days attached.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brarono.headachetracker.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import alarm.AlarmScheduler;
import billing.BillingManager;
import callback.AlarmCallback;
import app.data.CloudSync;
import app.database.HeadacheDatabaseHelper;
import app.headache.HeadacheUtils;
import app.headache.ViewUtils;
import locale.LocaleContextWrapper;
import app.tracker.model.HeadacheEntry;
import prompt.PromptListener;
import rater.AppRater;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Kept as a field because onNavigationItemSelected, which runs outside onCreate, closes the
     * drawer after handling a menu choice.
     */
    private DrawerLayout drawerLayout;
    /**
     * Holds the UMP consent state fetched in onCreate, where requestConsentInfoUpdate is called on
     * it once per creation.
     */
    private ConsentInformation consentInformation;

    /**
     * Dismissal callback for the consent form; the UMP SDK passes null when the form closed or was
     * not needed without error, so only real errors reach the log.
     */
    private static void logFormDismissed(FormError formError) {
        if (formError != null) {
            Log.w("dismissed", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }
    }

    /**
     * Runs as the success callback of requestConsentInfoUpdate, so the SDK decides with current
     * consent status whether a form must be shown; when none is required it shows nothing and
     * reports through logFormDismissed.
     */
    private void showConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, MainActivity::logFormDismissed);
    }

    /**
     * Failure callback of requestConsentInfoUpdate; logging is the only handling, and the rest of
     * the activity carries on unchanged.
     */
    private static void logConsentError(FormError consentError) {
        Log.w("consent", String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
    }

    /**
     * The base context is wrapped before the activity uses it, so layouts and getString calls
     * resolve through whatever locale LocaleContextWrapper.wrap applies.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set up an instance of the ConsentInformation class and request a consent update
        ConsentRequestParameters request = new ConsentRequestParameters.Builder().build();

        this.consentInformation = UserMessagingPlatform.getConsentInformation(this);

        // The update is asynchronous: onCreate continues at once, and any consent form appears
        // later through showConsentForm.
        consentInformation.requestConsentInfoUpdate(
                MainActivity.this,
                request,
                this::showConsentForm,
                MainActivity::logConsentError
        );

        // app rating prompt
        AppRater.getInstance().trackLaunch(this);

        // handle notification clicks/analytics
        int notificationID = getIntent().getIntExtra("notificationClicked", -1);
        // The extra defaults to -1 when absent, as on a normal launcher start, so only intents
        // carrying a notification id of zero or above log the "RAM" event.
        if(notificationID >= 0) {
            // track google analytics
            Bundle bundle = new Bundle();
            bundle.putInt("alarm_id", notificationID);
            // Launch count and install days are sent as strings, while alarm_id stays an int.
            bundle.putString("launch_times", String.valueOf(AppRater.getInstance().getLaunchCount(this)));
            bundle.putString("install_days", String.valueOf(HeadacheUtils.getInstallDays(this)));
            FirebaseAnalytics.getInstance(this).logEvent("RAM", bundle);
        }

        // Create reminder alarm
        if (AlarmScheduler.getInstance().getAlarm(this, 1) == null) {
            AlarmScheduler.getInstance().scheduleAlarm(this, 1, 12, 0, TimeUnit.HOURS.toMillis(24), "Have you tracked your headaches today today?", "Tracking your headaches can be a powerful tool for self-care", MainActivity.class, new AlarmCallback() {
                @Override
                public void onSuccess(Object data) {
                    Log.d("ALRM", "success");
                }

                @Override
                public void onFailure(Object message) {
                    Log.d("ALRM", "failure" + message);
                }
            });
        }

        View createLogButton = findViewById(R.id.create_log_button);
        View createMedicationButton = findViewById(R.id.create_medication);
        View gotoHistoryButton = findViewById(R.id.history_button);
        View analysisBtn = findViewById(R.id.analysis_button);
        View infoBtn = findViewById(R.id.weekly_reports);
        View feedbackBtn = findViewById(R.id.feedback_button);
        View hamburgerBtn = findViewById(R.id.hamburger_menu);
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.navigation);
        // Taps on drawer menu items are routed to this activity's onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        createLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ongoing entry is read again on every tap instead of being cached, so the
                // choice matches the database even if a log was started or ended since the last
                // onResume.
                HeadacheEntry currentHeadache = HeadacheDatabaseHelper.getInstance(MainActivity.this).getOngoingLog();
                if (currentHeadache == null) {
                    Intent intent = new Intent(MainActivity.this, StartHeadacheLogActivity.class);
                    intent.putExtra("parent", "home");
                    startActivity(intent);
                } else {
                    // With an ongoing entry, its id travels as "entryID" so the end screen
                    // receives that entry; both branches tag the launch with "parent" set to
                    // "home".
                    Intent intent = new Intent(MainActivity.this, EndHeadacheLogActivity.class);
                    intent.putExtra("parent", "home");
                    intent.putExtra("entryID", currentHeadache.getId());
                    startActivity(intent);
                }
            }
        });

        createMedicationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Premium users go straight to the medicine options stamped with the current time;
                // others land in StoreActivity with source "create_log_medicine".
                if(BillingManager.getInstance().isPremium()) {
                    HeadacheUtils.showMedicineOptions(MainActivity.this, "home", System.currentTimeMillis());
                } else {
                    Intent intent = new Intent(MainActivity.this, StoreActivity.class);
                    intent.putExtra("source", "create_log_medicine");
                    startActivity(intent);
                }
            }
        });

        gotoHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HistoryCalendarActivity.class));
            }
        });

        analysisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AnalysisActivity.class));
            }
        });

        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WeeklyReportActivity.class));
            }
        });

        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show feedback prompt
                AppRater.getInstance().showFeedbackPrompt(MainActivity.this, 4, "support@feedback.example", new PromptListener() {
                    @Override
                    public void onCancel() {
                        // track google analytics
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "cancel");
                        bundle.putString("launch_times", String.valueOf(AppRater.getInstance().getLaunchCount(MainActivity.this)));
                        bundle.putString("install_days", String.valueOf(HeadacheUtils.getInstallDays(MainActivity.this)));
                        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("RAB", bundle);
                    }

                    @Override
                    public void onNo() {
                        // track google analytics
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "no");
                        bundle.putString("launch_times", String.valueOf(AppRater.getInstance().getLaunchCount(MainActivity.this)));
                        bundle.putString("install_days", String.valueOf(HeadacheUtils.getInstallDays(MainActivity.this)));
                        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("RAB", bundle);
                    }

                    @Override
                    public void onYes() {
                        // track google analytics
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "yes");
                        bundle.putString("launch_times", String.valueOf(AppRater.getInstance().getLaunchCount(MainActivity.this)));
                        bundle.putString("install_days", String.valueOf(HeadacheUtils.getInstallDays(MainActivity.this)));
                        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("RAB", bundle);
                    }
                });
            }
        });

        hamburgerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles the drawer: it closes it when open and opens it when closed,
                // addressing the drawer by its NavigationView.
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(navigationView);
                } else {
                    drawerLayout.openDrawer(navigationView);
                }
            }
        });

        // Five views get the press animation; the medication and weekly-report buttons have click
        // listeners but no animation.
        ViewUtils.addPressAnimation(createLogButton);
        ViewUtils.addPressAnimation(gotoHistoryButton);
        ViewUtils.addPressAnimation(analysisBtn);
        ViewUtils.addPressAnimation(feedbackBtn);
        ViewUtils.addPressAnimation(hamburgerBtn);

        // rating prompt on launch
        AppRater.getInstance().showPromptIfNeeded(MainActivity.this, Long.MAX_VALUE, 3, false, new PromptListener() {
            @Override
            public void onCancel() {
                // track google analytics
                Bundle bundle = new Bundle();
                bundle.putString("action", "cancel");
                bundle.putString("launch_times", String.valueOf(AppRater.getInstance().getLaunchCount(MainActivity.this)));
                bundle.putString("install_days", String.valueOf(HeadacheUtils.getInstallDays(MainActivity.this)));
                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("RTA", bundle);
            }

            @Override
            public void onNo() {
                // track google analytics
                Bundle bundle = new Bundle();
                bundle.putString("action", "no");
                bundle.putString("launch_times", String.valueOf(AppRater.getInstance().getLaunchCount(MainActivity.this)));
                bundle.putString("install_days", String.valueOf(HeadacheUtils.getInstallDays(MainActivity.this)));
                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("RTA", bundle);
            }

            @Override
            public void onYes() {
                // track google analytics
                Bundle bundle = new Bundle();
                bundle.putString("action", "yes");
                bundle.putString("launch_times", String.valueOf(AppRater.getInstance().getLaunchCount(MainActivity.this)));
                bundle.putString("install_days", String.valueOf(HeadacheUtils.getInstallDays(MainActivity.this)));
                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("RTA", bundle);
            }
        });

        // Both calls sit in onCreate rather than onResume, so returning from another activity does
        // not record a new open.
        CloudSync.getInstance().recordFirstOpen(this);
        CloudSync.getInstance().recordLastOpen(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // An unmatched item id starts nothing but still closes the drawer and returns true, which
        // marks the item as selected.
        switch (menuItem.getItemId()) {
            case R.id.nav_information:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            case R.id.nav_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.nav_alarms:
                startActivity(new Intent(this, AlarmActivity.class));
                break;
            case R.id.nav_store:
                Intent intent = new Intent(this, StoreActivity.class);
                intent.putExtra("source", "home");
                startActivity(intent);
                break;
        }
        // Closes the drawer by edge, which relies on the NavigationView sitting at
        // GravityCompat.START, whereas the hamburger button closes it by view.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LIFECYCLE", "ACTIVITY_ON_RESUME");

        // The label is refreshed on every resume, so it flips between start and end text after the
        // user returns from the log screens.
        TextView createLogText = findViewById(R.id.create_log_text);
        HeadacheEntry currentHeadache = HeadacheDatabaseHelper.getInstance(this).getOngoingLog();
        if (currentHeadache != null) {
            createLogText.setText(getResources().getString(R.string.headache_end));
        } else {
            createLogText.setText(getResources().getString(R.string.headache_start));
        }

        BillingManager.getInstance().refreshPurchases();

        // remind non-premium users about premium
        if(!BillingManager.getInstance().isPremium() && HeadacheUtils.shouldPromptUpgrade(this)) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.store_get_premium))
                    .setView(R.layout.view_alert_subscription_reminder)
                    .setPositiveButton(getString(R.string.more_info), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // save time
                            HeadacheUtils.setPremiumReminderTime(MainActivity.this, System.currentTimeMillis());
                            // goto store
                            Intent intent = new Intent(MainActivity.this, StoreActivity.class);
                            // The source value "main_repeating_alert" separates this route into
                            // StoreActivity from the "home" and "create_log_medicine" routes.
                            intent.putExtra("source", "main_repeating_alert");
                            startActivity(intent);

                        }
                    })
                    .setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // save time
                            HeadacheUtils.setPremiumReminderTime(MainActivity.this, System.currentTimeMillis());
                        }
                    })
                    .setCancelable(false)
                    .create();
            dialog.show();
        }
    }
}
