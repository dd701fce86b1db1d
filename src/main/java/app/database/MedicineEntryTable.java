/*
 * Creates the medicine_entry table and rebuilds it when the schema version changes. A downgrade
 * always drops and recreates it, losing its rows. An upgrade keeps it only for the step from
 * version 1 to 2.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class MedicineEntryTable {

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE medicine_entry (_id TEXT PRIMARY KEY NOT NULL, date TEXT NOT NULL, medication_id TEXT, dosage TEXT, notes TEXT )");
    }

    static void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreate(db);
    }

    static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any other version pair, for example 1 to 3, drops the table along with its data.
        if (oldVersion != 1 || newVersion != 2) {
            recreate(db);
        }
    }

    private static void recreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS medicine_entry");
        create(db);
    }
}
