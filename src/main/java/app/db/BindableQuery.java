package app.db;

/**
 * SQL text with its arguments, bound into a program at 1-based positions.
 */
public interface BindableQuery {
    String getSql();

    void bindTo(SqlProgram program);
}
