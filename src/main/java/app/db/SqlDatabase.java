/*
 * Declares the database contract callers work against: plain, bound and cancellable queries
 * returning cursors, transaction bracketing, statement compilation and SQL execution with argument
 * arrays. Closing goes through Closeable.
 */
package app.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SqlDatabase extends Closeable {
    String getPath();

    boolean isReadOnly();

    Cursor rawQuery(String sql);

    Cursor query(BindableQuery query);

    Cursor queryWithSignal(BindableQuery query, CancellationSignal cancellationSignal);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    void execSql(String sql);

    SqlStatement compileStatement(String sql);

    boolean isOpen();

    List getAttachedDatabases();

    void executeWithArgs(String sql, Object[] bindArgs);
}
