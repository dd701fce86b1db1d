package app.error;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Wraps a throwable together with a flag telling whether it has already been handled.
 * The flag can be set only once, see {@link #markHandled()}.
 */
public class HandledException {

    /**
     * The updater gives an atomic compare-and-set on the volatile int. The name string must match
     * the field _handled.
     */
    private static final AtomicIntegerFieldUpdater handledUpdater =
            AtomicIntegerFieldUpdater.newUpdater(HandledException.class, "_handled");

    public final Throwable exception;

    private volatile int _handled;

    public HandledException(Throwable throwable, boolean handled) {
        exception = throwable;
        _handled = handled ? 1 : 0;
    }

    public final boolean isHandled() {
        return handledUpdater.get(this) != 0;
    }

    /**
     * Only the first caller gets true. Later calls, or any call on an instance built with handled
     * set to true, return false and change nothing.
     */
    public final boolean markHandled() {
        return handledUpdater.compareAndSet(this, 0, 1);
    }

    @Override
    public String toString() {
        return DebugStrings.getClassSimpleName(this) + "[" + exception + ']';
    }
}
