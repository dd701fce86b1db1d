/*
 * Converts a possibly null Integer to an int, mapping null to 0.
 */
package app.headache;

public abstract class IntUtils {
    public static int orZero(Integer n) {
        return n != null ? n : 0;
    }
}
