/*
 * A named item with a description and an integer tag, created fresh with a time-based id or loaded
 * from a cursor row. MedicationLog also receives one from findMedicineTypeById.
 */
package app.tracker.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

import ids.IdGenerator;

public class TriggerItem implements Serializable {
    private String description;
    private String id;
    private String name;
    /**
     * Has no setter, so it stays 0 unless read from the tag column.
     */
    private int tag;

    public TriggerItem() {
        // generate ID from the current time
        this.id = IdGenerator.instance().create(new Date().getTime()).toString();
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() { return name; }

    public int getTag() { return tag; }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) { this.name = name; }

    public TriggerItem(Cursor cursor) {
        // Reads _id, name, description and tag by column name, so the query must select all four.
        this.id = cursor.getString(cursor.getColumnIndex("_id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.description = cursor.getString(cursor.getColumnIndex("description"));
        this.tag = cursor.getInt(cursor.getColumnIndex("tag"));
    }
}
