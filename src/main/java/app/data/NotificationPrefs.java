/*
 * Keeps a flag in the default SharedPreferences that records whether the notification popup has
 * been shown, and combines it with the number of completed logs to decide whether to show the
 * popup.
 */
package app.data;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.database.HeadacheDatabaseHelper;

import com.brarono.headachetracker.R;

public class NotificationPrefs {

    private static final NotificationPrefs instance = new NotificationPrefs();

    private NotificationPrefs() {
        if (instance != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static NotificationPrefs getInstance() {
        return instance;
    }

    /**
     * Defaults to false when the key was never written.
     */
    public boolean isNotificationPopupShown(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean(activity.getString(R.string.key_notification_popup), false);
    }

    public void setNotificationPopupShown(Activity activity, boolean shown) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        // apply writes to disk asynchronously, but SharedPreferences updates its in-memory value
        // at once, so isNotificationPopupShown sees the new value immediately.
        editor.putBoolean(activity.getString(R.string.key_notification_popup), shown).apply();
    }

    /**
     * True only while the popup has not been shown and at least 6 completed logs exist; each call loads all
     * completed logs to count them.
     */
    public boolean shouldShowNotificationPopup(Activity activity) {
        return !isNotificationPopupShown(activity) && HeadacheDatabaseHelper.getInstance(activity).getCompletedLogs().size() > 5;
    }
}
