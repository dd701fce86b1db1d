/*
 * Checks how SqlQuery turns Java argument values into typed bind calls. Either a PooledStatement
 * or the Recorder receives them, and the Recorder writes each call as text so the order and types
 * can be compared.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.statement.PooledStatement;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SqlQueryTest {

    /** Writes each bind call it gets as "index:kind=value". */
    public static class Recorder implements SqlProgram {
        public final List<String> calls = new ArrayList<>();
        public void bindNull(int i) { calls.add(i + ":null"); }
        public void bindDouble(int i, double v) { calls.add(i + ":double=" + v); }
        public void bindLong(int i, long v) { calls.add(i + ":long=" + v); }
        public void bindBlob(int i, byte[] v) { calls.add(i + ":blob=" + Arrays.toString(v)); }
        public void bindString(int i, String v) { calls.add(i + ":string=" + v); }
        public void close() { }
    }

    @Test
    public void argumentsBindAtOneBasedPositionsIntoAPooledStatement() {
        // One value per supported kind. float widens to double. Every integer type and boolean
        // become long (true 1, false 0). null and byte[] keep their own bind calls.
        Object[] args = {null, new byte[]{7}, 1.5f, 2.5d, 3L, 4, (short) 5, (byte) 6, "s", true, false};
        SqlQuery query = new SqlQuery("INSERT INTO t VALUES (?,?,?,?,?,?,?,?,?,?,?)", args);
        // The pooled statement is obtained for the same SQL and argument count. It is filled by
        // the query, replayed into the Recorder, then returned with release.
        PooledStatement statement = PooledStatement.obtain(query.getSql(), args.length);
        query.bindTo(statement);
        Recorder out = new Recorder();
        statement.bindTo(out);
        statement.release();
        // Positions start at 1, so args[0] binds at 1.
        assertEquals(Arrays.asList("1:null", "2:blob=[7]", "3:double=1.5", "4:double=2.5", "5:long=3", "6:long=4",
                "7:long=5", "8:long=6", "9:string=s", "10:long=1", "11:long=0"), out.calls);
    }

    @Test
    public void unsupportedTypesFailAndMissingArgumentsBindNothing() {
        Recorder out = new Recorder();
        // A Character is not a supported type, so binding throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new SqlQuery("?", new Object[]{'c'}).bindTo(out));
        // A query with no arguments and one with an empty array both bind nothing.
        new SqlQuery("SELECT 1").bindTo(out);
        new SqlQuery("SELECT 1", new Object[0]).bindTo(out);
        assertEquals(0, out.calls.size());
    }
}
