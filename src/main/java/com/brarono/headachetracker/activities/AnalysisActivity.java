package com.brarono.headachetracker.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brarono.headachetracker.R;
import com.brarono.library.SegmentedController;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import app.database.HeadacheDatabaseHelper;
import app.tracker.model.HeadacheEntry;
import app.tracker.model.MedicationLog;
import app.headache.HeadacheData;
import app.headache.HeadacheUtils;
import app.headache.IntUtils;
import billing.BillingManager;
import report.ReportImageExporter;
import locale.LocaleContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Analyze the entries we have
 */
public class AnalysisActivity extends AppCompatActivity {

    private ArrayList<HeadacheEntry> painEntries;
    private ArrayList<Date> painDates;
    private ArrayList<MedicationLog> medicationEntries;
    private ArrayList<Date> medicationDates;
    private BarChart painLocationBar;
    private BarChart medicationBar;
    private ExtendedFloatingActionButton fab;
    private PieChart triggersPie;
    private PieChart medicationPie;
    private View contentView;
    private RelativeLayout premiumOverlay;
    /**
     * Stays 0 until setTimescale runs. refreshCharts subtracts it from the current time to get the
     * cutoff.
     */
    private long timeSpanMillis; // how many millis to go back
    /**
     * Only "day", "week" and "month" are set by the listeners. The axis formatter treats anything
     * other than day or week as month.
     */
    private String painGrouping = "week";
    private String medicationGrouping = "week";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale wrapper must be applied here, before any resources are resolved, so strings
        // and date formats use the chosen locale.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        // page theme
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.analysis));
        // findviews, overlay may be visible or hidden depending on purchase!
        premiumOverlay = findViewById(R.id.premium_overlay);
        contentView = findViewById(R.id.content_view);
        Button goToStoreBtn = premiumOverlay.findViewById(R.id.go_to_store_btn);
        painLocationBar = findViewById(R.id.bar_pain_location);
        triggersPie = findViewById(R.id.pie_triggers);
        medicationPie = findViewById(R.id.medication_pie);
        medicationBar = findViewById(R.id.medication_bar_chart);
        fab = findViewById(R.id.fab);
        SegmentedController graphGroupingSC = findViewById(R.id.graph_grouping_sc);
        SegmentedController medicationHistorySC = findViewById(R.id.medication_history_sc);
        // fab click listener
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // options and setup
                final String[] choices = new String[]{
                        getString(R.string.seven_days),
                        getString(R.string.thirty_days),
                        getString(R.string.ninety_days),
                        getString(R.string.one_year),
                        getString(R.string.all_time)};
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(AnalysisActivity.this);
                builder.setTitle("Pick an analysis timescale");
                builder.setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows the order of choices, which matches the cases in
                        // setTimescale.
                        setTimescale(which, true);
                    }
                });
                builder.show();
            }
        });
        // grouping segmented controller listener
        graphGroupingSC.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.group_day:
                        painGrouping = "day";
                        refreshCharts();
                        break;
                    case R.id.group_week:
                        painGrouping = "week";
                        refreshCharts();
                        break;
                    case R.id.group_month:
                        painGrouping = "month";
                        refreshCharts();
                        break;
                }
            }
        });
        // medication grouping segmented controller listener
        medicationHistorySC.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.group_day:
                        medicationGrouping = "day";
                        refreshCharts();
                        break;
                    case R.id.group_week:
                        medicationGrouping = "week";
                        refreshCharts();
                        break;
                    case R.id.group_month:
                        medicationGrouping = "month";
                        refreshCharts();
                        break;
                }
            }
        });
        // store button listener
        goToStoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AnalysisActivity.this, StoreActivity.class);
                // The "source" extra tells StoreActivity which entry point opened it:
                // "analysis_overlay" here, or "analysis_print" from the menu.
                intent.putExtra("source", "analysis_overlay");
                startActivity(intent);
            }
        });
        // big overlay listener
        premiumOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AnalysisActivity.this, StoreActivity.class);
                intent.putExtra("source", "analysis_overlay");
                startActivity(intent);
            }
        });

        // default grouping is week
        RadioButton rb = graphGroupingSC.findViewById(R.id.group_week);
        rb.setChecked(true);

        // default timescale is 30 days
        setTimescale(1, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.analysis, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // The up arrow closes this screen instead of navigating to a parent activity.
                finish();
                return true;
            case R.id.action_print:
                // only premium
                if (BillingManager.getInstance().isPremium()) {
                    // take screenshot once the fab is hidden
                    fab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // generate image and print on screen UI thread
                            Bitmap bitmap = ReportImageExporter.getInstance().captureView(contentView);
                            ReportImageExporter.getInstance().printBitmap(AnalysisActivity.this, bitmap);
                            // reset fab ui
                            fab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            fab.setVisibility(View.VISIBLE);
                        }
                    });
                    // Hiding the fab triggers the layout pass that fires the listener above.
                    fab.setVisibility(View.GONE);

                } else {
                    // show store
                    Intent intent = new Intent(this, StoreActivity.class);
                    intent.putExtra("source", "analysis_print");
                    startActivity(intent);
                }
                // After a print request this falls through to the superclass result, while the
                // home button returns true directly.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Charts and the overlay are refreshed on every resume. After buying in StoreActivity and
        // coming back, real data replaces the samples.
        refreshCharts();

        // overlay visible based on purchase
        if (!BillingManager.getInstance().isPremium()) {
            premiumOverlay.setVisibility(View.VISIBLE);
        } else {
            premiumOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Change the timespan + fab text, optionally refreshing the charts
     * @param choice 0 = 7 days, 1 = 30 days, 2 = 90 days, 3 = 1 year, 4 = all time
     */
    private void setTimescale(int choice, boolean refresh) {
        // calculate timescale to decide where to start referencing events!
        switch (choice) {
            case 0:
                timeSpanMillis = TimeUnit.DAYS.toMillis(7);
                fab.setText(getString(R.string.seven_days));
                break;
            case 1:
                timeSpanMillis = TimeUnit.DAYS.toMillis(30);
                fab.setText(getString(R.string.thirty_days));
                break;
            case 2:
                timeSpanMillis = TimeUnit.DAYS.toMillis(90);
                fab.setText(getString(R.string.ninety_days));
                break;
            case 3:
                timeSpanMillis = TimeUnit.DAYS.toMillis(365);
                fab.setText(getString(R.string.one_year));
                break;
            case 4:
                // TimeUnit saturates on overflow, so this yields Long.MAX_VALUE rather than
                // wrapping. The cutoff in refreshCharts, currentTimeMillis minus Long.MAX_VALUE,
                // is then a large negative number without underflow, so every entry passes the
                // filter.
                timeSpanMillis = TimeUnit.DAYS.toMillis(Long.MAX_VALUE);
                fab.setText(getString(R.string.all_time));
                break;
            // Any index outside 0 to 4 falls back to 7 days.
            default:
                timeSpanMillis = TimeUnit.DAYS.toMillis(7);
                fab.setText(getString(R.string.seven_days));
                break;
        }
        // update charts
        if (refresh) {
            refreshCharts();
        }
    }

    /**
     * Refresh all charts and stats
     */
    private void refreshCharts() {
        // check da logs
        ArrayList<HeadacheEntry> entries =
                HeadacheDatabaseHelper.getInstance(this).getCompletedLogs();
        ArrayList<HeadacheEntry> timescaleFiltered = new ArrayList<>();
        ArrayList<MedicationLog> timescaleFilteredMedicationLog = new ArrayList<>();
        // filter through list so we only have correct timescale (not data for entire year!)
        ArrayList<MedicationLog> medicationLog =
                HeadacheDatabaseHelper.getInstance(this).getAllMedicineEntries();
        for (int i = 0; i < entries.size(); i++) {
            HeadacheEntry entry = entries.get(i);
            // only add if greater than
            if (entry.getStartDateMillis() > System.currentTimeMillis() - timeSpanMillis) {
                timescaleFiltered.add(entry);
            }
        }
        // do the same with medication entries
        for (int i = 0; i < medicationLog.size(); i++) {
            MedicationLog entry = medicationLog.get(i);
            // only add if greater than
            if (entry.getDate() > System.currentTimeMillis() - timeSpanMillis) {
                timescaleFilteredMedicationLog.add(entry);
            }
        }
        // painEntries must be assigned before the date ranges and summary labels below, because
        // updateSummaryLabels reads its size and buildDateRange takes it as input.
        painEntries = timescaleFiltered;
        medicationEntries = timescaleFilteredMedicationLog;
        // This is computed from the same time-filtered list that feeds the charts, so the summary
        // and charts always cover the same span.
        HashMap<String,String> map = computeSummary(timescaleFiltered,null);
        // grouped dates for pain and medication
        // if not premium, limit entries
        painDates = HeadacheUtils.buildDateRange(painEntries, painGrouping,
                !BillingManager.getInstance().isPremium());
        medicationDates = HeadacheUtils.buildDateRange(medicationEntries, medicationGrouping,
                !BillingManager.getInstance().isPremium());
        // summary labels
        updateSummaryLabels(map);
        // time of day labels
        updateTimeOfDayLabels(map);
        // weekday labels
        updateWeekdayLabels(map);
        // pain location bar
        setupPainLocationBar(painLocationBar, painEntries);
        // location legend
        HashMap<String, Integer> locationMap = countLocations(timescaleFiltered, HeadacheData.locations);
        populateLegend(R.id.location, locationMap,
                locationColors(this));
        // pain type legend
        HashMap<String, Integer> qualityMap = countPainTypes(timescaleFiltered, HeadacheData.qualities);
        populateLegend(R.id.pain_type, qualityMap,
                painTypeColors(this));
        // duration
        HashMap<String, Integer> duration = groupDurations(timescaleFiltered);
        populateLegend(R.id.duration, duration,
                durationColors(this));
        // triggers pie, might show nothing if trigger details is not enabled
        setTriggersPieData(timescaleFiltered);
        // medication, no sample data
        setMedicationPieData(medicationEntries);
        // medication bar chart
        setMedicationBarData(medicationEntries);
    }

    /**
     * Show how many days in the time span had X number of pain conditions (or hours or minutes)
     * @param list headache entries
     */
    public void setupPainLocationBar(BarChart chart, ArrayList<HeadacheEntry> list) {
        HeadacheUtils.styleBarChart(chart);
        // custom date axis
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                // The axis value is truncated to a bar index. Any value outside the date list gets
                // an empty label instead of an exception.
                int pos = (int) value;
                if (painDates.size() > 0 && pos >= 0 && pos < painDates.size()) {
                    Date date = painDates.get(pos);
                    // Day and week grouping share the "dd MMM" label. Any other grouping value,
                    // including "month", gets "MMM, yyyy".
                    if (painGrouping.equalsIgnoreCase("day")) {
                        // simple date format
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
                        return sdf.format(date);
                    } else if (painGrouping.equalsIgnoreCase("week")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
                        return sdf.format(date);
                    } else {
                        // month/year
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM, yyyy", Locale.getDefault());
                        return sdf.format(date);
                    }
                } else {
                    return "";
                }
            }
        });
        // update chart
        BarData barData;
        // Free users always see sample bars from the qualities list, whatever entries exist.
        if (!BillingManager.getInstance().isPremium()) {
            barData = HeadacheUtils.buildSampleBarData(this,
                    HeadacheData.qualities, "e.g.");
        } else {
            barData = HeadacheUtils.buildConditionBarData(this, list, painDates, painGrouping);
        }
       chart.setData(barData);
    }

    /**
     * Update triggers pie chart
     * @param list headache entries
     */
    public void setTriggersPieData(ArrayList<HeadacheEntry> list) {
        // always update, for styling reasons
        HeadacheUtils.stylePieChart(triggersPie);
        boolean triggersDetailsFound = false;
        // if we have triggers data, display
        for (HeadacheEntry entry : list) {
            if (entry.getTriggerSet() != null && entry.getTriggerSet().size() > 0) {
                triggersDetailsFound = true;
            }
        }
        // only display if found triggers data or not premium
        if (triggersDetailsFound || !BillingManager.getInstance().isPremium()) {
            PieData data = HeadacheUtils.buildConditionPieData(this, list);
            data.setValueTextSize(14);
            data.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                    // The value is truncated to a whole percent, so 33.9 shows "33%".
                    return (int) v + "%";
                }
            });
            triggersPie.setData(data);
        }
    }

    /**
     * Update medication pie chart using provided list
     * @param list medication log
     */
    public void setMedicationPieData(ArrayList<MedicationLog> list) {
        // always update, for styling reasons
        HeadacheUtils.stylePieChart(medicationPie);
        // Only display if not premium or if entries exist
        if (list.isEmpty() && BillingManager.getInstance().isPremium()) {
            // return if empty and premium
        } else {
            PieData data = HeadacheUtils.buildMedicinePieData(list, this);
            data.setValueTextSize(14);
            // dont show labels of 10% or less
            data.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                    // Only slices above 10 get a label, so a slice at exactly 10 shows no text.
                    if (v > 10) {
                        return (int) v + "%";
                    } else {
                        return "";
                    }

                }
            });
            medicationPie.setData(data);
        }
    }

    /**
     * Update medication bar chart using provided list
     * @param list list
     */
    public void setMedicationBarData(ArrayList<MedicationLog> list) {
        // always update, for styling reasons
        HeadacheUtils.styleBarChart(medicationBar);
        // custom date axis
        medicationBar.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                int pos = (int) value;
                if (medicationDates.size() > 0 && pos >= 0 && pos < medicationDates.size()) {
                    Date date = medicationDates.get(pos);
                    if (medicationGrouping.equalsIgnoreCase("day")) {
                        // simple date format
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
                        return sdf.format(date);
                    } else if (medicationGrouping.equalsIgnoreCase("week")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
                        return sdf.format(date);
                    } else {
                        // month/year
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM, yyyy", Locale.getDefault());
                        return sdf.format(date);
                    }
                } else {
                    return "";
                }
            }
        });
        // only display if not premium or if entries exist
        if (list.isEmpty() && BillingManager.getInstance().isPremium()) {
            // return if empty and premium
        } else {
            BarData data;
            if (!BillingManager.getInstance().isPremium()) {
                // if free user, create list of sample data
                data = HeadacheUtils.buildSampleBarData(this,
                        Arrays.copyOfRange(HeadacheData.medications,0,5),"e.g.");
            } else {
                data = HeadacheUtils.buildBarData(list, medicationDates,
                        this, medicationGrouping);
            }
            data.setDrawValues(false);
            // set with correct size
            data.setBarWidth(HeadacheUtils.getBarWidth(medicationDates.size()));
            medicationBar.setData(data);
        }
    }

    /**
     * Update UI labels in the time of day card
     * @param map provided map containing morning, afternoon, evening, night, sun etc
     */
    public void updateTimeOfDayLabels(HashMap<String,String> map) {
        TextView morningLabel = findViewById(R.id.morning_val_label);
        TextView afternoonLabel = findViewById(R.id.afternoon_val_label);
        TextView eveningLabel = findViewById(R.id.evening_val_label);
        TextView nightLabel = findViewById(R.id.night_val_label);
        // add "%" if premium
        if (BillingManager.getInstance().isPremium()) {
            morningLabel.setText(map.get("morning") + "%");
            afternoonLabel.setText(map.get("afternoon") + "%");
            eveningLabel.setText(map.get("evening") + "%");
            nightLabel.setText(map.get("night") + "%");
        } else {
            // Fixed sample values for free users: four times 25 adds up to 100.
            morningLabel.setText("25%");
            afternoonLabel.setText("25%");
            eveningLabel.setText("25%");
            nightLabel.setText("25%");
        }
    }

    /**
     * Update UI labels in the day of week card
     * @param map provided map containing morning, afternoon, evening, night, sun etc
     */
    public void updateWeekdayLabels(HashMap<String,String> map) {
        TextView monLabel = findViewById(R.id.mon_val_label);
        TextView tueLabel = findViewById(R.id.tue_val_label);
        TextView wedLabel = findViewById(R.id.wed_val_label);
        TextView thuLabel = findViewById(R.id.thu_val_label);
        TextView friLabel = findViewById(R.id.fri_val_label);
        TextView satLabel = findViewById(R.id.sat_val_label);
        TextView sunLabel = findViewById(R.id.sun_val_label);
        // add "%" if premium
        if (BillingManager.getInstance().isPremium()) {
            monLabel.setText(map.get("mon") + "%");
            tueLabel.setText(map.get("tue") + "%");
            wedLabel.setText(map.get("wed") + "%");
            thuLabel.setText(map.get("thu") + "%");
            friLabel.setText(map.get("fri") + "%");
            satLabel.setText(map.get("sat") + "%");
            sunLabel.setText(map.get("sun") + "%");
        } else {
            // Fixed sample values for free users: six times 15 plus 10 adds up to 100.
            monLabel.setText("15%");
            tueLabel.setText("15%");
            wedLabel.setText("15%");
            thuLabel.setText("15%");
            friLabel.setText("15%");
            satLabel.setText("15%");
            sunLabel.setText("10%");
        }
    }

    /**
     * Update UI labels with provided summary map and stored amount state
     * @param map provided
     */
    public void updateSummaryLabels(HashMap<String,String> map) {
        TextView totalEntries = findViewById(R.id.total_entries_val_tv);
        TextView typeTV = findViewById(R.id.type);
        TextView worstPainTV = findViewById(R.id.worst_pain);
        TextView avgPainTV = findViewById(R.id.avg_pain);
        TextView commonTriggerTV = findViewById(R.id.common_trigger);
        TextView durationTV = findViewById(R.id.duration_tv);
        // The total comes from the filtered list, not the summary map, so it reflects the chosen
        // timescale.
        totalEntries.setText(String.valueOf(painEntries.size()));
        typeTV.setText(map.get("type"));
        commonTriggerTV.setText(map.get("trigger_common"));
        avgPainTV.setText(map.get("pain_avg"));
        worstPainTV.setText(map.get("pain_worst"));
        durationTV.setText(map.get("duration_avg"));
    }

    /**
     * Fill a proportional color bar and legend inside the given card
     * @param containerId card containing the bar container
     * @param map key -> number of data points
     * @param colors colors to use, one per key
     */
    public void populateLegend(int containerId, HashMap<String, Integer> map, int[] colors) {
        // Every legend card must contain a LinearLayout with id location_bar, otherwise this cast
        // or lookup fails.
        ViewGroup barContainer = (LinearLayout) findViewById(containerId).findViewById(R.id.location_bar);
        LinearLayout barRow = new LinearLayout(this);
        LinearLayout legendColumn = new LinearLayout(this);
        barRow.setOrientation(LinearLayout.HORIZONTAL);
        barRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) HeadacheUtils.dpToPx(30, this)));
        legendColumn.setOrientation(LinearLayout.VERTICAL);
        legendColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // total of all data points
        double total = 0;
        for (Integer value : map.values()) {
            total += value;
        }
        // Colors are handed out in the HashMap's iteration order, not tied to a key. If there are
        // more keys than colors, copyOfRange pads with 0, which is a fully transparent color.
        int[] usedColors = Arrays.copyOfRange(colors, 0, map.keySet().size());
        int index = 0;
        for (String key : map.keySet()) {
            // orZero covers a null count, although every key comes from this same map.
            int count = IntUtils.orZero(map.get(key));
            int color = usedColors[index];
            // total is a double, so this is real division. When every count is 0, 0/0.0 is NaN,
            // which fails the check below, so no legend cell is added.
            double fraction = count / total;
            // bar segment weighted by its share
            View segment = new View(this);
            // Each segment's layout weight is its share, so the row width splits in proportion to
            // the counts, e.g. counts 3 and 1 give weights 0.75 and 0.25.
            segment.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, (float) fraction));
            segment.setBackgroundColor(color);
            barRow.addView(segment);
            // legend cell only for visible segments
            if (fraction > 0) {
                View cell = getLayoutInflater().inflate(R.layout.view_legend_cell, legendColumn, false);
                CircleImageView legendIcon = cell.findViewById(R.id.type_legend);
                TextView titleTV = cell.findViewById(R.id.type_title);
                TextView percentTV = cell.findViewById(R.id.type_percent);
                legendIcon.setImageDrawable(new ColorDrawable(color));
                titleTV.setText(key.toLowerCase());
                percentTV.setText(HeadacheUtils.formatNumber(fraction * 100.0, 1, false) + "%");
                legendColumn.addView(cell);
            }
            index++;
        }
        // The card is cleared before adding, so repeated refreshes replace the bar and legend
        // instead of stacking them.
        barContainer.removeAllViews();
        barContainer.addView(barRow);
        barContainer.addView(legendColumn);
    }

    /**
     * Count number of data points for locations, pain types etc and group by key -> int
     * @param painEntries list to parse
     * @param samples if not premium, set random samples!
     * @return filled HashMap
     */
    public HashMap<String, Integer> countLocations(ArrayList<HeadacheEntry> painEntries, String[] samples) {
        HashMap<String, Integer> map = new HashMap<>();
        if (BillingManager.getInstance().isPremium()) {
            // fill out hashmap to ease later
            for (HeadacheEntry headacheEntry : painEntries) {
                for (String id : headacheEntry.getPainLocationIds()) {
                    // A pain location id must be an integer string, otherwise parseInt throws
                    // NumberFormatException. Counts are keyed by label, so two ids sharing a label
                    // are merged.
                    String key = headacheEntry.getPainLocationLabel(Integer.parseInt(id));
                    map.put(key, IntUtils.orZero(map.get(key)) + 1);
                }
            }

        } else {
            // for each sample, generate a random output
            for (String sample : samples) {
                // Free users get random counts from 0 to 14 per sample, so the legend changes on
                // every refresh and can be all zero.
                int dataPointCount = (int) (Math.random()*15);
                map.put(sample, dataPointCount);
            }
        }
        return map;
    }

    /**
     * Count number of data points per pain type
     * @param painEntries list to parse
     * @param samples if not premium, set random samples!
     * @return filled HashMap
     */
    public HashMap<String, Integer> countPainTypes(ArrayList<HeadacheEntry> painEntries, String[] samples) {
        HashMap<String, Integer> map = new HashMap<>();
        if (BillingManager.getInstance().isPremium()) {
            // fill out hashmap to ease later
            for (HeadacheEntry headacheEntry : painEntries) {
                for (String id : headacheEntry.getPainTypes()) {
                    // do we have an existing string in the map? if so +1
                    map.put(id,(IntUtils.orZero(map.get(id))+1));
                }
            }

        } else {
            // for each sample, generate a random output
            for (String sample : samples) {
                // The same random 0 to 14 sample counts as in countLocations.
                int dataPointCount = (int) (Math.random()*15);
                map.put(sample, dataPointCount);
            }
        }
        return map;
    }

    /**
     * Get entire duration map using raw time, grouping into sets
     * @param painEntries provided
     * @return HashMap<String,Integer> with key duration & no. data points in that duration
     */
    public HashMap<String, Integer> groupDurations(ArrayList<HeadacheEntry> painEntries) {
        HashMap<String, Integer> map = new HashMap<>();
        int arrayCount = 8; // different categories to group by, min to days
        int[] vals = new int[arrayCount];
        // how many minutes for end range? ranges start from 0mins! can reorder but be wary of order changing...
        // in order: 0-30mins, 30mins-1hr, 1hr-4hrs, 4hrs-1day, 1day-4d, 4d-1week, 1week+
        long[] endRanges = new long[]{0L, 30L, TimeUnit.HOURS.toMinutes(1), TimeUnit.HOURS.toMinutes(4),TimeUnit.DAYS.toMinutes(1), TimeUnit.DAYS.toMinutes(4), TimeUnit.DAYS.toMinutes(7),Integer.MAX_VALUE};
        if (BillingManager.getInstance().isPremium()) {
            for (int i = 0; i < painEntries.size(); i++) {
                HeadacheEntry entry = painEntries.get(i);
                // get minutes value!
                long minutes = (entry.getDurationMillis()/1000)/60;
                // for each range, if lower than range, add to that bucket value & then break
                for (int j = 1; j < arrayCount; j++) { // ignore first!
                    if (minutes <= endRanges[j]) {
                        // if so, increment that vals value
                        vals[j]++;
                        break;
                    }
                }
            }
        } else {
            // set fake data
            for (int i = 1; i < arrayCount; i ++) {
                // Sample mode fills buckets 1 to 7 equally, so each label shows the same share.
                vals[i] = 10; // exactly 10 of each
            }
        }
        // finally, build map!
        for (int i = 0; i < vals.length; i ++) {
            if (vals[i] > 0) {
                if (i == vals.length-1) {
                    // The last bucket has no upper bound, so its label uses the previous bound:
                    // 10080 minutes gives "7+ days".
                    map.put(TimeUnit.MINUTES.toDays(endRanges[i-1])+"+ days", vals[i]);
                } else {
                    // build string like 4d - 7d or similar
                    long rangeStart = endRanges[i-1];
                    long rangeEnd = endRanges[i];
                    String startStr;
                    String endStr;
                    // Units are chosen by thresholds. For example, bucket 4 has a start of 240
                    // minutes, which is below 1440 and becomes "4h", and an end of 1440, which is
                    // not below 1440 and becomes "1d", giving "4h - 1d".
                    if (rangeStart < TimeUnit.HOURS.toMinutes(1)) {
                        startStr = rangeStart + "m";
                    } else if (rangeStart < TimeUnit.DAYS.toMinutes(1)) {
                        startStr = TimeUnit.MINUTES.toHours(rangeStart) + "h";
                    } else {
                        startStr = TimeUnit.MINUTES.toDays(rangeStart) + "d";
                    }
                    if (rangeEnd < TimeUnit.HOURS.toMinutes(1)) {
                        endStr = rangeEnd + "m";
                    } else if (rangeEnd < TimeUnit.DAYS.toMinutes(1)) {
                        endStr = TimeUnit.MINUTES.toHours(rangeEnd) + "h";
                    } else {
                        endStr = TimeUnit.MINUTES.toDays(rangeEnd) + "d";
                    }
                    map.put(startStr + " - " + endStr, vals[i]);
                }

            }
        }
        return map;
    }

    public int[] locationColors(Context context) {
        return new int[]{
                ContextCompat.getColor(context,R.color.chart_blue_0),
                ContextCompat.getColor(context,R.color.chart_blue_4),
                ContextCompat.getColor(context,R.color.chart_blue_1),
                ContextCompat.getColor(context,R.color.chart_blue_5),
                ContextCompat.getColor(context,R.color.chart_blue_2),
                ContextCompat.getColor(context,R.color.chart_blue_6),
                ContextCompat.getColor(context,R.color.chart_blue_3),
                ContextCompat.getColor(context,R.color.chart_blue_7)
        };
    }

    public int[] painTypeColors(Context context) {
        return new int[]{
                ContextCompat.getColor(context,R.color.chart_green_0),
                ContextCompat.getColor(context,R.color.chart_green_1),
                ContextCompat.getColor(context,R.color.chart_green_2),
                ContextCompat.getColor(context,R.color.chart_green_3),
                ContextCompat.getColor(context,R.color.chart_green_4),
                ContextCompat.getColor(context,R.color.chart_green_5),
                ContextCompat.getColor(context,R.color.chart_green_6),
                ContextCompat.getColor(context,R.color.chart_green_7)
        };
    }

    public int[] durationColors(Context context) {
        return new int[]{
                ContextCompat.getColor(context,R.color.chart_red_0),
                ContextCompat.getColor(context,R.color.chart_red_1),
                ContextCompat.getColor(context,R.color.chart_red_2),
                ContextCompat.getColor(context,R.color.chart_red_3),
                ContextCompat.getColor(context,R.color.chart_red_4),
                ContextCompat.getColor(context,R.color.chart_red_5),
                ContextCompat.getColor(context,R.color.chart_red_6),
                ContextCompat.getColor(context,R.color.chart_red_7)
        };
    }

    /**
     * Analyze the entry array and create a map containing summary UI info
     * @param analysisEntries all entries to analyze
     * @return map containing info
     */
    public HashMap<String, String> computeSummary(ArrayList<HeadacheEntry> analysisEntries,
                                                  ArrayList<HeadacheEntry> previousEntries) {
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, Integer> symptomMap = new HashMap<>();
        HashMap<String, Integer> triggerMap = new HashMap<>();
        HashMap<Integer, Integer> valueMap = new HashMap<>();
        long totalDurationMillis = 0;
        int worstPain = 0;
        int total_pain = 0;
        String log_type = "No Data";
        String log_trigger_common = "No Data";
        int[] timeOfDayCount = new int[4];
        int[] dayOfWeekCount = new int[7];
        // for every entry in the list
        for (int i = 0; i < analysisEntries.size(); i++) {
            HeadacheEntry entry = analysisEntries.get(i);

            // find common symptom
            for (String id : entry.getPainLocationIds()) {
                String key = entry.getPainLocationLabel(Integer.parseInt(id));
                symptomMap.put(key, IntUtils.orZero(symptomMap.get(key)) + 1);
            }

            // find common trigger
            Set<String> triggers = entry.getTriggerSet();
            if (triggers != null) {
                for (String triggerKey : triggers) {
                    triggerMap.put(triggerKey, IntUtils.orZero(triggerMap.get(triggerKey)) + 1);
                }
            }

            // count pain intensity values
            int val = entry.getPainIntensity();
            valueMap.put(val, IntUtils.orZero(valueMap.get(val)) + 1);

            // calculate time of day
            Date todTime = new Date(entry.getStartDateMillis());
            // GregorianCalendar uses the device's default time zone, so the hour and weekday
            // buckets follow local time.
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(todTime);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Buckets cover every hour exactly once: 5–11, 12–16, 17–20, and the rest (21–23 and
            // 0–4) count as night.
            if (hour >= 5 && hour < 12) {
                // morning, 5am - noon
                timeOfDayCount[0] += 1;
            } else if (hour >= 12 && hour < 17) {
                // afternoon, noon - 5pm
                timeOfDayCount[1] += 1;
            } else if (hour >= 17 && hour < 21) {
                // evening, 5pm - 9pm
                timeOfDayCount[2] += 1;
            } else {
                // night, 9pm - 5am
                timeOfDayCount[3] += 1;
            }
            // check worst event
            if (entry.getPainIntensity() > worstPain) {
                worstPain = entry.getPainIntensity();
            }
            // calc total
            total_pain += entry.getPainIntensity();
            // save duration
            totalDurationMillis += entry.getDurationMillis();
            // get day of the week as index, 0-6 where 0 = sunday
            int dayInt = calendar.get(Calendar.DAY_OF_WEEK)-1;
            // The index is always 0 to 6, so the array of 7 is never overrun.
            dayOfWeekCount[dayInt] = dayOfWeekCount[dayInt]+1;
        }
        // find most common type and trigger
        int max_symptom = 0;
        for (String key : symptomMap.keySet()) {
            Integer count = symptomMap.get(key);
            // With >=, a tie goes to the key seen last in HashMap iteration order. It also lets a
            // key with any count replace the "No Data" default.
            if (count != null && count >= max_symptom) {
                max_symptom = count;
                log_type = key;
            }
        }
        int max_trigger = 0;
        for (String key : triggerMap.keySet()) {
            Integer count = triggerMap.get(key);
            if (count != null && count >= max_trigger) {
                max_trigger = count;
                log_trigger_common = key;
            }
        }
        // averages, NaN when there are no entries
        double painAvg = (double) total_pain / analysisEntries.size();
        double durationAvg = (double) totalDurationMillis / analysisEntries.size();

        // create map from data!
        map.put("type", log_type);
        map.put("trigger_common", log_trigger_common);
        // Hours are truncated, not rounded: an average of 5,400,000 ms (1.5 h) shows "1h".
        map.put("duration_avg", TimeUnit.MILLISECONDS.toHours((long) durationAvg) + "h");
        map.put("pain_avg", (int) painAvg+"");
        map.put("pain_worst", worstPain +"");
        // fill out time of day
        String[] tod = new String[]{"morning", "afternoon", "evening", "night"};
        for (int i = 0; i < 4; i ++) {
            // avoid divide by 0
            if (analysisEntries.size() <= 0) {
                map.put(tod[i], "0");
            } else {
                // what percentage of the entries fall in this time of day?
                int percentage = Math.round(((float) timeOfDayCount[i]/analysisEntries.size())*100);
                map.put(tod[i],percentage+"");
            }
        }
        // fill out day of week
        String[] dow = new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        for (int i = 0; i < 7; i ++) {
            // With no entries every weekday value is "0", and days with no entries are also
            // written as "0".
            if (analysisEntries.size() <= 0) {
                // no entries
                map.put(dow[i],"0");
            } else {
                int dayCount = dayOfWeekCount[i]; // how many entries fell on this day?
                if (dayCount <= 0) {
                    // fill out with 0
                    map.put(dow[i], "0");
                } else {
                    // Unlike time of day, this is formatted with zero decimals by formatNumber
                    // instead of Math.round, e.g. 2 of 3 entries gives a value near 66.7 before
                    // formatting.
                    double percentage = ((double) dayCount/analysisEntries.size())*100.0;
                    map.put(dow[i], HeadacheUtils.formatNumber(percentage, 0, false));
                }
            }
        }
        return map;
    }

}
