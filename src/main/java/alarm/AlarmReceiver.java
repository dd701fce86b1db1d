/*
 * Handles the reminder broadcast that AlarmScheduler sets up. It looks the alarm up by its id
 * extra and stops when the alarm is missing or disabled; otherwise it posts a notification whose
 * tap opens the alarm's stored target activity. The alarm id serves as both notification id and
 * PendingIntent request code, so each alarm keeps a single notification and a single tap intent.
 */
package alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import models.Alarm;

/**
 * Posts the reminder of an enabled alarm; tapping it opens the alarm's target activity with int
 * extra "notificationClicked" = the alarm id.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which goes through the same lookup; the stored enabled flag is
        // checked here as well as by cancelling on disable.
        int id = intent.getIntExtra(AlarmScheduler.EXTRA_ALARM_ID, -1);
        Alarm alarm = AlarmScheduler.getInstance().getAlarm(context, id);
        if (alarm == null || !alarm.isEnabled()) {
            return;
        }
        // Notification channels exist only from Android O, and creating an existing channel again
        // is allowed, so this runs on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent().setClassName(context, alarm.getTargetClassName())
                .putExtra("notificationClicked", id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A later firing of the same alarm replaces its earlier notification because both use the
        // alarm id; auto-cancel removes it once tapped.
        NotificationManagerCompat.from(context).notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(alarm.getTitle())
                .setContentText(alarm.getDescription())
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
