package app.headache;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.brarono.headachetracker.R;
import com.brarono.headachetracker.activities.CreateLogViewPagerActivity;
import com.brarono.headachetracker.activities.CreateMedicineEntryActivity;
import com.brarono.headachetracker.activities.HistoryCalendarActivity;
import com.brarono.headachetracker.activities.HistoryListActivity;
import com.brarono.headachetracker.activities.StoreActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import app.database.HeadacheDatabaseHelper;
import app.tracker.model.HeadacheEntry;
import app.tracker.model.MedicationLog;
import app.tracker.model.TriggerItem;
import views.AlertCellView;
import screen.ScreenInfo;
import billing.BillingManager;
import csv.CsvReader;
import csv.CsvWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Declared abstract and holding only static members, so it is never instantiated; every method
 * takes the Context or Activity it needs as an argument.
 */
public abstract class HeadacheUtils {

    /**
     * Returns the first total palette colors in order. Arrays.copyOfRange pads with 0, a fully
     * transparent color int, when total exceeds the 13-entry palette, and throws
     * IllegalArgumentException when total is negative; getChartColorList instead fills the excess
     * with random opaque colors.
     */
    public static int[] getChartColors(Context context, int total){
        int[] allColors = getChartPalette(context);
        return Arrays.copyOfRange(allColors, 0, total);
    }

    /**
     * Reads the set stored under key_condition_list and returns a new HashSet copy, because the
     * Set that SharedPreferences hands back must not be modified; callers may edit the result and
     * persist it with setConditions. Empty strings are removed, so a stored set {"", "x"} yields
     * {"x"}, and a missing key yields an empty set.
     */
    public static Set getConditions(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> list = new HashSet(settings.getStringSet(context.getString(R.string.key_condition_list), new HashSet<>()));
        list.remove("");
        return list;
    }

    /**
     * Whole days since the package's first install, truncated by toDays: 36 hours gives 1. If the
     * package lookup fails, the start time stays at now and the result is 0.
     */
    public static long getInstallDays(Context context){
        long firstInstallTime = System.currentTimeMillis();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        long deltaTime = System.currentTimeMillis() - firstInstallTime;
        deltaTime = TimeUnit.MILLISECONDS.toDays(deltaTime);
        return deltaTime;
    }


