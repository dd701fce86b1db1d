/*
 * Pairs an SQL string with an optional argument array and binds those arguments into a SqlProgram
 * by position when bindTo is called. bindArgs walks the array, and bindArg maps each Java value
 * type onto one of the program's five bind methods.
 */
package app.db;

public final class SqlQuery implements BindableQuery {
    private final String sql;
    private final Object[] args;

    public SqlQuery(String sql) {
        this(sql, null);
    }

    public SqlQuery(String sql, Object[] args) {
        this.sql = sql;
        this.args = args;
    }

    /**
     * Float widens to double, Integer, Short and Byte widen to long, and Boolean binds as 1 or 0.
     * Any other type, such as Character or an Integer[], throws IllegalArgumentException.
     */
    private static void bindArg(SqlProgram stmt, int index, Object arg) {
        if (arg == null) {
            stmt.bindNull(index);
        } else if (arg instanceof byte[]) {
            stmt.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            stmt.bindDouble(index, (Float) arg);
        } else if (arg instanceof Double) {
            stmt.bindDouble(index, (Double) arg);
        } else if (arg instanceof Long) {
            stmt.bindLong(index, (Long) arg);
        } else if (arg instanceof Integer) {
            stmt.bindLong(index, (Integer) arg);
        } else if (arg instanceof Short) {
            stmt.bindLong(index, (Short) arg);
        } else if (arg instanceof Byte) {
            stmt.bindLong(index, (Byte) arg);
        } else if (arg instanceof String) {
            stmt.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            stmt.bindLong(index, (Boolean) arg ? 1 : 0);
        } else {
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
                    + " Supported types: null, byte[], float, double, long, int, short, byte," +
                    " string");
        }
    }

    public static void bindArgs(SqlProgram stmt, Object[] args) {
        // A null array binds nothing, which is what the one-argument constructor produces.
        if (args == null) {
            return;
        }

        // bind indices are 1-based
        for (int i = 0, count = args.length; i < count; ) {
            // i is incremented before the bind so array slot 0 goes to index 1; e.g. args {"a", 5}
            // bind "a" at 1 and 5L at 2.
            Object arg = args[i];
            i++;
            bindArg(stmt, i, arg);
        }
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SqlProgram stmt) {
        bindArgs(stmt, args);
    }
}
