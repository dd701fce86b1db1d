/*
 * Robolectric tests of medication logging, driven through the real activities. The home screen's
 * create button leads to the store until Host.setPaid(true) is called, then to the entry form, or
 * to a chooser of earlier entries to copy once entries exist; the calendar's day view reaches the
 * same chooser. The entry form rejects a save without a medication type, saves new entries, edits
 * one given by "id", and saves an "entryCopy" as a new entry. Shared helpers such as db,
 * medication, type, opened, cells and click come from HistoryCalendarTest, and each test first
 * calls Host.freshDevice(), which the empty-database checks depend on.
 */
package com.brarono.headachetracker.activities;

import static com.brarono.headachetracker.activities.HistoryCalendarTest.at;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.cells;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.click;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.db;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.medication;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.openDay;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.opened;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.settle;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.text;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;


import com.brarono.headachetracker.Host;
import com.brarono.headachetracker.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;
import java.util.List;

import app.tracker.model.MedicationLog;
import views.AlertCellView;

@RunWith(RobolectricTestRunner.class)
public class MedicationLogTest {

    /** The entry form opened with "date" and one more extra. */
    static CreateMedicineEntryActivity form(String key, java.io.Serializable value, long date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateMedicineEntryActivity.class);
        // setup() takes the activity through create, start and resume, so callers can find and
        // click its views at once; callers pass the key "none" with a null value when only the
        // date extra matters.
        return Robolectric.buildActivity(CreateMedicineEntryActivity.class, intent.putExtra("date", date).putExtra(key, value)).setup().get();
    }

    static MedicationLog log(int index) {
        // Reads the stored entry at this list position and casts it; the second test relies on
        // log(0) being the copy once a copy has been saved.
        return (MedicationLog) db().getAllMedicineEntries().get(index);
    }

    @Test
    public void medicationLoggingIsPremiumAndOffersCopiesOfEarlierEntries() throws Exception {
        Host.freshDevice();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.create_medication).performClick();
        // Before the device is paid, the button opens the store instead of the form, tagged with
        // the source "create_log_medicine".
        assertEquals("create_log_medicine", opened(home, StoreActivity.class).getStringExtra("source"));

        Host.setPaid(true);
        home.findViewById(R.id.create_medication).performClick();
        // With no earlier entries the form opens directly, carrying a nonzero creation date.
        assertTrue(opened(home, CreateMedicineEntryActivity.class).getLongExtra("date", 0) > 0);

        // Days 1 to 6 get Med1 to Med6, and day 7 repeats the name Med6, so the chooser is tested
        // against a repeated name.
        for (int day = 1; day <= 6; day++) medication(at(day, 9), "Med" + day);
        MedicationLog newest = medication(at(7, 9), "Med6");
        home.findViewById(R.id.create_medication).performClick();
        List<AlertCellView> options = cells(ShadowDialog.getLatestDialog());
        // Six options means five copies plus "New entry": Med6 shows once even though it was
        // logged twice, and Med1, the oldest, is left out. The texts are the cell's label and
        // button joined by "|", as the text helper reads them.
        assertEquals(6, options.size());
        assertEquals("Copy Med6, 200mg|Copy|", text(options.get(0)));
        assertEquals("Copy Med2, 200mg|Copy|", text(options.get(4)));
        assertEquals("New entry|Add|", text(options.get(5)));
        click(options.get(0), "Copy");
        // The copy offered for Med6 carries the day-7 entry, not the day-6 one with the same name.
        assertEquals(newest.getId(), ((MedicationLog) opened(home, CreateMedicineEntryActivity.class).getSerializableExtra("entryCopy")).getId());

        HistoryCalendarActivity calendar = Robolectric.buildActivity(HistoryCalendarActivity.class).setup().get();
        settle();
        // Opening day 10 and pressing Add on its second cell brings up the same chooser, where
        // index 5 is "New entry".
        click(openDay(calendar, 10).get(1), "Add");
        click(cells(ShadowDialog.getLatestDialog()).get(5), "Add");
        Intent fromDay = opened(calendar, CreateMedicineEntryActivity.class);
        assertNull(fromDay.getSerializableExtra("entryCopy"));
        assertEquals("history", fromDay.getStringExtra("parent"));
        // A form opened from the calendar marks its parent as "history" and uses the start of the
        // chosen day, at(10, 0), as its date.
        assertEquals(at(10, 0), fromDay.getLongExtra("date", 0));
    }

    @Test
    public void entryFormSavesEditsAndCopiesAndNeedsAType() throws Exception {
        Host.freshDevice();
        CreateMedicineEntryActivity form = form("none", null, at(10, 0));
        form.findViewById(R.id.medicine_entry_save).performClick();
        // The save is refused with a toast, the form stays open, and nothing is written.
        assertEquals(form.getString(R.string.medicine_entry_no_type), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(db().getAllMedicineEntries().isEmpty());

        type("Aspirin");
        // Whether the spinner lists types in insertion order or by name, Aspirin comes first and
        // Ibuprofen is at position 1, which the next form selects.
        String ibuprofen = type("Ibuprofen").getId();
        form = form("none", null, at(10, 0));
        ((Spinner) form.findViewById(R.id.medicine_entry_type)).setSelection(1);
        ((EditText) form.findViewById(R.id.medicine_entry_dosage)).setText("400");
        ((EditText) form.findViewById(R.id.medicine_entry_notes)).setText("after lunch");
        form.findViewById(R.id.medicine_entry_date).performClick();
        form.findViewById(R.id.medicine_entry_time).performClick();
        // Clicking the date and time fields shows picker fragments tagged "date" and "time";
        // idling the main looper lets those fragment transactions commit before they are looked
        // up.
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) form.getSupportFragmentManager().findFragmentByTag("date");
        // The picker's month is zero-based like GregorianCalendar's, so 1 is February, and 29
        // February exists in the leap year 2024.
        date.getOnDateSetListener().onDateSet(date, 2024, 1, 29);
        TimePickerDialog time = (TimePickerDialog) form.getSupportFragmentManager().findFragmentByTag("time");
        time.getOnTimeSetListener().onTimeSet(time, 16, 30, 0);
        form.findViewById(R.id.medicine_entry_save).performClick();
        assertTrue(form.isFinishing());
        MedicationLog saved = log(0);
        // Type id, dosage and notes are joined so one assertion checks all three fields.
        assertEquals(ibuprofen + "400after lunch", saved.getMedicationId() + saved.getDosage() + saved.getNotes());
        assertEquals(new GregorianCalendar(2024, 1, 29, 16, 30).getTimeInMillis(), saved.getDate());

        // Opening by "id" loads the saved entry; the date passed here is not used, since the check
        // below finds the stored date unchanged and still only one entry.
        form = form("id", saved.getId(), at(3, 0));
        assertEquals(1, ((Spinner) form.findViewById(R.id.medicine_entry_type)).getSelectedItemPosition());
        EditText dosage = form.findViewById(R.id.medicine_entry_dosage);
        assertEquals("400", dosage.getText().toString());
        dosage.setText("600");
        form.findViewById(R.id.medicine_entry_save).performClick();
        assertEquals(1, db().getAllMedicineEntries().size());
        assertEquals(saved.getId() + "600" + saved.getDate(), log(0).getId() + log(0).getDosage() + log(0).getDate());

        // Saving a form built from "entryCopy" adds a second entry rather than overwriting the
        // first.
        form("entryCopy", log(0), at(11, 0)).findViewById(R.id.medicine_entry_save).performClick();
        assertEquals(2, db().getAllMedicineEntries().size());
        MedicationLog copy = log(0);
        assertNotEquals(saved.getId(), copy.getId());
        // The copy gets a new id and keeps the type and the edited 600 dosage, but takes its date
        // from the form's date extra, at(11, 0).
        assertEquals(ibuprofen + "600" + at(11, 0), copy.getMedicationId() + copy.getDosage() + copy.getDate());
    }
}
