package callback;

/**
 * Result of AlarmScheduler.scheduleAlarm: the stored Alarm on success, the reason on failure.
 */
public interface AlarmCallback {
    void onSuccess(Object data);

    void onFailure(Object message);
}
