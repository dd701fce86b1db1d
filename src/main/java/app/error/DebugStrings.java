/*
 * Gives the simple name of an object's runtime class for debug text; a null argument throws
 * NullPointerException.
 */
package app.error;

public final class DebugStrings {
    public static String getClassSimpleName(Object obj) {
        return obj.getClass().getSimpleName();
    }
}
