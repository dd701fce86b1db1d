/*
 * These Robolectric tests cover the settings screen, CSV export and import, and the information
 * screen. Each setUp resets the device with Host.freshDevice and inserts two November 2023
 * headaches. One has remedies, triggers, symptoms and auras. The other has notes with commas,
 * quotes and a newline. Every test therefore works on the same two logs. The helper export taps
 * the export row and returns the CSV Uri from inside the share chooser, read decodes that Uri as
 * UTF-8, and started names the next launched activity.
 */
package com.brarono.headachetracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.brarono.headachetracker.Host;
import com.brarono.headachetracker.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import app.database.HeadacheDatabaseHelper;
import app.headache.HeadacheUtils;
import app.tracker.model.HeadacheEntry;

/** Settings, CSV export and import, and the information screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Holds a comma, embedded double quotes and a newline, so the exported field must be quoted
     * and its inner quotes doubled, as the expected CSV row for newer shows.
     */
    private static final String NOTES = "Left early, said \"no\"\nthen slept";
    private Context app;
    private HeadacheDatabaseHelper db;
    /**
     * Both ids are read after insertLog and written into the expected CSV rows, so they must match
     * the stored rows' _id column.
     */
    private HeadacheEntry older;
    private HeadacheEntry newer;

    @Before
    public void setUp() throws Exception {
        Host.freshDevice();
        app = RuntimeEnvironment.getApplication();
        db = HeadacheDatabaseHelper.getInstance(app);
        // older runs 14 Nov 22:10 to 23:40 and newer runs 15 Nov 08:00 to 09:30. newer is inserted
        // second, yet the expected CSV lists it first, so the export puts the later-starting entry
        // first.
        older = entry(14, 22, 10, "1", 3, "dull");
        older.setRemedies("rest");
        older.setTriggers(new HashSet<>(Arrays.asList("Stress")));
        older.setSymptoms(new HashSet<>(Arrays.asList("nausea")));
        older.setAuras(new HashSet<>(Arrays.asList("flash")));
        newer = entry(15, 8, 0, "2", 7, "throbbing");
        newer.setNotesText(NOTES);
        db.insertLog(older);
        db.insertLog(newer);
    }

    /** A headache on November day, 2023, from hour:minute for 90 minutes. */
    private static HeadacheEntry entry(int day, int hour, int minute, String location, int intensity, String type) {
        Calendar start = Calendar.getInstance();
        // clear zeroes seconds and milliseconds before set, so the start falls exactly on the
        // minute and formats as "2023-11-14 22:10" in the default time zone, the same zone the
        // expected strings assume.
        start.clear();
        start.set(2023, Calendar.NOVEMBER, day, hour, minute);
        HeadacheEntry entry = new HeadacheEntry();
        entry.setStartDate(start.getTimeInMillis());
        // 90 * 60_000L is 5,400,000 ms; the long literal keeps the product in long arithmetic, and
        // 22:10 plus 90 minutes gives the 23:40 end in the CSV.
        entry.setEndDateMillis(start.getTimeInMillis() + 90 * 60_000L);
        entry.addPainLocation(location);
        entry.setPainIntensity(intensity);
        entry.setPainTypes(new HashSet<>(Arrays.asList(type)));
        return entry;
    }

    private static String started(Activity activity) {
        // Consumes the next queued start from the shadow activity, so successive calls check
        // launches in order; if nothing was started, getNextStartedActivity returns null and this
        // throws NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps export and returns the shared file's address, after checking the chooser. */
    private Uri export(SettingsActivity settings) {
        settings.findViewById(R.id.settings_export).performClick();
        // Export launches a chooser, and the real ACTION_SEND intent with the CSV Uri in
        // EXTRA_STREAM sits inside its EXTRA_INTENT, not on the chooser itself.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/csv", share.getType());
        return share.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private String read(Uri file) throws Exception {
        // try-with-resources closes the stream even if readAllBytes fails, and the whole file is
        // read at once.
        try (InputStream in = app.getContentResolver().openInputStream(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the navigation listener directly with the drawer's settings item rather than
        // opening and tapping the drawer.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.navigation)).getMenu().findItem(R.id.nav_settings));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());

        // Built from the exact intent home started, so the screen is checked with the launch it
        // really receives.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // Each click is paired with started, which consumes that launch, so the three checks never
        // read one another's intents.
        settings.findViewById(R.id.settings_profile).performClick();
        assertEquals(ProfileActivity.class.getName(), started(settings));
        settings.findViewById(R.id.settings_medication_types).performClick();
        assertEquals(MedicationListActivity.class.getName(), started(settings));
        settings.findViewById(R.id.settings_history).performClick();
        assertEquals(HistoryListActivity.class.getName(), started(settings));
    }

    @Test
    public void exportWritesCsvToDocumentsAndShares() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Uri file = export(settings);

        // The first insert the content resolver recorded is the MediaStore request that creates
        // the export file; its values carry the file name and target folder.
        ContentValues asked = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The name embeds the current date as yyyyMMdd; for example an export on 15 November 2023
        // is named export_20231115.csv.
        assertEquals("export_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".csv",
                asked.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Documents/com.brarono.headachetracker/", asked.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The expected file has a header and CRLF row ends, with dates as yyyy-MM-dd HH:mm. Empty
        // sets and unset remedies become empty fields. NOTES is quoted, so "no" becomes ""no"" and
        // the newline stays inside the quoted field.
        assertEquals("_id,start_date,end_date,pain_location,pain_intensity,pain_types,auras,remedies,notes,trgr,symptoms\r\n"
                + newer.getId() + ",2023-11-15 08:00,2023-11-15 09:30,2,7,throbbing,,,\"Left early, said \"\"no\"\"\nthen slept\",,\r\n"
                + older.getId() + ",2023-11-14 22:10,2023-11-14 23:40,1,3,dull,flash,rest,,Stress,nausea\r\n",
                read(file));
    }

    @Test
    public void importReadsExportBackAndRefusesWrongFormat() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Uri file = export(settings);
        // Both logs are deleted so that whatever the import brings back is the only data left.
        db.deleteLog(app, older);
        db.deleteLog(app, newer);

        // Import first shows a confirmation dialog, and its positive button opens the file picker.
        settings.findViewById(R.id.settings_import).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper so the picker launch is queued before it is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        // The picker is started as a chooser, and the ACTION_GET_CONTENT request is wrapped in its
        // EXTRA_INTENT.
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning RESULT_OK with the exported Uri mimics the user picking that file;
        // receiveResult matches it to the request by the original intent.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));

        // The toast reports the number of rows read: two here, one per exported entry.
        assertEquals("Imported 2 entries!", ShadowToast.getTextOfLatestToast());

        File wrong = new File(app.getCacheDir(), "notes.csv");
        // The header "date,note" matches none of the export columns, so this file must be
        // rejected.
        Files.write(wrong.toPath(), "date,note\n2023-11-16,tired\n".getBytes(StandardCharsets.UTF_8));
        settings.findViewById(R.id.settings_import).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        picker = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wrong)));
        assertEquals("failed to import file. Perhaps it is in the wrong format.", ShadowToast.getTextOfLatestToast());
        // what was imported reads out again as it was exported, and the wrong file added nothing
        assertEquals(read(file), read(export(settings)));
        // The history list must hold exactly the two restored entries, so the rejected file added
        // no rows.
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        assertEquals(2, ((ListView) history.findViewById(R.id.main_list_view)).getAdapter().getCount());
    }

    @Test
    public void informationShowsVersionsAndMakesNoTestData() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.navigation)).getMenu().findItem(R.id.nav_information));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), open.getComponent().getClassName());
        // newer is passed as the "logItem" extra; its more-info button must open the same
        // InfoActivity the drawer item opens.
        LogCompletionActivity completion = Robolectric.buildActivity(LogCompletionActivity.class,
                new Intent(app, LogCompletionActivity.class).putExtra("logItem", newer)).setup().get();
        completion.findViewById(R.id.more_info_check_in).performClick();
        assertEquals(InfoActivity.class.getName(), started(completion));

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, open).setup().get();
        // Masking with DISPLAY_HOME_AS_UP checks only the up-arrow flag and ignores the other
        // display options.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, info.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        TextView text = info.findViewById(R.id.app_version_tv);
        // The label joins device name, app version and OS release on three lines.
        assertEquals("Device: " + HeadacheUtils.getDeviceName() + "\nApp version: 1.0\nOS version: " + Build.VERSION.RELEASE,
                text.getText().toString());
        // Tapping the version text must create nothing: the two setUp logs stay the only completed
        // logs, and there are no medicine entries.
        text.performClick();
        assertEquals(2, db.getCompletedLogs().size());
        assertTrue(db.getAllMedicineEntries().isEmpty());
    }
}
