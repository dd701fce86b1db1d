/*
 * Models one headache record and converts it between in-memory sets and comma-joined text. An
 * entry is built fresh with a time-based id and empty sets, read from a database cursor row, or
 * read from parallel arrays of column names and string values. Both readers split comma-joined
 * columns back into sets. Getters join the sets again, with commas for storage-style text, or with
 * " | " in lower case for location labels. Pain location ids are decimal indices into
 * HeadacheData.locations.
 */
package app.tracker.model;

import android.database.Cursor;
import android.text.TextUtils;

import app.headache.HeadacheData;
import app.headache.HeadacheUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import ids.IdGenerator;

public class HeadacheEntry implements Serializable {
    private String id;
    private long startDate;
    private long endDate;
    /**
     * Holds string ids. Every id passed to the label getters must parse as an index into
     * HeadacheData.locations.
     */
    private Set painLocations; // Set of unique location IDs
    private int painIntensity;
    private Set painTypes; // Set of unique pain type IDs
    private String remedies;
    private String notes;
    private String triggers;
    private Set symptoms;
    private Set auras;

    /**
     * Dates and intensity stay 0 here, so a new entry has zero duration until both dates are set.
     */
    public HeadacheEntry() {
        // generate ID from the current time
        this.id = IdGenerator.instance().create(new Date().getTime()).toString();

        // define sets to avoid null pointer
        this.painLocations = new HashSet<>();
        this.painTypes = new HashSet<>();
        this.symptoms = new HashSet<>();
        this.auras = new HashSet<>();
    }

    public void setPainIntensity(int painIntensity) {
        this.painIntensity = painIntensity;
    }

    public void setPainLocations(Set painLocations) {
        this.painLocations = painLocations;
    }

    public void setPainTypes(Set painTypes) {
        this.painTypes = painTypes;
    }

