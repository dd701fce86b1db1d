/*
 * Declares a generic pair of notifications for an item being added to or removed from a selection.
 */
package app.headache;

public interface Callback<T> {
    void onAdded(T selected);
    void onRemoved(T selected);
}