    /**
     * Returns the platform's Settings.Secure.ANDROID_ID value for this device and user.
     */
    public static String getAndroidId(Context context){
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds a display name without repeating the manufacturer: manufacturer "abc" with model "abc
     * Z1" gives "Abc Z1" from the model alone, while model "Z1" gives "Abc Z1" by prefixing the
     * capitalized manufacturer. The prefix test ignores case, and capitalize only upper-cases the
     * first character.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns "" when nothing has been stored; setGender writes the same key.
     */
    public static String getGender(Context context){
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultPrefs.getString(context.getString(R.string.key_gender), "");
    }

    /**
     * Takes a raw list whose elements are HeadacheEntry or MedicationLog; anything that is not a
     * HeadacheEntry is cast to MedicationLog, so other types throw ClassCastException. The search
     * starts from the current time, so the result is never later than now and an empty list
     * returns now. Each element's timestamp replaces the minimum only when strictly earlier, so
     * ties keep the first.
     */
    public static Date getEarliestDate(ArrayList dateList){
        Calendar earliestStartCalendar = Calendar.getInstance();
        earliestStartCalendar.setTime(new Date());

        for(int i=0; i<dateList.size(); i++){
            Date startDate;
            if(dateList.get(i) instanceof HeadacheEntry) {
                startDate = new Date(((HeadacheEntry) dateList.get(i)).getStartDateMillis());
            }
            else{
                startDate = new Date(((MedicationLog) dateList.get(i)).getDate());
            }

            Calendar currCalendar = Calendar.getInstance();
            currCalendar.setTime(startDate);
            if(currCalendar.before(earliestStartCalendar))
                earliestStartCalendar = currCalendar;
        }

        return earliestStartCalendar.getTime();
    }

    /**
     * Maps a type code 0 to 5 to its drawable; any other code returns null, so callers must handle
     * a missing icon.
     */
    public static Drawable getHeadacheIcon(@NonNull Context context, int type){
        switch(type){
            case 0: return ContextCompat.getDrawable(context, R.drawable.headache_cluster);
            case 1: return ContextCompat.getDrawable(context, R.drawable.headache_migraine);
            case 2: return ContextCompat.getDrawable(context, R.drawable.headache_neck);
            case 3: return ContextCompat.getDrawable(context, R.drawable.headache_sinus);
            case 4: return ContextCompat.getDrawable(context, R.drawable.headache_tension);
            case 5: return ContextCompat.getDrawable(context, R.drawable.headache_tmj);
        }
        return null;
    }

    /**
     * Linear scan returning the first entry whose id equals id ignoring case, or null when nothing
     * matches or the collection is empty.
     */
    public static HeadacheEntry findLogById(@NonNull Collection<HeadacheEntry> logs, String id){
        for(HeadacheEntry entry : logs){
            if(entry.getId().equalsIgnoreCase(id)){
                return entry;
            }
        }
        return null;
    }

    /**
     * Same case-insensitive first-match scan as findLogById, over medicine types; buildBarData and
     * buildMedicinePieData use it to resolve a log's medication id to its named TriggerItem.
     */
    public static TriggerItem findMedicineById(@NonNull Collection<TriggerItem> medicines, String id){
        for(TriggerItem item : medicines){
            if(item.getId().equalsIgnoreCase(id)){
                return item;
            }
        }
        return null;
    }

    /**
     * Formats with up to decimals fraction digits (1 to 3; any other value gives none), dropping
     * trailing zeros and always using '.' as separator whatever the locale. DecimalFormat rounds
     * half-even: formatNumber(2.456, 2, true) gives "+2.46", formatNumber(3.0, 1, false) gives
     * "3", and formatNumber(-1.4, 0, true) gives "-1" because the plus sign is added only for
     * values above zero, so zero never gets a sign.
     */
    public static String formatNumber(double value, int decimals, boolean plusSign){
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');

        DecimalFormat myFormatter;
        switch(decimals){
            case 1: myFormatter = new DecimalFormat("#.#"); break;
            case 2: myFormatter = new DecimalFormat("#.##"); break;
            case 3: myFormatter = new DecimalFormat("#.###"); break;
            default: myFormatter = new DecimalFormat("#"); break;
        }
        myFormatter.setDecimalFormatSymbols(otherSymbols);
        return ((plusSign && value > 0) ? "+" : "") + myFormatter.format(value);
    }

    /**
     * Builds exactly size colors: palette entries by index first, then random opaque ARGB colors
     * for positions past the palette. With size 15 the first 13 come from getChartPalette and the
     * last 2 are random, so those differ on every call; size 0 returns an empty array.
     */
    public static int[] getChartColorList(Context context, int size){

        ArrayList<Integer> colors = new ArrayList<>();
        int[] palette = getChartPalette(context);

        for(int i=0; i<size; i++){
            if(i < palette.length){
                colors.add(palette[i]);
            }
            else{
                //generate a random color
                Random r = new Random();
                colors.add(Color.argb(255, r.nextInt(256), r.nextInt(256), r.nextInt(256)));
            }
        }

        // Unboxes the list into the int[] form that the chart data sets take.
        int[] colorArray = new int[size];
        for(int i=0; i<size; i++){
            colorArray[i] = colors.get(i);
        }

        return colorArray;
    }

    /**
     * Reads the time stored under key_upgrade_last. When the key is absent (default -1) it stores
     * now through setPremiumReminderTime and returns now, so the reminder interval starts counting
     * from the first check.
     */
    public static long getLastUpgradeTime(Activity activity){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        long lastUpgrade = prefs.getLong(activity.getString(R.string.key_upgrade_last), -1);
        if(lastUpgrade == -1L){
            setPremiumReminderTime(activity, System.currentTimeMillis());
            lastUpgrade = System.currentTimeMillis();
        }
        return lastUpgrade;
    }

    /**
     * Returns the manifest versionName, or "0.0" when the package lookup throws.
     */
    public static String getAppVersion(@NonNull Context context){
        String version = "0.0";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    public static void importCsv(Activity activity, Uri filePath){
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage("importing data...");
        progress.show();

        try {

            CsvReader csvReader = null;

            if ("content".equals(filePath.getScheme())) {
                ContentResolver cr = activity.getContentResolver();
                InputStream stream = cr.openInputStream(filePath);
                InputStreamReader is = new InputStreamReader(stream);
                csvReader = new CsvReader(is);
            } else {
                File file = new File(filePath.getPath());
                FileReader fr = new FileReader(file);
                csvReader = new CsvReader(fr);
            }

            ArrayList<String[]> dataList = new ArrayList<>();
            while(true){
                String[] record = csvReader.readRecord();
                if(record == null){
                    break;
                }
                dataList.add(record);
            }
            csvReader.close();

            // Progress max is the number of data rows, header excluded; a file holding only a
            // header imports 0 entries and reports "Imported 0 entries!".
            progress.setMax(dataList.size()-1);

            //the first array is column names. the rest are data
            String[] keys = dataList.get(0);
            for(int i=1; i<dataList.size(); i++){
                HeadacheEntry entry = new HeadacheEntry(keys, dataList.get(i));
                HeadacheDatabaseHelper.getInstance(activity).insertLog(entry);
                progress.setProgress(i-1);
            }



            Toast.makeText(activity, "Imported " + (dataList.size()-1) + " entries!", Toast.LENGTH_SHORT).show();
        }
        catch(Exception ex){
            Toast.makeText(activity, "failed to import file. Perhaps it is in the wrong format.", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
        progress.dismiss();
    }

    /**
     * Returns false in every case, so any code branching on it takes the disabled path.
     */
    public static boolean isEnabledFlag(){
        return false;
    }

    /**
     * True when the two DateTimes share year, month and day of month, each read in its own time
     * zone; the time of day is ignored.
     */
    public static boolean isSameDay(@NonNull DateTime dateTime1, @NonNull DateTime time){
        if(dateTime1.getYear() == time.getYear()){
            if(dateTime1.getMonthOfYear() == time.getMonthOfYear()){
                if(dateTime1.getDayOfMonth() == time.getDayOfMonth()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes every occurrence of the characters . $ [ ] # / { } " ' and then trims outer
     * whitespace: " a.b/c# " becomes "abc". Other characters, inner spaces included, are kept, and
     * a null argument throws NullPointerException.
     */
    public static String sanitizeKey(String str){
        return str.replace(".", "")
                .replace("$", "")
                .replace("[", "")
                .replace("]", "")
                .replace("#", "")
                .replace("/", "")
                .replace("{", "")
                .replace("}", "")
                .replace("\"", "")
                .replace("'", "")
                .trim();
    }

    /**
     * Saved with commit(), which writes to disk before returning and blocks the caller, unlike
     * setConditions and setPremiumReminderTime, which use apply(); getBirthday reads the same key.
     */
    public static void setBirthday(Context context, String birthday){
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putString(context.getString(R.string.key_birthday), birthday);
        editor.commit();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. The
     * set is stored as given; getConditions later returns a copy with "" removed.
     */
    public static void setConditions(Context context, Set<String> conditions){
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putStringSet(context.getString(R.string.key_condition_list), conditions);
        editor.apply();
    }

    /**
     * Same blocking commit() as setBirthday; getGender reads the value back.
     */
    public static void setGender(Context context, String gender){
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putString(context.getString(R.string.key_gender), gender);
        editor.commit();
    }

    /**
     * Overwrites key_upgrade_last; getLastUpgradeTime and shouldPromptUpgrade measure the
     * three-day prompt interval from this time.
     */
    public static void setPremiumReminderTime(Activity activity, long time){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit()
                .putLong(activity.getString(R.string.key_upgrade_last), time)
                .apply();
    }

    /**
     * Produces the bucket start dates a chart's x axis is built on; the bar builders key both
     * these dates and each log with formatDateKey under the same timeSpan, so the span passed here
     * must match theirs.
     */
    public static ArrayList<Date> buildDateRange(ArrayList logs, String timeSpan, boolean includeAllMonth){
        ArrayList<Date> dates = new ArrayList<>();

        // With includeAllMonth the logs and timeSpan are ignored and twelve dates are built, one
        // for each month index 0 to 11, with year 2019, time zeroed and the day of month left at
        // the current one.
        if(includeAllMonth){
            Calendar calendarIt = Calendar.getInstance();
            calendarIt.set(Calendar.YEAR, 2019);
            calendarIt.set(Calendar.MONTH, Calendar.JANUARY);
            calendarIt.set(Calendar.HOUR_OF_DAY, 0);
            calendarIt.set(Calendar.MINUTE, 0);
            calendarIt.set(Calendar.SECOND, 0);
            calendarIt.set(Calendar.MILLISECOND, 0);
            for(int i=0; i<12; i++){
                calendarIt.set(Calendar.MONTH, i);
                dates.add(calendarIt.getTime());
            }
        }
        else{
            // Otherwise the range runs from midnight of the earliest log date, or of today when
            // logs is empty, to the midnight that ends today.
            Calendar calendar = Calendar.getInstance();
            Calendar finishCalendar = Calendar.getInstance();
            calendar.setTime(getEarliestDate(logs));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            finishCalendar.setTime(new Date());
            // Setting HOUR_OF_DAY to 24 on the lenient Calendar rolls over to 00:00 of the next
            // day, which is the inclusive end bound of the loop.
            finishCalendar.set(Calendar.HOUR_OF_DAY, 24);
            finishCalendar.set(Calendar.MINUTE, 0);
            finishCalendar.set(Calendar.SECOND, 0);
            finishCalendar.set(Calendar.MILLISECOND, 0);

            // Steps by the span, and any unknown timeSpan steps a week like "week". Trace for
            // "day" with the earliest log three days ago: the loop adds D-3, D-2, D-1, today and
            // tomorrow 00:00 (equal to the bound, so included), leaves the calendar at D+2, and
            // the extra add after the loop makes six dates in all.
            while(calendar.getTimeInMillis() <= finishCalendar.getTimeInMillis()){
                dates.add(calendar.getTime());
                switch(timeSpan){
                    // Adding 1 to DAY_OF_WEEK advances the calendar by one day, rolling into the
                    // next week and month as needed.
                    case "day": calendar.add(Calendar.DAY_OF_WEEK, 1); break;
                    case "week": calendar.add(Calendar.WEEK_OF_MONTH, 1); break;
                    case "month": calendar.add(Calendar.MONTH, 1); break;
                    default: calendar.add(Calendar.WEEK_OF_MONTH, 1); break;
                }
            }

            //add one more just to be sure
            dates.add(calendar.getTime());
        }


        return dates;
    }

    /**
     * True once more than three days have passed since the stored upgrade time. Because
     * getLastUpgradeTime stores now when the key is absent, the very first check returns false.
     */
    public static boolean shouldPromptUpgrade(Activity activity){
        long lastUpgradeTime = getLastUpgradeTime(activity);
        long thresh = TimeUnit.DAYS.toMillis(3);
        return (System.currentTimeMillis() - lastUpgradeTime) > thresh;
    }

    /**
     * On yes it opens the system content picker for any MIME type; the picked file's Uri comes
     * back in the activity's onActivityResult under requestCode. No just closes the dialog.
     */
    public static void showImportDialog(final Activity activity, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle("Import database")
                .setMessage("Warning: importing will overwrite any duplicate entries you have. Are you sure you want to continue?")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int i) {

                        Intent chooseFile;
                        Intent intent;
                        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                        chooseFile.setType("*/*");
                        intent = Intent.createChooser(chooseFile, "Select your .csv file to import...");
                        activity.startActivityForResult(intent, requestCode);
                    }
                }).setNegativeButton(R.string.no, null).create().show();
    }

    /**
     * Yes finishes the activity and drops unsaved input; No has an empty listener, so the dialog
     * closes by itself and the activity stays open.
     */
    public static void confirmLeave(final Activity activity){
        new AlertDialog.Builder(activity)
                .setTitle("Unsaved changes")
                .setMessage("Are you sure you want to leave this page? Any unsaved information will be lost.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        activity.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create().show();
    }

    /**
     * relaunch the given activity, bringing an existing instance to the front
     */
    static void restartActivity(Activity activity){
        relaunchActivity(activity);
    }
    /**
     * The Intent targets the activity's own runtime class, so the same screen is started again;
     * showEntryOptions calls this right after deleting an entry.
     */
    private static void relaunchActivity(Activity activity){
        Intent intent = new Intent(activity, activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    /**
     * "-" or "N/A" in any case give the left-right arrow, anything containing "+" the up arrow,
     * otherwise anything containing "-" the down arrow, and everything else left-right. Because
     * "+" is tested first, "+12%" is up, "-3" is down and "0" is left-right. context is not used;
     * getTrendColor applies the same order.
     */
    public static String getTrendArrow(Context context, String diff){
        if(diff.equalsIgnoreCase("-") || diff.equalsIgnoreCase("N/A")){
            return "\u2194";
        }
        if(diff.contains("+")){
            return "\u2191";
        }
        if(diff.contains("-")){
            return "\u2193";
        }
        return "\u2194";
    }

    /**
     * Returns 0.75 whatever groupCount is, so sample and real bar data share one width.
     */
    public static float getBarWidth(int groupCount){
        return 0.75f;
    }

    /**
     * Formats as "yyyy-MM-dd HH:mm" in Locale.US and the default time zone; exportCsv writes its
     * date columns this way and parseDate's fallback pattern reads them back, without seconds or
     * milliseconds.
     */
    public static String formatDateTime(long time){
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = null;
        try {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            return simpleDateFormat.format(date);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged; null or empty input
     * gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Turns a timestamp into the bucket key the chart builders compare: "day" gives eight digits
     * of year, month and day, "month" six digits of year and month, and "week" six digits of Joda
     * week-based year ("xxxx") and week of that year ("ww"), so days near the turn of a year can
     * carry the neighbouring year. A null or unknown span falls back to the day key; keys are
     * comparable only within one span, and parseDateKey reverses them.
     */
    public static String formatDateKey(long time, String timeSpan){

        DateTime dateTime = new DateTime(new Date(time));

        if(timeSpan == null){
            return dateTime.toString(DateTimeFormat.forPattern("yyyyMMdd"));
        }
        switch(timeSpan){
            case "day": return dateTime.toString(DateTimeFormat.forPattern("yyyyMMdd"));
            case "week": return dateTime.toString(DateTimeFormat.forPattern("xxxxww"));
            case "month": return dateTime.toString(DateTimeFormat.forPattern("yyyyMM"));
        }

        return dateTime.toString(DateTimeFormat.forPattern("yyyyMMdd"));
    }

    /**
     * Same case order as getTrendArrow; increaseGood swaps which direction is green and which is
     * red, while "-", "N/A" and strings with no sign get chart_blue_2.
     */
    public static int getTrendColor(Context context, String diff, boolean increaseGood){
        if(diff.equalsIgnoreCase("-") || diff.equalsIgnoreCase("N/A")){
            return context.getResources().getColor(R.color.chart_blue_2);
        }
        if(diff.contains("+")){
            return increaseGood ? context.getResources().getColor(R.color.chart_green) : context.getResources().getColor(R.color.chart_red);
        }
        if(diff.contains("-")){
            return increaseGood ? context.getResources().getColor(R.color.chart_red) : context.getResources().getColor(R.color.chart_green);
        }
        return context.getResources().getColor(R.color.chart_blue_2);
    }

    /**
     * Pattern "MMM dd, yyyy" with the default locale, giving the same output as formatDateMedium;
     * null is returned only if formatting throws.
     */
    public static String formatDateShort(long milliseconds){
        Date date = new Date(milliseconds);
        SimpleDateFormat simpleDateFormat = null;
        try {
            simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
            return simpleDateFormat.format(date);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Resets and configures a bar chart before data is set: clear() drops any existing data, the
     * left axis starts at 0, x granularity 1 keeps labels on the integer bucket indexes the bar
     * builders use as x, and dragging and scaling are off while touch stays enabled.
     */
    public static void styleBarChart(BarChart chart){
        chart.invalidate();
        chart.clear();
        Legend legend = chart.getLegend();
        legend.setWordWrapEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDescription(null);
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getXAxis().setGranularity(1f);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawGridLines(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
    }

    /**
     * 12-hour clock with an AM/PM marker in the default locale and time zone; showEntryOptions
     * uses it for each row's time label.
     */
    public static String formatTime(long milliseconds){
        Date date = new Date(milliseconds);
        SimpleDateFormat simpleDateFormat = null;
        try {
            simpleDateFormat = new SimpleDateFormat("h:mm aa");
            return simpleDateFormat.format(date);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Clears the chart and hides slice labels by drawing them transparent, so names appear only in
     * the circle-form legend, laid out vertically at the right and centred; the extra right offset
     * and the legend x offset keep the pie clear of that legend.
     */
    public static void stylePieChart(PieChart chart){
        Legend legend;
        chart.clear();
        chart.setEntryLabelColor(Color.TRANSPARENT);
        chart.setRotationEnabled(false);
        chart.setDescription(null);
        chart.setExtraRightOffset(15f);
        legend = chart.getLegend();
        legend.setWordWrapEnabled(true);
        legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setXOffset(30f);
    }

    /**
     * Scales by densityDpi over DENSITY_DEFAULT (160): 16 dp at 480 dpi gives 48 px. The result is
     * not rounded.
     */
    public static float dpToPx(float dp, Context context){
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Builds the per-day options dialog: one row for each headache log and each medication log of
     * that day, then a row to add a headache and a row to log medicine. The dialog is created
     * before the rows are added so every row's click listener can dismiss it.
     */
    public static void showEntryOptions(final Activity activity, final long date) {

        // Both lists are sorted ascending by time so rows appear in chronological order, but all
        // headache rows come before all medicine rows whatever their times.
        final ArrayList<HeadacheEntry> entryLogs = HeadacheDatabaseHelper.getInstance(activity).getLogsForDay(date);
        Collections.sort(entryLogs, new Comparator<HeadacheEntry>() {
            public int compare(HeadacheEntry left, HeadacheEntry right) {
                return Long.compare(left.getStartDateMillis(), right.getStartDateMillis());
            }
        });
        final ArrayList<MedicationLog> medicineEntries = HeadacheDatabaseHelper.getInstance(activity).getMedicineEntriesForDay(date);
        Collections.sort(medicineEntries, new Comparator<MedicationLog>() {
            public int compare(MedicationLog left, MedicationLog right) {
                return Long.compare(left.getDate(), right.getDate());
            }
        });

        // Sent as the "parent" extra to the create screens; it becomes "history" only when called
        // from one of the two history activities, and "home" from any other activity.
        String fromScreen = "home";
        if(activity.getClass().equals(HistoryListActivity.class) ||
                activity.getClass().equals(HistoryCalendarActivity.class)){
            fromScreen = "history";
        }

        View dialogContent = activity.getLayoutInflater().inflate(R.layout.view_alert_cell_options, null, false);
        LinearLayout optionLayout = dialogContent.findViewById(R.id.alert_content);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogContent)
                .create();

        for (final HeadacheEntry entry : entryLogs) {
            AlertCellView cellView = new AlertCellView(activity);
            cellView.setText(formatTime(entry.getStartDateMillis()) + " - " + formatTime(entry.getEndDate()));
            cellView.setSubtext(entry.getPainLocationsText());
            // The edit action passes the whole HeadacheEntry as the "entry" extra, while the
            // medicine edit action below passes only the id.
            cellView.addAction(1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, CreateLogViewPagerActivity.class);
                    intent.putExtra("entry", entry);
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            cellView.addAction(3, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After the delete, restartActivity brings the same screen to the front, and
                    // then the dialog is closed.
                    HeadacheDatabaseHelper.getInstance(activity).deleteLog(activity, entry);
                    HeadacheUtils.restartActivity(activity);
                    dialog.dismiss();
                }
            });
            optionLayout.addView(cellView);
        }
        for (final MedicationLog medicineEntry : medicineEntries) {
            AlertCellView cellView = new AlertCellView(activity);
            cellView.setText(formatTime(medicineEntry.getDate()));
            cellView.setSubtext(medicineEntry.getMedicationName(activity) + " " + medicineEntry.getDosageText());
            cellView.addAction(1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, CreateMedicineEntryActivity.class);
                    intent.putExtra("id", medicineEntry.getId());
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            cellView.addAction(3, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HeadacheDatabaseHelper.getInstance(activity).deleteMedicineEntry(medicineEntry);
                    HeadacheUtils.restartActivity(activity);
                    dialog.dismiss();
                }
            });
            optionLayout.addView(cellView);
        }

        // Copy for the anonymous listeners below, which can only capture effectively final locals;
        // fromScreen itself is reassigned above.
        String finalFromScreen = fromScreen;
        AlertCellView headache = new AlertCellView(activity);
        headache.setText(activity.getString(R.string.headache));
        headache.addAction(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CreateLogViewPagerActivity.class);
                intent.putExtra("parent", finalFromScreen);
                intent.putExtra("date", date);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        optionLayout.addView(headache);

        // Premium users go on to showMedicineOptions; others get the same row wired to
        // StoreActivity with source "create_log_medicine".
        if(BillingManager.getInstance().isPremium()) {
            AlertCellView log_medicine = new AlertCellView(activity);
            log_medicine.setText(activity.getString(R.string.log_medicine));
            log_medicine.setIconVisible(false);
            log_medicine.addAction(0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMedicineOptions(activity, finalFromScreen, date);
                    dialog.dismiss();
                }
            });
            optionLayout.addView(log_medicine);
        }
        else{
            AlertCellView log_medicine = new AlertCellView(activity);
            log_medicine.setText(activity.getString(R.string.log_medicine));
            log_medicine.setIconVisible(false);
            log_medicine.addAction(4, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, StoreActivity.class);
                    intent.putExtra("source", "create_log_medicine");
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            optionLayout.addView(log_medicine);
        }

        dialog.show();
    }

    /**
     * Same dialog as showLogTypeDialogForDate, dated now.
     */
    public static void showLogTypeDialog(final Activity activity) {
        showLogTypeDialogForDate(activity, new Date());
    }

    /**
     * Two-choice dialog for logging a headache or a medicine. The lock icon follows isPremium,
     * while the medicine tap is gated by hasMedicineAccess, a separate BillingManager check.
     */
    public static void showLogTypeDialogForDate(Activity activity, Date date) {
        String backStackTag = "home";
        if(activity.getClass().equals(HistoryListActivity.class) ||
                activity.getClass().equals(HistoryCalendarActivity.class)){
            backStackTag = "history";
        }
        final String fromScreen = backStackTag;
        View alertContent = activity.getLayoutInflater().inflate(R.layout.view_alert_log_type, null);
        View logHeadacheCell = alertContent.findViewById(R.id.alert_daily);
        View logMedicineCell = alertContent.findViewById(R.id.alert_medicine);
        ImageView lockIv = alertContent.findViewById(R.id.lock_iv);

        if(!BillingManager.getInstance().isPremium()){
            lockIv.setVisibility(View.VISIBLE);
        }
        else{
            lockIv.setVisibility(View.GONE);
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(alertContent)
                .create();

        logHeadacheCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CreateLogViewPagerActivity.class);
                intent.putExtra("parent", fromScreen);
                intent.putExtra("date", date.getTime());
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });

        logMedicineCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(BillingManager.getInstance().hasMedicineAccess()) {
                    // Dismissed before showMedicineOptions opens so only one dialog is visible;
                    // the store path dismisses after starting the activity.
                    dialog.dismiss();
                    HeadacheUtils.showMedicineOptions(activity, fromScreen, date.getTime());
                }
                else{
                    Intent intent = new Intent(activity, StoreActivity.class);
                    intent.putExtra("source", "create_log_medicine");
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Offers quick copies of past medicine entries. With no saved entries it skips the dialog and
     * opens a blank CreateMedicineEntryActivity at once with the same "parent" and "date" extras.
     */
    public static void showMedicineOptions(final Activity activity, final String fromScreen, final long date){
        final ArrayList<MedicationLog> entries = HeadacheDatabaseHelper.getInstance(activity).getAllMedicineEntries();
        HashSet<String> mediNames = new HashSet<>();
        if (entries.size() > 0) {
            View dialogContent = activity.getLayoutInflater().inflate(R.layout.view_alert_cell_options, null, false);
            LinearLayout optionLayout = dialogContent.findViewById(R.id.alert_content);
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(dialogContent)
                    .create();

            // Walks entries in the order the database helper returns them, keeps the first
            // occurrence of each distinct label and stops once five labels are listed. The label
            // is the medication name plus ", " and the dosage text when a dosage is set, so one
            // medicine at two dosages yields two rows.
            for (int i = 0; i < entries.size(); i++) {
                if (mediNames.size() >= 5) {
                    break;
                }
                final MedicationLog entry = entries.get(i);

                String medText = entry.getMedicationName(activity);
                if (entry.getDosage() != null) {
                    medText = medText + ", " + entry.getDosageText();
                }

                if (mediNames.contains(medText)) {
                    continue;
                }
                mediNames.add(medText);

                AlertCellView cellView = new AlertCellView(activity);
                cellView.setText("Copy " + medText);
                cellView.addAction(2, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, CreateMedicineEntryActivity.class);
                        intent.putExtra("parent", fromScreen);
                        intent.putExtra("date", date);
                        // The copied entry travels as "entryCopy" together with the target date,
                        // so the new entry starts from the old one's values.
                        intent.putExtra("entryCopy", entry);
                        activity.startActivity(intent);
                    }
                });
                optionLayout.addView(cellView);
            }

            // The "New entry" row is always added after the copy rows.
            AlertCellView cellView = new AlertCellView(activity);
            cellView.setText("New entry");
            cellView.setIconVisible(false);
            cellView.addAction(0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, CreateMedicineEntryActivity.class);
                    intent.putExtra("parent", fromScreen);
                    intent.putExtra("date", date);
                    activity.startActivity(intent);
                }
            });
            optionLayout.addView(cellView);

            dialog.show();
        } else {
            Intent intent = new Intent(activity, CreateMedicineEntryActivity.class);
            intent.putExtra("parent", fromScreen);
            intent.putExtra("date", date);
            activity.startActivity(intent);
        }
    }

    /**
     * Tries an epoch-millisecond number first, then the "yyyy-MM-dd HH:mm" US pattern that
     * formatDateTime and exportCsv write, and returns null when both fail. Any input that is not a
     * plain long prints a NumberFormatException stack trace before the second attempt.
     */
    public static Date parseDate(String str){
        try{
            long millis = Long.parseLong(str);
            return new Date(millis);
        }
        catch(NumberFormatException ex){
            ex.printStackTrace();
        }

        Date date = null;
        SimpleDateFormat simpleDateFormat = null;
        try {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            date = simpleDateFormat.parse(str);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return date;
    }

    /**
     * Parses a key made by formatDateKey with the same span back into a DateTime; fields the
     * pattern lacks take Joda's defaults. A key that does not fit the span's pattern makes Joda
     * throw IllegalArgumentException.
     */
    public static DateTime parseDateKey(String dateStr, String timeSpan){
        if(timeSpan == null){
            return DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(dateStr);
        }
        switch(timeSpan){
            case "day": return DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(dateStr);
            case "week": return DateTimeFormat.forPattern("xxxxww").parseDateTime(dateStr);
            case "month": return DateTimeFormat.forPattern("yyyyMM").parseDateTime(dateStr);
        }

        return DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(dateStr);
    }

    /**
     * Same pattern as formatDateShort, with the default locale passed explicitly.
     */
    public static String formatDateMedium(long milliseconds){
        Date date = new Date(milliseconds);
        SimpleDateFormat simpleDateFormat = null;
        try {
            simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            return simpleDateFormat.format(date);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes every row of log_table, newest start_date first, to a CSV named "export_" plus
     * today's eight-digit day key and ".csv", then offers it through a share chooser. On Android
     * 10 (Q) and later the file is inserted into MediaStore under Documents/<package name>/
     * without storage permission; earlier versions write to the public Documents folder directly,
     * which needs the permission exportWithPermission asks for. Any exception is only printed, so
     * the user sees no message when export fails.
     */
    private static void exportCsv(final Activity activity){
        String fileName = "export_" + formatDateKey(System.currentTimeMillis(), null) + ".csv";
        try {
            Uri fileUri = null;
            OutputStream fos = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/csv");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + activity.getPackageName() + File.separator);
                // The content Uri returned by insert is both the target of the output stream and
                // the Uri shared below.
                fileUri = activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
                fos = activity.getContentResolver().openOutputStream(fileUri);
            }
            else{
                File directory = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString()
                                + File.separator + activity.getPackageName());
                directory.mkdirs();
                File csvFile = new File(directory, fileName);
                // createNewFile leaves an existing file in place and FileOutputStream truncates
                // it, so a second export on the same day replaces the earlier file.
                csvFile.createNewFile();
                fos = new FileOutputStream(csvFile);
                // Android 7 on refuses file URIs in intents; the manifest's FileProvider serves it.
                fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", csvFile);
            }

            Writer output = new OutputStreamWriter(fos);
            CsvWriter csvWriter = new CsvWriter(output);

            SQLiteDatabase db = HeadacheDatabaseHelper.getInstance(activity).getReadableDatabase();
            // The cursor's column names become the header row, which lets importCsv map values
            // back by name.
            Cursor curCSV = db.rawQuery("SELECT * FROM log_table ORDER BY start_date DESC", null);

            //add column names as first row
            csvWriter.writeRecord(curCSV.getColumnNames());

            while(curCSV.moveToNext()) {
                ArrayList<String> row = new ArrayList<>();
                for(int i=0; i<curCSV.getColumnCount(); i++){

                    //check for dates so we can convert them to readable time. start_date and end_date
                    if(i == 1 || i == 2){
                        // These two columns are parsed as epoch milliseconds and rewritten as
                        // "yyyy-MM-dd HH:mm"; a null or non-numeric value there makes
                        // Long.parseLong throw and ends the export in the catch.
                        long time = Long.parseLong(curCSV.getString(i));
                        row.add(formatDateTime(time));
                        continue;
                    }

                    // Other null cells become empty strings, so every row has one field per header
                    // column.
                    String cellVal = curCSV.getString(i);
                    if(cellVal == null){
                        cellVal = "";
                    }
                    row.add(cellVal);
                }
                csvWriter.writeRecord(row.toArray(new String[row.size()]));
            }
            // Closing the writer flushes and closes the output stream before the share intent
            // hands the Uri to another app.
            csvWriter.close();
            curCSV.close();

            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the MediaStore or
            // FileProvider Uri without holding a storage permission itself.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(fileUri, "text/csv");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            activity.startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Android 10 and later export at once, since the MediaStore path needs no permission; earlier
     * versions ask for WRITE_EXTERNAL_STORAGE through Dexter and export only once it is granted. A
     * plain denial does nothing, a permanent denial shows a toast, and the rationale callback
     * continues the request without showing any explanation.
     */
    public static void exportWithPermission(final Activity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            exportCsv(activity);
        }
        else {
            Dexter.withContext(activity)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            exportCsv(activity);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            if(response.isPermanentlyDenied()){
                                Toast.makeText(activity, "External storage permission required to save analysis screenshot", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    })
                    .check();
        }
    }

    /**
     * Builds placeholder stacked bars: ten bars at x 0 to 9, each with one random value in [0, 10)
     * per legend string, labelled emptyText plus a space plus that string. A single series gets a
     * plain label and several get per-stack labels; colors are the first legendStrings.length
     * palette entries, with values fixed at draw-off.
     */
    public static BarData buildSampleBarData(Context context, String[] legendStrings, String emptyText) {

        String[] labels = new String[legendStrings.length];
        for(int i=0; i<legendStrings.length; i++){
            labels[i] = emptyText + " " + legendStrings[i];
        }

        //create entries for sample data
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            float[] stackValues = new float[legendStrings.length];
            for (int j = 0; j < stackValues.length; j++) {
                stackValues[j] = new Random().nextFloat() * 10;
            }
            entries.add(new BarEntry(i, stackValues));
        }

        BarDataSet sampleSet = new BarDataSet(entries, "");
        if(legendStrings.length == 1){
            sampleSet.setLabel(labels[0]);
        }
        else{
            sampleSet.setStackLabels(labels);
        }
        sampleSet.setColors(HeadacheUtils.getChartColors(context, legendStrings.length));

        List<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(sampleSet);

        BarData barData = new BarData(dataSets);
        barData.setBarWidth(getBarWidth(dataSets.size()));
        barData.setDrawValues(false);
        return barData;
    }

    /**
     * Counts medication logs per date bucket and medicine name and returns one stacked bar per
     * bucket that has counts. logs holds MedicationLog objects and dates holds Date objects, such
     * as those from buildDateRange under the same timeSpan.
     */
    public static BarData buildBarData(ArrayList logs, ArrayList dates, Context context, String timeSpan) {
        HashMap<String, HashMap<String, Integer>> data = new HashMap<>();
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> activeMedicines = new ArrayList<>();
        ArrayList<TriggerItem> allMedicines = HeadacheDatabaseHelper.getInstance(context).getAllMedicineTypes();

        ArrayList<String> datesConverted = new ArrayList<>();
        for(Object objDate : dates){
            Date date = (Date)objDate;
            datesConverted.add(formatDateKey(date.getTime(), timeSpan));
        }

        for(int i=0; i<logs.size(); i++){
            MedicationLog log = (MedicationLog)logs.get(i);

            String dateKey = formatDateKey(log.getDate(), timeSpan);

            // Logs whose bucket key is not among the range keys are skipped, as are logs whose
            // medication id matches no medicine type or whose type has an empty name.
            if(!datesConverted.contains(dateKey)) continue;

            TriggerItem medicine = HeadacheUtils.findMedicineById(allMedicines, log.getMedicationId());
            if(medicine == null || medicine.getName().isEmpty()){
                continue;
            }

            HashMap<String, Integer> dateRecord = data.get(dateKey);
            if(dateRecord == null){
                dateRecord = new HashMap<>();
            }
            // Increments this medicine's count in the bucket's map; the map is put back into data
            // below so a newly created map is kept.
            dateRecord.put(medicine.getName(), IntUtils.orZero(dateRecord.get(medicine.getName())) + 1);

            if(!activeMedicines.contains(medicine.getName())){
                activeMedicines.add(medicine.getName());
            }
            data.put(dateKey, dateRecord);

        }

        // Sorting the names alphabetically fixes stack order, labels and colors regardless of the
        // order logs arrive in.
        Collections.sort(activeMedicines);

        // x is the bucket's index in dates, not a running count, so buckets without counts leave
        // gaps and bars stay aligned with the range. Trace: keys [A, B, C] with medicine X logged
        // twice and Y once in B give activeMedicines [X, Y] and a single entry at x 1 with stacks
        // [2, 1]; A and C get no entry.
        for (int i=0; i<datesConverted.size(); i++) {
            HashMap<String, Integer> dateRecord = data.get(datesConverted.get(i));
            if(dateRecord == null) continue;
            if(dateRecord.isEmpty()) continue;

            float[] stackValues = new float[activeMedicines.size()];
            for(int j=0; j<activeMedicines.size(); j++){
                stackValues[j] = IntUtils.orZero(dateRecord.get(activeMedicines.get(j)));
            }
            entries.add(new BarEntry(i, stackValues));
        }

        BarDataSet barDataSet = new BarDataSet(entries, "");
        barDataSet.setStackLabels(activeMedicines.toArray(new String[0]));
        // The array from getChartColorList already has activeMedicines.size() colors, so this copy
        // keeps all of them; series past the 13-color palette get random colors.
        barDataSet.setColors(Arrays.copyOfRange(getChartColorList(context, activeMedicines.size()), 0, activeMedicines.size()));
        List<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(barDataSet);
        BarData barData = new BarData(dataSets);
        barData.setBarWidth(getBarWidth(dates.size()));
        return barData;
    }

    /**
     * Returns slices of medicine usage share in percent. Premium users get real counts per
     * medicine name from logs, ordered as the medicine types come from the database; others get
     * the first five names of HeadacheData.medications with random counts 0 to 9 as sample data.
     */
    public static PieData buildMedicinePieData(ArrayList<MedicationLog> logs, Context context) {

        HashMap<String, Integer> data = new HashMap<>();
        ArrayList<TriggerItem> allMeds = HeadacheDatabaseHelper.getInstance(context).getAllMedicineTypes();
        ArrayList<String> filteredMeds = new ArrayList<>();

        if(BillingManager.getInstance().isPremium()) {
            for(TriggerItem item : allMeds){
                filteredMeds.add(item.getName());
            }

            for (int i = 0; i < logs.size(); i++) {
                TriggerItem medicine = findMedicineById(allMeds, logs.get(i).getMedicationId());
                // Logs whose medication id matches no medicine type are not counted and add
                // nothing to the total.
                if (medicine == null)
                    continue;
                String med = medicine.getName();
                data.put(med, IntUtils.orZero(data.get(med)) + 1);
            }
        }
        else{
            filteredMeds.addAll(Arrays.asList(Arrays.copyOfRange(HeadacheData.medications, 0, 5)));
            for(String str : filteredMeds){
                int randomValue = new Random().nextInt(10);
                data.put(str, randomValue);
            }
        }

        //get the total medications logged to compute the percentage
        float total = 0;
        ArrayList<String> keys = new ArrayList<>(data.keySet());
        for(String key : keys){
            total += IntUtils.orZero(data.get(key));
        }

        ArrayList<PieEntry> entries = new ArrayList<>();
        // Only names with a count above zero become slices, so a zero total yields no entries and
        // no division by zero. Example: counts A = 3 and B = 1 give total 4 and slices 75 and 25.
        for (int i = 0; i < filteredMeds.size(); i++) {
            String key = filteredMeds.get(i);
            float value = IntUtils.orZero(data.get(key));
            if(value > 0){
                float percentage = value / total * 100.0f;
                entries.add(new PieEntry(percentage, key));
            }
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        // One color per slice, taken from getChartColorList.
        dataSet.setColors(Arrays.copyOfRange(getChartColorList(context, entries.size()), 0, entries.size()));
        return new PieData(dataSet);
    }

    /**
     * Works like buildBarData but counts the pain location names of HeadacheEntry logs per bucket
     * of their start date. Names are lower-cased, so names differing only in case share one
     * series.
     */
    public static BarData buildConditionBarData(Context context, ArrayList logs, ArrayList dates, String timeSpan){

        HashMap<String, HashMap<String, Integer>> data = new HashMap<>();
        List<IBarDataSet> dataSets = new ArrayList<>();//setup
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> legend = new ArrayList<>();

        ArrayList<String> datesConverted = new ArrayList<>();
        for(Object objDate : dates){
            Date date = (Date)objDate;
            datesConverted.add(formatDateKey(date.getTime(), timeSpan));
        }

        for (int i=0; i<logs.size(); i++){
            HeadacheEntry entry = (HeadacheEntry)logs.get(i);

            String key = formatDateKey(entry.getStartDateMillis(), timeSpan);

            //only tally up conditions that we are interested in
            if(!datesConverted.contains(key)) continue;

            // Looks the entry up again in the same logs by id; when ids are unique within logs
            // this returns the entry itself, and with repeated ids the first match's locations are
            // counted.
            HeadacheEntry headache = findLogById(logs, entry.getId());
            if(headache == null) { continue; }

            HashMap<String, Integer> dateRecord = data.get(key);
            if(dateRecord == null){
                dateRecord = new HashMap<>();
            }
            // legend keeps first-seen order rather than being sorted, so series order and colors
            // follow the order of the logs.
            for(String cond : headache.getPainLocationNames()){
                cond = cond.toLowerCase();
                dateRecord.put(cond, IntUtils.orZero(dateRecord.get(cond)) + 1);
                if(!legend.contains(cond)){
                    legend.add(cond);
                }
            }
            data.put(key, dateRecord);
        }

        for (int i=0; i<datesConverted.size(); i++) {
            HashMap<String, Integer> dateRecord = data.get(datesConverted.get(i));
            if(dateRecord == null) continue;
            if(dateRecord.isEmpty()) continue;

            float[] stackValues = new float[legend.size()];
            for(int j=0; j<legend.size(); j++){
                stackValues[j] = IntUtils.orZero(dateRecord.get(legend.get(j)));
            }
            entries.add(new BarEntry(i, stackValues));
        }

        BarDataSet barDataSet = new BarDataSet(entries, "");
        barDataSet.setStackLabels(legend.toArray(new String[0]));
        // Takes the first legend.size() palette colors; past 13 series, copyOfRange pads with 0, a
        // transparent color int.
        barDataSet.setColors(Arrays.copyOfRange(getChartPalette(context), 0, legend.size()));

        dataSets.add(barDataSet);
        BarData barData = new BarData(dataSets);
        barData.setDrawValues(false);
        barData.setBarWidth(HeadacheUtils.getBarWidth(dates.size()));

        return barData;
    }

    /**
     * Shares of triggers across headache logs, in whole percent. Premium users get every trigger
     * in each entry's trigger set counted, entries with a null set skipped, and total is the
     * number of trigger occurrences; others get HeadacheData.triggers names prefixed with "e.g "
     * and random counts 0 to 9.
     */
    public static PieData buildConditionPieData(Context context, ArrayList logs){
        ArrayList<PieEntry> entries = new ArrayList<>();
        HashMap<String, Integer> data = new HashMap<>(); //map the trigger to number of times it was used

        String dataStr;
        int total = 0;
        if(BillingManager.getInstance().isPremium()) {
            for (int i = 0; i < logs.size(); i++) {
                HeadacheEntry entry = (HeadacheEntry) logs.get(i);
                Set<String> patterns = entry.getTriggerSet();
                if(patterns == null) continue;

                for (String p : patterns) {
                    data.put(p, IntUtils.orZero(data.get(p)) + 1);
                    total++;
                }
            }
        }
        else{
            //show a sample of pie data instead
            dataStr = "e.g ";
            for(String item : HeadacheData.triggers){
                int value = new Random().nextInt(10);
                data.put(dataStr + item, value);
                total += value;
            }
        }

        ArrayList<String> keys = new ArrayList<>(data.keySet());
        for(String key : keys){
            int value = IntUtils.orZero(data.get(key));
            if(value <= 0) continue;
            // The percentage is truncated to an int before being stored as a float: 1 of 3 gives
            // 33, so slices can sum to less than 100. Zero counts are skipped, which keeps total
            // positive whenever a division happens, and slice order follows HashMap key order.
            float percentage = ((float)value / total) * 100.0f;
            entries.add(new PieEntry((int)percentage, key));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        // The whole palette is passed rather than one color per slice.
        dataSet.setColors(getChartPalette(context));
        return new PieData(dataSet);
    }

    /**
     * Screen width in dp is widthPixels divided by density, truncated to an int: 1080 px at
     * density 3 gives 360.
     */
    public static ScreenInfo getScreenInfo(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float screenWidth = outMetrics.widthPixels / outMetrics.density;

        return ScreenInfo.create(activity, (int)screenWidth);
    }

    /**
     * Returns "" when unset; setBirthday writes the same key.
     */
    public static String getBirthday(Context context){
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultPrefs.getString(context.getString(R.string.key_birthday), "");
    }

    /**
     * Renders the view into a bitmap the size of its current layout, so it must already be
     * measured: a width or height of 0 makes Bitmap.createBitmap throw IllegalArgumentException.
     * ARGB_4444 stores 4 bits per channel, and the background, when present, is drawn before the
     * view.
     */
    public static Bitmap captureView(View v) {
        // get bitmap from view
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(),
                v.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(returnedBitmap);
        // has background drawable, then draw it on the canvas
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
            // does not have background drawable, then draw transparent background on the canvas
        else
            canvas.drawColor(Color.TRANSPARENT);
        // draw the view on the canvas
        v.draw(canvas);
        // return the bitmap
        return returnedBitmap;
    }

    /**
     * Builds a fresh array on each call, so callers may modify it: chart_1 to chart_12 and then
     * very_light_brown, 13 colors. The index order decides which series gets which color in every
     * chart builder here.
     */
    public static int[] getChartPalette(Context context){
        return new int[] {
                ContextCompat.getColor(context, R.color.chart_1),
                ContextCompat.getColor(context, R.color.chart_2),
                ContextCompat.getColor(context, R.color.chart_3),
                ContextCompat.getColor(context, R.color.chart_4),
                ContextCompat.getColor(context, R.color.chart_5),
                ContextCompat.getColor(context, R.color.chart_6),
                ContextCompat.getColor(context, R.color.chart_7),
                ContextCompat.getColor(context, R.color.chart_8),
                ContextCompat.getColor(context, R.color.chart_9),
                ContextCompat.getColor(context, R.color.chart_10),
                ContextCompat.getColor(context, R.color.chart_11),
                ContextCompat.getColor(context, R.color.chart_12),
                ContextCompat.getColor(context, R.color.very_light_brown),
        };
    }
}
