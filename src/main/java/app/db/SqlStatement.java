package app.db;

/**
 * A compiled statement, as SqlDatabase.compileStatement returns it; arguments bind as on any
 * SqlProgram.
 */
public interface SqlStatement extends SqlProgram {
}
