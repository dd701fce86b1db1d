/*
 * Records one dose of a medication: a date, a medication id, dosage text and notes. It is built
 * either fresh with a time-based id or from a database cursor row. The medication's name is not
 * stored; it is looked up by id through the database helper on request.
 */
package app.tracker.model;

import android.content.Context;
import android.database.Cursor;

import app.database.HeadacheDatabaseHelper;

import com.brarono.headachetracker.R;

import java.io.Serializable;
import java.util.Date;

import ids.IdGenerator;

public class MedicationLog implements Serializable {
    private String id;
    private long date;
    private String medicationId;
    private String dosage;
    private String notes;

    /**
     * The date stays 0 until setDate is called.
     */
    public MedicationLog() {
        // generate ID from the current time
        this.id = IdGenerator.instance().create(new Date().getTime()).toString();
    }

    public long getDate() {
        return date;
    }

    public String getDosage() {
        return dosage;
    }

    /**
     * Appends a unit suffix, so dosage "20" reads "20mg". A null or empty dosage gives an empty
     * string.
     */
    public String getDosageText() {
        if (getDosage() != null && !getDosage().isEmpty()) return getDosage() + "mg";
        else return "";
    }

    public String getId() {
        return id;
    }

    public String getMedicationId() {
        return medicationId;
    }

    // get attached medication name for a medication log
    public String getMedicationName(Context context) {
        // When no medicine type matches the stored id, the text of R.string.error is returned
        // instead of a name.
        TriggerItem medicationItem = HeadacheDatabaseHelper.getInstance(context).findMedicineTypeById(medicationId);
        if (medicationItem != null) return medicationItem.getName();
        else return context.getString(R.string.error);
    }

    public String getNotes() {
        return notes;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public void setMedicationId(String medicationId) {
        this.medicationId = medicationId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    // constructor receiving db row
    public MedicationLog(Cursor cursor) {
        // Columns are found by name, so the query must select all five. A missing one yields index
        // -1.
        this.id = cursor.getString(cursor.getColumnIndex("_id"));
        this.date = cursor.getLong(cursor.getColumnIndex("date"));
        this.medicationId = cursor.getString(cursor.getColumnIndex("medication_id"));
        this.dosage = cursor.getString(cursor.getColumnIndex("dosage"));
        this.notes = cursor.getString(cursor.getColumnIndex("notes"));
    }
}
