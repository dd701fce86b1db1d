/*
 * Robolectric test of the medication types screen reached from Settings. It adds a type through
 * the form, where a blank name is refused, and checks that the saved name is uploaded under a
 * lowercased key. It then checks the list after each return to the screen and edits a row in
 * place. One ActivityController is kept so that pause() and resume() can make the list reload
 * after the forms and the type() helper change the data.
 */
package com.brarono.headachetracker.activities;

import static com.brarono.headachetracker.activities.HistoryCalendarTest.db;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.opened;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.brarono.headachetracker.Host;
import com.brarono.headachetracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MedicationTypesTest {

    static String row(ListView list, int row, int id) {
        // The list only has child views after shadowOf(list).populateItems() has run, so callers
        // populate the list before reading a row.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void settingsOpenTheMedicationTypesWhichAreAddedAndEdited() throws Exception {
        Host.freshDevice();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_medication_types).performClick();
        // The list activity is built from the intent Settings actually started, so it receives
        // whatever extras Settings sent.
        ActivityController<MedicationListActivity> controller = Robolectric.buildActivity(MedicationListActivity.class, opened(settings, MedicationListActivity.class)).setup();
        MedicationListActivity types = controller.get();
        // Masking with DISPLAY_HOME_AS_UP tests only the up-arrow bit and ignores the other
        // display options.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, types.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(View.VISIBLE, types.findViewById(R.id.placeholder_label).getVisibility());

        shadowOf(types).clickMenuItem(R.id.action_add_log);
        Intent add = opened(types, CreateMedicineTypeActivity.class);
        // The add action passes no "id", which is how the form is opened to create a type rather
        // than edit one.
        assertNull(add.getStringExtra("id"));
        CreateMedicineTypeActivity form = Robolectric.buildActivity(CreateMedicineTypeActivity.class, add).setup().get();
        EditText name = form.findViewById(R.id.medicine_type_name);
        name.setText("  ");
        form.findViewById(R.id.medicine_type_save).performClick();
        // A name of only spaces counts as empty: the field gets an error, the form stays open, and
        // nothing is saved.
        assertNotNull(name.getError());
        assertFalse(form.isFinishing());
        assertTrue(db().getAllMedicineTypes().isEmpty());
        name.setText("Naproxen");
        ((EditText) form.findViewById(R.id.medicine_type_description)).setText("500 mg");
        form.findViewById(R.id.medicine_type_save).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(form.isFinishing());
        // Idling the main looper before this check lets the upload finish; the cloud key uses the
        // lowercased name, naproxen, while the list below shows "Naproxen".
        assertEquals("yes", Host.cloudValue("profiles/device-1/med/naproxen"));

        type("aspirin");
        // type() writes straight to the database, so the screen only shows the new row after being
        // paused and resumed.
        controller.pause().resume();
        ListView list = types.findViewById(R.id.medication_list);
        shadowOf(list).populateItems();
        assertEquals(View.GONE, types.findViewById(R.id.placeholder_label).getVisibility());
        // aspirin before Naproxen shows that the list ignores case when sorting, since plain
        // string order puts "N" before "a", and that it is not in insertion order, since Naproxen
        // was saved first.
        assertEquals("aspirin", row(list, 0, R.id.medication_name));
        assertEquals("Naproxen", row(list, 1, R.id.medication_name));
        assertEquals("500 mg", row(list, 1, R.id.medication_description));

        list.getChildAt(1).performClick();
        form = Robolectric.buildActivity(CreateMedicineTypeActivity.class, opened(types, CreateMedicineTypeActivity.class)).setup().get();
        name = form.findViewById(R.id.medicine_type_name);
        assertEquals("Naproxen", name.getText().toString());
        name.setText("Naproxen Sodium");
        form.findViewById(R.id.medicine_type_save).performClick();
        controller.pause().resume();
        shadowOf(list).populateItems();
        // After renaming, the list still has two rows, so saving a form opened from a row updates
        // that type instead of adding one.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Naproxen Sodium", row(list, 1, R.id.medication_name));
    }
}
