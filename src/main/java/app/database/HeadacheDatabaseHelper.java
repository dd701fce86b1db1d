/*
 * Stores and reads headache logs, medicine entries, and the trigger and medicine type lists in one
 * SQLite database through one shared helper. Creating the schema and handling version changes are
 * handed, table by table, to PainLogTable, MedicineEntryTable, MedicineTypeTable and
 * TriggerTypeTable. Inserts build ContentValues from model objects and replace any row with the
 * same _id. Reads turn each cursor row into a model object and close the cursor before returning.
 * Day and range filters load rows first and filter them in Java, not in SQL.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.headache.HeadacheUtils;

import app.tracker.model.HeadacheEntry;
import app.tracker.model.MedicationLog;
import app.tracker.model.SymptomItem;
import app.tracker.model.TriggerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.joda.time.DateTime;

public class HeadacheDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static HeadacheDatabaseHelper instance;

    /**
     * Opens the database headachetracker at schema version 2. A stored file with a lower version
     * runs onUpgrade, and one with a higher version runs onDowngrade.
     */
    private HeadacheDatabaseHelper(Context context) {
        super(context, "headachetracker", null, 2);
    }

    /**
     * Keeps the application context, so the singleton does not hold the caller's activity or
     * service. Contexts passed after the first call are ignored.
     */
    public static HeadacheDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HeadacheDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores a SymptomItem's id, name, description and tag as a trigger_type row.
     * findTriggerTypeById and getAllTriggerTypes read these rows back as SymptomItem objects.
     */
    public void insertTriggerType(SymptomItem item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", item.getId());
        contentValues.put("name", item.getName());
        contentValues.put("description", item.getDescription());
        contentValues.put("tag", Integer.valueOf(item.getTag()));
        // A row with an existing _id overwrites the old one rather than failing.
        getWritableDatabase().insertWithOnConflict("trigger_type", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores a TriggerItem as a medicine_type row, replacing any row with the same _id.
     * findMedicineTypeById and getAllMedicineTypes read these rows back as TriggerItem objects.
     */
    public void insertMedicineType(TriggerItem item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", item.getId());
        contentValues.put("name", item.getName());
        contentValues.put("description", item.getDescription());
        contentValues.put("tag", Integer.valueOf(item.getTag()));
        getWritableDatabase().insertWithOnConflict("medicine_type", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Saves a whole headache entry and replaces any stored row with the same _id, so it handles
     * both new entries and rewrites. List fields are stored as the text forms the entry produces.
     */
    public void insertLog(HeadacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put("_id", entry.getId());
        values.put("start_date", entry.getStartDateMillis());
        values.put("end_date", entry.getEndDate());
        values.put("pain_location", entry.getPainLocationIdsText());
        values.put("pain_intensity", entry.getPainIntensity());
        // When the entry has no pain types, pain_types is left out of the values entirely.
        if (entry.getPainTypes() != null) {
            values.put("pain_types", entry.getPainTypesText());
        }
        values.put("remedies", entry.getRemedies());
        values.put("notes", entry.getNotes());
        values.put("trgr", entry.getTriggersText());
        values.put("symptoms", entry.getSymptomsText());
        values.put("auras", entry.getAurasText());
        getWritableDatabase().insertWithOnConflict("log_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the log with the given _id, or null if none matches. The id is bound as a query
     * argument, not written into the SQL text.
     */
    public HeadacheEntry getLogById(String id) {
        Cursor cursor = getReadableDatabase().query("log_table", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        HeadacheEntry entry = cursor.moveToNext() ? new HeadacheEntry(cursor) : null;
        cursor.close();
        return entry;
    }

    /**
     * Same lookup as getLogById: the first row with a matching _id, or null.
     */
    public HeadacheEntry findLogById(String id) {
        Cursor cursor = getReadableDatabase().query("log_table", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        HeadacheEntry entry = cursor.moveToNext() ? new HeadacheEntry(cursor) : null;
        cursor.close();
        return entry;
    }

    /**
     * Rewrites every column of the row whose _id matches. Unlike insertLog, a missing row is not
     * created; the update simply changes nothing. pain_types is always written here.
     */
    public void updateLog(HeadacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put("_id", entry.getId());
        values.put("start_date", entry.getStartDateMillis());
        values.put("end_date", entry.getEndDate());
        values.put("pain_location", entry.getPainLocationIdsText());
        values.put("pain_intensity", entry.getPainIntensity());
        values.put("pain_types", entry.getPainTypesText());
        values.put("remedies", entry.getRemedies());
        values.put("notes", entry.getNotes());
        values.put("trgr", entry.getTriggersText());
        values.put("symptoms", entry.getSymptomsText());
        values.put("auras", entry.getAurasText());
        getWritableDatabase().update("log_table", values, "_id = ?", new String[]{String.valueOf(entry.getId())});
    }

    /**
     * Returns every log whose end_date is neither NULL nor 0, in whatever order the query yields.
     * getLogsForDay and getLogsBetween filter this list.
     */
    public ArrayList getCompletedLogs() {
        ArrayList entries = new ArrayList();
        Cursor cursor = getReadableDatabase().query(
                "log_table",
                null,
                "end_date IS NOT NULL AND end_date != 0",
                null, null, null, null);
        while (cursor.moveToNext()) {
            entries.add(new HeadacheEntry(cursor));
        }
        cursor.close();
        return entries;
    }

    /**
     * Treats a log with end_date NULL or 0 as still running and returns the first such row, or
     * null when all logs have ended.
     */
    public HeadacheEntry getOngoingLog() {
        Cursor cursor = getReadableDatabase().query(
                "log_table",
                null,
                "end_date IS NULL OR end_date = 0",
                null, null, null, null);
        HeadacheEntry entry = cursor.moveToNext() ? new HeadacheEntry(cursor) : null;
        cursor.close();
        return entry;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        PainLogTable.create(db);
        MedicineEntryTable.create(db);
        MedicineTypeTable.create(db);
        TriggerTypeTable.create(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table class drops and recreates its table here, so all stored rows are lost.
        PainLogTable.downgrade(db, oldVersion, newVersion);
        MedicineEntryTable.downgrade(db, oldVersion, newVersion);
        MedicineTypeTable.downgrade(db, oldVersion, newVersion);
        TriggerTypeTable.downgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For a step from version 1 to 2, log_table gains a symptoms column and the other three
        // tables are kept as they are. Any other step drops and recreates all four tables.
        PainLogTable.upgrade(db, oldVersion, newVersion);
        MedicineEntryTable.upgrade(db, oldVersion, newVersion);
        MedicineTypeTable.upgrade(db, oldVersion, newVersion);
        TriggerTypeTable.upgrade(db, oldVersion, newVersion);
    }

    public ArrayList getAllTriggerTypes() {
        ArrayList list = new ArrayList();
        Cursor cursor = getReadableDatabase().query("trigger_type", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            list.add(new SymptomItem(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Sorts by name and skips rows whose name is null or empty; such rows stay in the table but
     * never appear in this list.
     */
    public ArrayList getAllMedicineTypes() {
        ArrayList list = new ArrayList();
        Cursor cursor = getReadableDatabase().query("medicine_type", null, null, null, null, null, "name");
        while (cursor.moveToNext()) {
            TriggerItem item = new TriggerItem(cursor);
            if (item.getName() != null && !item.getName().isEmpty()) {
                list.add(item);
            }
        }
        cursor.close();
        return list;
    }

    // ======================== Date-filtered queries ========================

    public ArrayList getLogsForDay(long dateMillis) {
        // Keeps completed logs whose start falls on the same day as dateMillis, as
        // HeadacheUtils.isSameDay decides. Ongoing logs are never included, and the end date is
        // ignored.
        ArrayList result = new ArrayList();
        ArrayList allLogs = getCompletedLogs();
        DateTime targetDate = new DateTime(dateMillis);
        Iterator it = allLogs.iterator();
        while (it.hasNext()) {
            HeadacheEntry entry = (HeadacheEntry) it.next();
            DateTime entryStart = new DateTime(entry.getStartDateMillis());
            if (HeadacheUtils.isSameDay(targetDate, entryStart)) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Returns completed logs started between fromMillis and toMillis, both ends inclusive, newest
     * first. Example: starts 100, 300 and 200 with range 150 to 300 sort to 300, 200, 100, and the
     * filter keeps 300 and 200. If fromMillis is greater than toMillis, the result is empty.
     */
    public ArrayList getLogsBetween(long fromMillis, long toMillis) {
        ArrayList allLogs = getCompletedLogs();
        ArrayList filtered = new ArrayList();
        Collections.sort(allLogs, new Comparator() {
            public int compareByStartDate(HeadacheEntry a, HeadacheEntry b) {
                // Comparing b before a puts larger start times first. Long.compare avoids the
                // overflow that subtracting two longs could cause.
                return Long.compare(b.getStartDateMillis(), a.getStartDateMillis());
            }

            @Override
            public int compare(Object objA, Object objB) {
                return compareByStartDate((HeadacheEntry) objA, (HeadacheEntry) objB);
            }
        });
        for (int i = 0; i < allLogs.size(); i++) {
            HeadacheEntry entry = (HeadacheEntry) allLogs.get(i);
            if (entry.getStartDateMillis() >= fromMillis && entry.getStartDateMillis() <= toMillis) {
                filtered.add(entry);
            }
        }
        return filtered;
    }

    // ======================== Medicine Entry queries ========================

    public void insertMedicineEntry(MedicationLog entry) {
        // Saves a medicine entry with its date stored as a Long, replacing any row with the same
        // _id.
        ContentValues values = new ContentValues();
        values.put("_id", entry.getId());
        values.put("date", Long.valueOf(entry.getDate()));
        values.put("medication_id", entry.getMedicationId());
        values.put("dosage", entry.getDosage());
        values.put("notes", entry.getNotes());
        getWritableDatabase().insertWithOnConflict("medicine_entry", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes the medicine_entry row with a matching _id; if none matches, nothing is removed.
     */
    public void deleteMedicineEntry(MedicationLog entry) {
        getWritableDatabase().delete("medicine_entry", "_id = ?", new String[]{String.valueOf(entry.getId())});
    }

    /**
     * Returns all medicine entries ordered by the date column, descending.
     */
    public ArrayList getAllMedicineEntries() {
        ArrayList result = new ArrayList();
        Cursor cursor = getReadableDatabase().query(
                "medicine_entry", null, null, null, null, null, "date DESC");
        while (cursor.moveToNext()) {
            result.add(new MedicationLog(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * Keeps entries on the same day as dateMillis, per HeadacheUtils.isSameDay, in the descending
     * order from getAllMedicineEntries.
     */
    public ArrayList getMedicineEntriesForDay(long dateMillis) {
        ArrayList result = new ArrayList();
        ArrayList allEntries = getAllMedicineEntries();
        DateTime targetDate = new DateTime(new Date(dateMillis));
        Iterator it = allEntries.iterator();
        while (it.hasNext()) {
            MedicationLog entry = (MedicationLog) it.next();
            DateTime entryDate = new DateTime(new Date(entry.getDate()));
            if (HeadacheUtils.isSameDay(targetDate, entryDate)) {
                result.add(entry);
            }
        }
        return result;
    }

    public MedicationLog findMedicineEntryById(String id) {
        Cursor cursor = getReadableDatabase().query(
                "medicine_entry", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        MedicationLog entry = cursor.moveToNext() ? new MedicationLog(cursor) : null;
        cursor.close();
        return entry;
    }

    /**
     * Removes the log row matching the entry's _id; if no row matches, the table is unchanged.
     */
    public void deleteLog(Context ctx, HeadacheEntry entry) {
        getWritableDatabase().delete("log_table", "_id = ?", new String[]{String.valueOf(entry.getId())});
    }

    /**
     * Returns one medicine_type row as a TriggerItem, or null. Unlike getAllMedicineTypes, a row
     * with an empty name is still returned.
     */
    public TriggerItem findMedicineTypeById(String id) {
        Cursor cursor = getReadableDatabase().query("medicine_type", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        TriggerItem item = cursor.moveToNext() ? new TriggerItem(cursor) : null;
        cursor.close();
        return item;
    }

    public SymptomItem findTriggerTypeById(String id) {
        Cursor cursor = getReadableDatabase().query("trigger_type", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        SymptomItem item = cursor.moveToNext() ? new SymptomItem(cursor) : null;
        cursor.close();
        return item;
    }
}
