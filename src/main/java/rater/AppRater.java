/*
 * Keeps all its state in one private SharedPreferences file. trackLaunch increments the launch
 * count and records the first launch time once. showPromptIfNeeded compares those values, less any
 * postponement marks, with the caller's thresholds before it builds the dialog. The never_again
 * flag, set by either Yes or No, ends every later check at once. showFeedbackPrompt stores nothing
 * and only relays the answer to the listener. The launch rule depends on trackLaunch being called
 * on each launch.
 */
package rater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

import prompt.PromptListener;

/**
 * Counts launches and asks for a store rating once the launch or day threshold is met. Yes opens
 * the store page and no stops the prompt for good; later (or back) postpones it: launches and
 * days are then counted again from that moment.
 */
public class AppRater {
    private static final String PREFS = "app_rater";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_POSTPONED_LAUNCHES = "postponed_launches";
    private static final String KEY_POSTPONED_TIME = "postponed_time";
    private static final String KEY_NEVER = "never_again";
    private static final AppRater instance = new AppRater();

    public static AppRater getInstance() {
        return instance;
    }

    public void trackLaunch(Activity activity) {
        SharedPreferences prefs = prefs(activity);
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // getLaunchCount right after sees the new count.
        SharedPreferences.Editor editor = prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1);
        // first_launch is written only when absent, so later launches do not move the day
        // baseline.
        if (!prefs.contains(KEY_FIRST_LAUNCH)) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.apply();
    }

    public int getLaunchCount(Context context) {
        return prefs(context).getInt(KEY_LAUNCHES, 0);
    }

    /**
     * Shows the rating dialog when launchesUntilPrompt launches or daysUntilPrompt days have passed
     * since the first launch (or the last postponement); with requireBoth, only when both have.
     * Long.MAX_VALUE days never counts, so (Long.MAX_VALUE, 3, false) asks after three launches.
     */
    public void showPromptIfNeeded(final Activity activity, long daysUntilPrompt, int launchesUntilPrompt,
                                   boolean requireBoth, final PromptListener listener) {
        final SharedPreferences prefs = prefs(activity);
        if (prefs.getBoolean(KEY_NEVER, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        // The baseline falls back from the postponement time to the first launch and then to now.
        // With neither stored, zero days have passed, so a positive day threshold cannot be met on
        // this call.
        long since = prefs.getLong(KEY_POSTPONED_TIME, prefs.getLong(KEY_FIRST_LAUNCH, now));
        // Launches are counted since the last postponement. Example: with 7 launches and a
        // postponement recorded at 4, three count toward the threshold.
        boolean launchesMet = getLaunchCount(activity) - prefs.getInt(KEY_POSTPONED_LAUNCHES, 0) >= launchesUntilPrompt;
        // toDays truncates, so 47 hours count as 1 day.
        boolean daysMet = TimeUnit.MILLISECONDS.toDays(now - since) >= daysUntilPrompt;
        // Returns unless the combined condition holds: both rules with requireBoth, either rule
        // otherwise.
        if (requireBoth ? !(launchesMet && daysMet) : !(launchesMet || daysMet)) {
            return;
        }
        // Shared by the Later button and by cancelling the dialog. Both reset the counting
        // baseline to the current launch count and time, so the thresholds start over from here.
        final DialogInterface.OnClickListener later = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putInt(KEY_POSTPONED_LAUNCHES, getLaunchCount(activity))
                        .putLong(KEY_POSTPONED_TIME, System.currentTimeMillis()).apply();
                listener.onCancel();
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, would you take a moment to rate it?")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes and No both set never_again. Only Later or cancelling leaves the
                        // prompt able to appear again.
                        prefs.edit().putBoolean(KEY_NEVER, true).apply();
                        openStorePage(activity);
                        listener.onYes();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_NEVER, true).apply();
                        listener.onNo();
                    }
                })
                .setNeutralButton("Later", later)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        later.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    }
                })
                .show();
    }

    /**
     * Asks for feedback by e-mail; yes opens a mail to email. dialogTheme is one of the
     * AlertDialog.THEME_* constants (4 = THEME_DEVICE_DEFAULT_DARK). Every answer reaches listener.
     */
    public void showFeedbackPrompt(final Activity activity, int dialogTheme, final String email,
                                   final PromptListener listener) {
        // dialogTheme is passed to the builder's theme constructor. The dialog texts are fixed
        // English strings.
        new AlertDialog.Builder(activity, dialogTheme)
                .setTitle("Feedback")
                .setMessage("Would you like to tell us what to improve?")
                .setPositiveButton("Send feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_SENDTO with a mailto URI is answered by mail apps, with the
                        // address taken from email.
                        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
                        listener.onYes();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or an outside tap reaches the listener as a cancel. Nothing is
                        // stored either way.
                        listener.onCancel();
                    }
                })
                .show();
    }

    private static void openStorePage(Activity activity) {
        // Tries the store app's market scheme first. If no activity resolves it, the same intent
        // is pointed at the web page so a browser can open it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }

    private static SharedPreferences prefs(Context context) {
        // Every method reads this file afresh instead of caching values, so it always sees the
        // latest counters and flags.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
