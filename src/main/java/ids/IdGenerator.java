package ids;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes UUID-shaped ids: the time in millis and a per-process counter in the high half (so ids of
 * one millisecond still differ and sort by time), random bits in the low half.
 */
public class IdGenerator {
    private static final IdGenerator instance = new IdGenerator();
    private final AtomicInteger counter = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    public static IdGenerator instance() {
        return instance;
    }

    public UUID create(long timeMillis) {
        return new UUID((timeMillis << 16) | (counter.getAndIncrement() & 0xFFFF), random.nextLong());
    }
}
