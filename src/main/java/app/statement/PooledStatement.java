package app.statement;

import app.db.BindableQuery;
import app.db.SqlProgram;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A reusable {@link BindableQuery} backed by a fixed-capacity pool.
 * <p>
 * Instances are obtained via {@link #obtain(String, int)} and returned
 * via {@link #release()}.  The underlying storage arrays are re-used
 * across statements so that rebinding parameters does not allocate.
 */
public class PooledStatement implements BindableQuery, SqlProgram {

    // ------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------

    /** NULL column type — no value bound at this index. */
    private static final int NULL    = 1;
    /** Column type: 64-bit integer. */
    private static final int INTEGER = 2;
    /** Column type: 64-bit floating-point. */
    private static final int REAL    = 3;
    /** Column type: UTF-8 string. */
    private static final int TEXT    = 4;
    /** Column type: raw bytes (BLOB). */
    private static final int BLOB    = 5;

    // ------------------------------------------------------------------
    // Pool
    // ------------------------------------------------------------------

    /** Static pool of available statements, keyed by capacity. */
    static final TreeMap pool = new TreeMap<>();

    /**
     * Obtains a pooled statement with the given SQL and bind-parameter
     * capacity.  If none is available in the pool, a new instance is created.
     *
     * @param sql      the SQL string for this statement
     * @param capacity the maximum number of bind parameters (1-based indexing)
     * @return a ready-to-use statement
     */
    public static PooledStatement obtain(String sql, int capacity) {
        synchronized (pool) {
            // ceilingEntry picks the pooled statement with the smallest capacity that is at least
            // the requested one. A larger instance can therefore serve a smaller request, and
            // bindCount limits it to the requested count.
            Map.Entry entry = pool.ceilingEntry(Integer.valueOf(capacity));
            if (entry != null) {
                // The entry is removed while the lock is held, so two callers can never get the
                // same instance.
                pool.remove(entry.getKey());
                PooledStatement statement = (PooledStatement) entry.getValue();
                statement.init(sql, capacity);
                return statement;
            }
        }
        // Only a fresh instance is built outside the lock, because it is not yet shared.
        PooledStatement statement = new PooledStatement(capacity);
        statement.init(sql, capacity);
        return statement;
    }

    /**
     * Trims the pool when it exceeds 15 entries by evicting the largest
     * entries down to 10.
     */
    private static void trimPool() {
        // The pool may grow to 15 entries. Past that it drops to 10. For example, 16 entries give
        // an excess of 6, and the 6 largest capacities are evicted.
        if (pool.size() <= 15) {
            return;
        }
        int excess = pool.size() - 10;
        // Walking the keys in descending order evicts the largest capacities first. Those hold the
        // most memory in their arrays.
        Iterator iterator = pool.descendingKeySet().iterator();
        while (true) {
            int i = excess - 1;
            if (excess <= 0) {
                return;
            }
            iterator.next();
            iterator.remove();
            excess = i;
        }
    }

    // ------------------------------------------------------------------
    // Instance fields
    // ------------------------------------------------------------------

    /** Maximum number of bind parameters supported by this instance. */
    final int capacity;
    /** Per-index column type flags. */
    private final int[]    types;
    /** Pre-allocated storage for integer bindings. */
    final long[]   longs;
    /** Pre-allocated storage for real bindings. */
    final double[] doubles;
    /** Pre-allocated storage for string bindings. */
    final String[] strings;
    /** Pre-allocated storage for blob bindings. */
    final byte[][] blobs;
    /** Number of bind parameters used by the current statement. */
    int bindCount;
    /** The SQL statement text. */
    private volatile String sql;

    // ------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------

    /**
     * Creates a new pooled statement with room for {@code capacity}
     * bind parameters.
     *
     * @param capacity the maximum number of bind parameters
     */
    private PooledStatement(int capacity) {
        this.capacity = capacity;
        // Slot 0 is never used, because bind indexes run from 1 to capacity like SQL parameters.
        // An index of 0 is accepted but ignored by bindTo, and an index above capacity throws.
        int size = capacity + 1; // 1-based indexing
        types   = new int[size];
        longs   = new long[size];
        doubles = new double[size];
        strings = new String[size];
        blobs   = new byte[size][];
    }

    // ------------------------------------------------------------------
    // SqlProgram bind methods
    // ------------------------------------------------------------------

    @Override
    public void bindNull(int index) {
        types[index] = NULL;
    }

    @Override
    public void bindLong(int index, long value) {
        types[index] = INTEGER;
        longs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        types[index] = REAL;
        doubles[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        types[index] = TEXT;
        strings[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        types[index] = BLOB;
        blobs[index] = value;
    }

    // ------------------------------------------------------------------
    // BindableQuery
    // ------------------------------------------------------------------

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SqlProgram program) {
        // Only indexes 1..bindCount are replayed. An index whose type was never set reads 0,
        // matches no case and binds nothing.
        for (int i = 1; i <= bindCount; i++) {
            switch (types[i]) {
                case INTEGER:
                    program.bindLong(i, longs[i]);
                    break;
                case REAL:
                    program.bindDouble(i, doubles[i]);
                    break;
                case TEXT:
                    program.bindString(i, strings[i]);
                    break;
                case BLOB:
                    program.bindBlob(i, blobs[i]);
                    break;
                case NULL:
                    program.bindNull(i);
                    break;
                // default: bind nothing
            }
        }
    }

    // ------------------------------------------------------------------
    // SqlProgram.close / release
    // ------------------------------------------------------------------

    @Override
    public void close() {
        // No-op.
    }

    /**
     * Re-initialises this statement for reuse with a new SQL string
     * and number of bind parameters.
     *
     * @param sql      the new SQL text
     * @param capacity the number of bind parameters
     */
    void init(String sql, int capacity) {
        // Only sql and bindCount are reset here. Values and types from an earlier use stay in the
        // arrays until they are bound again.
        this.sql       = sql;
        this.bindCount = capacity;
    }

    /**
     * Returns this statement to the pool so it can be reused later.
     */
    public void release() {
        // Keys are capacities, so releasing a second statement of the same capacity replaces the
        // one already pooled.
        synchronized (pool) {
            pool.put(Integer.valueOf(capacity), this);
            trimPool();
        }
    }
}
