/*
 * Holds one reminder's stored settings. Every field except enabled is fixed at construction, so
 * switching a reminder on or off changes only that flag. getStartTime formats the hour and minute
 * for display.
 */
package models;

import java.util.Locale;

/**
 * A stored reminder: fires at hour:minute and then every interval millis; a tap on its
 * notification opens targetClassName.
 */
public class Alarm {
    private final int id;
    private final int hour;
    private final int minute;
    private final long interval;
    private final String title;
    private final String description;
    private final String targetClassName;
    private boolean enabled;

    public Alarm(int id, int hour, int minute, long interval, String title, String description,
                 String targetClassName, boolean enabled) {
        this.id = id;
        this.hour = hour;
        this.minute = minute;
        this.interval = interval;
        this.title = title;
        this.description = description;
        this.targetClassName = targetClassName;
        this.enabled = enabled;
    }

    public int getId() { return id; }

    public int getHour() { return hour; }

    public int getMinute() { return minute; }

    public long getInterval() { return interval; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getTargetClassName() { return targetClassName; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * 24-hour "HH:mm", for example "12:00".
     */
    public String getStartTime() {
        // Locale.US keeps ASCII digits whatever the device locale. %02d pads each part to two
        // digits, so hour 9 and minute 5 give "09:05".
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
