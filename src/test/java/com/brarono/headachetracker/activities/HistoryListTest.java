/*
 * Robolectric test for the history list reached from settings. It seeds entries with the calendar
 * test's helpers, checks that mixed headache and medication rows are ordered newest first, opens
 * each row's editor, and removes rows through the long-press menu. Ids and counts are read from
 * the adapter, while text, icons and clicks go through the list's child views.
 */
package com.brarono.headachetracker.activities;

import static com.brarono.headachetracker.activities.HistoryCalendarTest.at;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.db;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.headache;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.medication;
import static com.brarono.headachetracker.activities.HistoryCalendarTest.opened;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarono.headachetracker.Host;
import com.brarono.headachetracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.tracker.model.HeadacheEntry;
import app.tracker.model.MedicationLog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class HistoryListTest {

    static String idAt(ListView list, int row) {
        // Adapter items are either headache entries or medication logs; any other type fails the
        // cast, and the test joins the ids to check the order in one assertion.
        Object item = list.getAdapter().getItem(row);
        return item instanceof HeadacheEntry ? ((HeadacheEntry) item).getId() : ((MedicationLog) item).getId();
    }

    static void removeRow(ListView list, int row) {
        // The long press opens a list dialog whose first item must read "Remove"; after it is
        // picked, populateItems rebuilds the child views so later getChildAt calls see the updated
        // rows.
        list.getChildAt(row).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove", dialog.getListView().getAdapter().getItem(0).toString());
        shadowOf(dialog.getListView()).performItemClick(0);
        shadowOf(list).populateItems();
    }

    @Test
    public void settingsOpensTheHistoryListNewestFirstWithEditAndRemove() throws Exception {
        Host.freshDevice();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_history).performClick();
        // The intent settings started is reused to build the list, so the activity runs with what
        // settings sent; with no data yet the placeholder shows.
        ActivityController<HistoryListActivity> controller = Robolectric.buildActivity(HistoryListActivity.class, opened(settings, HistoryListActivity.class)).setup();
        HistoryListActivity history = controller.get();
        View placeholder = history.findViewById(R.id.placeholder_label);
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        HeadacheEntry older = headache(at(3, 8), "1");
        MedicationLog log = medication(at(5, 9), "Ibuprofen");
        HeadacheEntry newest = headache(at(7, 8), "2");
        // The entry is changed and inserted again; the list must still hold three rows and show
        // intensity 7, so the second insert has to replace the first.
        newest.setPainIntensity(7);
        newest.setPainTypes(new HashSet<>(Arrays.asList("3")));
        db().insertLog(newest);
        // The new rows appear only after the resume, and populateItems is needed because
        // Robolectric does not lay out ListView children by itself.
        controller.pause().resume();
        ListView list = history.findViewById(R.id.main_list_view);
        shadowOf(list).populateItems();
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // Starts on the 7th, 5th and 3rd give the expected order: newest headache, medication,
        // older headache.
        assertEquals(newest.getId() + log.getId() + older.getId(), idAt(list, 0) + idAt(list, 1) + idAt(list, 2));
        assertEquals("7 [3]", ((TextView) list.getChildAt(0).findViewById(R.id.score)).getText() + " "
                + ((HeadacheEntry) list.getAdapter().getItem(0)).getPainTypes());
        ImageView icon = list.getChildAt(1).findViewById(R.id.icon);
        assertEquals(R.drawable.ic_medicine, shadowOf(icon.getDrawable()).getCreatedFromResId());

        list.getChildAt(0).performClick();
        assertEquals(newest.getId(), ((HeadacheEntry) opened(history, CreateLogViewPagerActivity.class).getSerializableExtra("entry")).getId());
        list.getChildAt(1).performClick();
        assertEquals(log.getId(), opened(history, CreateMedicineEntryActivity.class).getStringExtra("id"));

        // Removing index 1 deletes the medication and drops the count to two; removing index 0
        // then deletes the newest headache, leaving the older one first.
        removeRow(list, 1);
        assertEquals(0, db().getAllMedicineEntries().size());
        assertEquals(2, list.getAdapter().getCount());
        removeRow(list, 0);
        assertEquals(older.getId(), idAt(list, 0));
        assertEquals(1, db().getCompletedLogs().size());
    }
}