    public void setRemedies(String remedies) {
        this.remedies = remedies;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setSymptoms(Set symptoms) {
        this.symptoms = symptoms;
    }

    /**
     * Stores the set as one comma-joined string, so a trigger name containing a comma comes back
     * as two names from getTriggerSet. The order follows the set's iteration.
     */
    public void setTriggers(Set triggerSet) {
        this.triggers = String.join(",", triggerSet);
    }

    public void addPainLocation(String item) { painLocations.add(item); }

    public Set<String> getAuras() {
        return auras;
    }

    /**
     * Returns null rather than an empty string when there are no auras, as getSymptomsText does
     * but getPainTypesText does not.
     */
    public String getAurasText() { if (getAuras() != null && !getAuras().isEmpty()) return TextUtils.join(",", getAuras()); else return null; }

    /**
     * End minus start. For example, 4,600,000 minus 1,000,000 gives 3,600,000 ms, one hour. With
     * the end still 0, the result is negative.
     */
    public long getDurationMillis()  {
        return getEndDate() - getStartDateMillis();
    }

    public long getEndDate() { return endDate; }

    public String getId() { return id; }

    public String getNotes() { return notes; }

    public int getPainIntensity() {
        return painIntensity;
    }

    /**
     * The position in HeadacheData.locations comes back as text, and "-1" means not found.
     */
    public String indexOfPainLocation(String formatted) {
        return String.valueOf(Arrays.asList(HeadacheData.locations).indexOf(formatted));
    }

    public Set<String> getPainLocationIds() { return painLocations; } // String IDs

    public String getPainLocationLabel(int index) { return HeadacheData.locations[index]; }

    public Set<String> getPainLocationNames() {
        Set retSet = new HashSet();
        for (String id: getPainLocationIds()) {
            // Integer.valueOf throws NumberFormatException for an empty or non-numeric id. This
            // loop does not skip empty ids the way getPainLocationsText does.
            retSet.add(getPainLocationLabel(Integer.valueOf(id))); // get label string from id
        }
        return retSet;
    }

    public String getPainLocationsText() {
        ArrayList locationIds = new ArrayList();
        for (String id: getPainLocationIds()) {
            if (id != null && !id.isEmpty()) { // skip empty ids
                locationIds.add(getPainLocationLabel(Integer.valueOf(id)));
            }
        }
        // For ids "0" and "2", this joins the labels at those positions with " | " and lowercases
        // the whole string. An empty set gives an empty string.
        return TextUtils.join(" | ", locationIds).toLowerCase();
    }

    public String getPainLocationIdsText() { return TextUtils.join(",", getPainLocationIds()); }

    public Set<String> getPainTypes() { return painTypes; }

    /**
     * An empty set yields an empty string, not null.
     */
    public String getPainTypesText() { return TextUtils.join(",", getPainTypes()); }

    public String getRemedies() {
        return remedies;
    }

    public long getStartDateMillis() {
        return startDate;
    }

    public Set<String> getSymptomsSet() { return symptoms; }

    public String getSymptomsText() { if (getSymptomsSet() != null && !getSymptomsSet().isEmpty()) return TextUtils.join(",", getSymptomsSet()); else return null; }

    /**
     * Builds a new set on each call, so changes to it never reach the stored text. Null or empty
     * text returns null rather than an empty set.
     */
    public Set<String> getTriggerSet() {
        if (triggers != null && !triggers.isEmpty()) {
            return new HashSet<>(Arrays.asList(triggers.split(",")));
        } else {
            return null;
        }
    }

    public String getTriggersText() { return triggers; }

    /**
     * Requires at least one location, at least one pain type and a non-negative intensity. Dates
     * are not checked.
     */
    public boolean isValid() {
        return painLocations.isEmpty() == false && painTypes.isEmpty() == false && painIntensity >= 0;
    }

    public void setAuras(Set auras) { this.auras = auras; }

    public void setEndDateMillis(long endDate) { this.endDate = endDate; }

    public void setNotesText(String notes) { this.notes = notes; }

    // constructor receiving db row
    public HeadacheEntry(Cursor cursor) {

        // getColumnIndex gives -1 for a missing column, so the query must select every column
        // named here.
        id = cursor.getString(cursor.getColumnIndex("_id"));

        startDate = cursor.getLong(cursor.getColumnIndex("start_date"));

        endDate = cursor.getLong(cursor.getColumnIndex("end_date"));

        // Unlike the other set columns, pain_location is split without a null check, so it must
        // hold text. An empty string yields a set holding one empty id.
        painLocations = new HashSet<>(Arrays.asList(cursor.getString(cursor.getColumnIndex("pain_location")).split(",")));

        painIntensity = cursor.getInt(cursor.getColumnIndex("pain_intensity"));

        String painTypesText = cursor.getString(cursor.getColumnIndex("pain_types"));
        // Null or empty text leaves an empty set.
        if (painTypesText != null && !painTypesText.isEmpty())
            painTypes = new HashSet<>(Arrays.asList(painTypesText.split(",")));
        else painTypes = new HashSet<>(); // empty set

        remedies = cursor.getString(cursor.getColumnIndex("remedies"));

        notes = cursor.getString(cursor.getColumnIndex("notes"));

        // Trigger text is kept joined, exactly as stored, and is split only by getTriggerSet.
        triggers = cursor.getString(cursor.getColumnIndex("trgr"));

        String symptomsText = cursor.getString(cursor.getColumnIndex("symptoms"));
        if (symptomsText != null && !symptomsText.isEmpty()) symptoms = new HashSet<>(Arrays.asList(symptomsText.split(",")));
        else symptoms = new HashSet<>(); // empty set

        String aurasText = cursor.getString(cursor.getColumnIndex("auras"));
        if (aurasText != null && !aurasText.isEmpty()) auras = new HashSet<>(Arrays.asList(aurasText.split(",")));
        else auras = new HashSet<>(); // empty set
    }

    // constructor receiving column names and a row of string data
    public HeadacheEntry(String[] columnNames, String[] row) {
        // Each column's position is looked up by name, so the columns may come in any order. A
        // missing name gives -1, and the row access then throws.
        ArrayList columnList = new ArrayList(Arrays.asList(columnNames));
        int idIndex = columnList.indexOf("_id");
        int startDateIndex = columnList.indexOf("start_date");
        int endDateIndex = columnList.indexOf("end_date");
        int painLocationsIndex = columnList.indexOf("pain_location");
        int painIntensityIndex = columnList.indexOf("pain_intensity");
        int painTypesIndex = columnList.indexOf("pain_types");
        int symptomsIndex = columnList.indexOf("symptoms");
        int aurasIndex = columnList.indexOf("auras");
        int remediesIndex = columnList.indexOf("remedies");
        int notesIndex = columnList.indexOf("notes");
        int triggersIndex = columnList.indexOf("trgr");

        this.id = row[idIndex];
        this.startDate = HeadacheUtils.parseDate(row[startDateIndex]).getTime();
        this.endDate = HeadacheUtils.parseDate(row[endDateIndex]).getTime();
        this.painLocations = new HashSet<>(Arrays.asList(row[painLocationsIndex].split(",")));
        // Intensity must be decimal text, or parseInt throws NumberFormatException.
        this.painIntensity = Integer.parseInt(row[painIntensityIndex]);
        // Pain types must be non-null text here. An empty string gives a set with one empty
        // element, which still passes isValid.
        this.painTypes = new HashSet<>(Arrays.asList(row[painTypesIndex].split(",")));
        this.remedies = row[remediesIndex];
        this.notes = row[notesIndex];
        this.triggers = row[triggersIndex];

        // symptoms and auras may be null
        if (row[symptomsIndex] != null) this.symptoms = new HashSet<>(Arrays.asList(row[symptomsIndex].split(",")));
        else this.symptoms = new HashSet<>(); // empty set

        // Only null gives an empty set. An empty string still splits into a set with one empty
        // element.
        if (row[aurasIndex] != null) this.auras = new HashSet<>(Arrays.asList(row[aurasIndex].split(",")));
        else this.auras = new HashSet<>(); // empty set
    }
}
