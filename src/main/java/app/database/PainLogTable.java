/*
 * Creates log_table and adapts it across schema versions. An upgrade from version 1 to 2 adds the
 * symptoms column in place, keeping the existing rows. Every other upgrade, and every downgrade,
 * drops the table and creates it again empty.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class PainLogTable {

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE log_table (_id TEXT PRIMARY KEY NOT NULL, start_date TEXT NOT NULL, end_date TEXT NOT NULL, pain_location TEXT NOT NULL, pain_intensity TEXT, pain_types TEXT, auras TEXT, remedies TEXT, notes TEXT, trgr TEXT, symptoms TEXT )");
    }

    public static void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreate(db);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For an upgrade from 1 to 2, existing logs keep their data and get a NULL symptoms value.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("ALTER TABLE log_table ADD COLUMN symptoms TEXT");
        } else {
            recreate(db);
        }
    }

    public static void recreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS log_table");
        create(db);
    }
}
