package alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import models.Alarm;

/**
 * AlarmManager forgets its alarms on reboot: schedules every enabled stored alarm again.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        for (Alarm alarm : AlarmScheduler.getInstance().getAlarms(context)) {
            if (alarm.isEnabled()) {
                AlarmScheduler.getInstance().enableAlarm(context, alarm.getId());
            }
        }
    }
}
