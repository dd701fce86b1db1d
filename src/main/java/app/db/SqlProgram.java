/*
 * Declares the 1-based positional bind targets for null, double, long, blob and string values that
 * SqlQuery.bindArgs writes into.
 */
package app.db;

import java.io.Closeable;

public interface SqlProgram extends Closeable {
    void bindNull(int index);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindBlob(int index, byte[] value);

    void bindString(int index, String value);
}
