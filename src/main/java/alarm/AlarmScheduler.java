/*
 * Stores reminders as one JSON array string in a private SharedPreferences file and keeps
 * AlarmManager in step with it. Each public change reads the whole list, edits it, writes it back
 * and then schedules or cancels the matching broadcast. No list is kept in memory between calls,
 * so the preferences file is the only shared state. An alarm's broadcast is identified by its id
 * as request code, so scheduling again replaces it and cancel(id) finds it without the rest of the
 * alarm.
 */
package alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

import callback.AlarmCallback;
import models.Alarm;

/**
 * Keeps the reminders as a JSON array in their own SharedPreferences file and schedules each
 * enabled one with AlarmManager; AlarmReceiver gets the broadcast with the alarm id.
 */
public class AlarmScheduler {
    static final String EXTRA_ALARM_ID = "alarmId";
    private static final String PREFS = "alarms";
    private static final String KEY_ALARMS = "alarms";
    private static final AlarmScheduler instance = new AlarmScheduler();

    public static AlarmScheduler getInstance() {
        return instance;
    }

    /**
     * Stores the alarm (replacing one with the same id) enabled, and schedules it at the next
     * hour:minute, repeating every intervalMillis. Notification taps open target.
     */
    public void scheduleAlarm(Activity activity, int id, int hour, int minute, long intervalMillis, String title,
                              String description, Class<? extends Activity> target, AlarmCallback callback) {
        // Rejected here because the interval goes straight to setRepeating; the callback gets the
        // reason, and nothing is stored or scheduled.
        if (intervalMillis <= 0) {
            callback.onFailure("interval must be positive: " + intervalMillis);
            return;
        }
        Alarm alarm = new Alarm(id, hour, minute, intervalMillis, title, description, target.getName(), true);
        ArrayList<Alarm> alarms = getAlarms(activity);
        // find gives null for a new id, and removing null from a list that holds no nulls changes
        // nothing; a replaced alarm moves to the end of the list.
        alarms.remove(find(alarms, id));
        alarms.add(alarm);
        // Saved before scheduling, so the receiver can find the alarm by id when the broadcast
        // arrives.
        save(activity, alarms);
        schedule(activity, alarm);
        callback.onSuccess(alarm);
    }

    /**
     * Null when no alarm has this id.
     */
    public Alarm getAlarm(Context context, int id) {
        return find(getAlarms(context), id);
    }

    public ArrayList<Alarm> getAlarms(Context context) {
        ArrayList<Alarm> alarms = new ArrayList<>();
        try {
            // A missing key reads as an empty array and so an empty list. A missing title or
            // description reads as an empty string, while any other missing or mistyped field
            // fails the whole read.
            JSONArray array = new JSONArray(prefs(context).getString(KEY_ALARMS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                alarms.add(new Alarm(o.getInt("id"), o.getInt("hour"), o.getInt("minute"), o.getLong("interval"),
                        o.optString("title"), o.optString("description"), o.getString("target"),
                        o.getBoolean("enabled")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("stored alarms unreadable", e);
        }
        return alarms;
    }

    public void enableAlarm(Context context, int id) {
        setEnabled(context, id, true);
    }

    public void disableAlarm(Context context, int id) {
        setEnabled(context, id, false);
    }

    public void removeAlarm(Context context, int id) {
        ArrayList<Alarm> alarms = getAlarms(context);
        alarms.remove(find(alarms, id));
        save(context, alarms);
        cancel(context, id);
    }

    /**
     * One more than the highest stored id; id 1 stays reserved for the default reminder.
     */
    public int nextAlarmId(Context context) {
        // Starting at 1 makes the smallest result 2: no alarms gives 2, and ids 1 and 5 give 6.
        int max = 1;
        for (Alarm alarm : getAlarms(context)) {
            max = Math.max(max, alarm.getId());
        }
        return max + 1;
    }

    private void setEnabled(Context context, int id, boolean enabled) {
        ArrayList<Alarm> alarms = getAlarms(context);
        Alarm alarm = find(alarms, id);
        // An unknown id is ignored without error; nothing is saved, scheduled or cancelled.
        if (alarm == null) {
            return;
        }
        alarm.setEnabled(enabled);
        save(context, alarms);
        if (enabled) {
            schedule(context, alarm);
        } else {
            cancel(context, id);
        }
    }

    private static Alarm find(ArrayList<Alarm> alarms, int id) {
        for (Alarm alarm : alarms) {
            if (alarm.getId() == id) {
                return alarm;
            }
        }
        return null;
    }

    private static void save(Context context, ArrayList<Alarm> alarms) {
        JSONArray array = new JSONArray();
        try {
            for (Alarm a : alarms) {
                array.put(new JSONObject().put("id", a.getId()).put("hour", a.getHour()).put("minute", a.getMinute())
                        .put("interval", a.getInterval()).put("title", a.getTitle())
                        .put("description", a.getDescription()).put("target", a.getTargetClassName())
                        .put("enabled", a.isEnabled()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the next getAlarms already sees this list.
        prefs(context).edit().putString(KEY_ALARMS, array.toString()).apply();
    }

    private static void schedule(Context context, Alarm alarm) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        next.set(Calendar.MINUTE, alarm.getMinute());
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // At 14:30, an alarm for 09:00 moves to 09:00 tomorrow and one for 15:00 stays today; a
        // time equal to now also moves a day ahead.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), alarm.getInterval(),
                broadcast(context, alarm.getId()));
    }

    private static void cancel(Context context, int id) {
        alarmManager(context).cancel(broadcast(context, id));
    }

    /**
     * PendingIntents match on request code and intent but not on extras, so using the id as
     * request code keeps one broadcast per alarm; FLAG_UPDATE_CURRENT refreshes the extra on an
     * existing one.
     */
    private static PendingIntent broadcast(Context context, int id) {
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra(EXTRA_ALARM_ID, id);
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
