/*
 * Tests PooledStatement's static pool: obtain reuses a released statement chosen by capacity, and
 * bindTo replays the binds onto a Recorder from SqlQueryTest. The pool is static state shared by
 * every test, so emptyPool clears it before each test to keep earlier releases out.
 */
package app.statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import app.db.SqlQueryTest.Recorder;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class PooledStatementTest {

    @Before
    public void emptyPool() {
        PooledStatement.pool.clear();
    }

    private static List<String> replay(PooledStatement statement) {
        Recorder out = new Recorder();
        statement.bindTo(out);
        return out.calls;
    }

    @Test
    public void obtainReusesTheSmallestFittingStatementAndReplaysItsBinds() {
        PooledStatement small = PooledStatement.obtain("a", 2);
        PooledStatement big = PooledStatement.obtain("b", 5);
        small.release();
        big.release();

        PooledStatement statement = PooledStatement.obtain("SELECT ?, ?, ?", 3);
        // Capacity 3 does not fit the released capacity-2 statement, so the smallest fitting one,
        // capacity 5, is reused.
        assertSame(big, statement);
        assertEquals("SELECT ?, ?, ?", statement.getSql());
        statement.bindString(3, "x");
        statement.bindNull(2);
        statement.bindLong(1, 9);
        // Index 4 fits the reused statement's capacity of 5 but lies past the 3 requested, and it
        // is left out of the replay; the replay lists binds by index, not in call order.
        statement.bindDouble(4, 0.5);
        assertEquals(Arrays.asList("1:long=9", "2:null", "3:string=x"), replay(statement));

        assertSame(small, PooledStatement.obtain("c", 1));
        // Only small was left in the pool and the previous call took it, so a new statement is
        // made; its replay shows only index 2, so unbound indexes are skipped.
        PooledStatement fresh = PooledStatement.obtain("d", 4);
        assertNotSame(big, fresh);
        fresh.bindBlob(2, new byte[]{1});
        assertEquals(Arrays.asList("2:blob=[1]"), replay(fresh));
    }

    @Test
    public void poolKeepsFifteenAndTrimsTheLargestDownToTen() {
        for (int capacity = 1; capacity <= 15; capacity++) PooledStatement.obtain("s", capacity).release();
        // Capacities 1 to 15 all stay pooled.
        assertEquals(15, PooledStatement.pool.size());
        PooledStatement.obtain("s", 16).release();
        // The 16th release trims from the largest end, leaving capacities 1 to 10, so the highest
        // key is 10.
        assertEquals(10, PooledStatement.pool.size());
        assertEquals(Integer.valueOf(10), PooledStatement.pool.lastKey());
    }
}
