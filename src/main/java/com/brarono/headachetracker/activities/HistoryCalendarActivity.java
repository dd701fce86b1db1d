/*
 * Draws the history calendar, where each day that has a completed headache log or a medication log
 * gets a rendered badge as its background. loadCalendar reads both log kinds from the database,
 * then a background task groups them by day key, turns each day's contents into a short badge key,
 * and renders one bitmap per distinct key by laying out the shared cell view kept in the fields.
 * The resulting DayBadgeDecorator list is posted back to the main thread and added to the
 * calendar. onCreate must run first, because loadCalendar and renderDayBadge use the views it
 * looks up, and onResume reloads the calendar on every return.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brarono.headachetracker.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import app.database.HeadacheDatabaseHelper;
import app.headache.HeadacheUtils;
import app.headache.IntUtils;
import app.tracker.model.HeadacheEntry;
import app.tracker.model.MedicationLog;

import locale.LocaleContextWrapper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import billing.BillingManager;

import rater.AppRater;

import prompt.PromptListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.base.AbstractInstant;

public class HistoryCalendarActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private MaterialCalendarView calendarView;
    private RelativeLayout cellView;
    private ImageView headacheIconView;
    private ImageView badgeIconView;
    private TextView countText;
    private ImageView medicineIcon;

    /**
     * Mixed list of HeadacheEntry and MedicationLog objects from the latest load; each load
     * replaces it with a new list.
     */
    private ArrayList logEntries;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    public void loadCalendar() {
        // Only the spinner is visible from here until the posted decorators arrive, and the old
        // badges are removed below, so old and new badges are never shown together.
        showOnly(progressBar);
        logEntries = new ArrayList();
        // Headache logs are added first and medication logs after; the grouping below gives the
        // same result in either order.
        logEntries.addAll(HeadacheDatabaseHelper.getInstance(this).getCompletedLogs());
        logEntries.addAll(HeadacheDatabaseHelper.getInstance(this).getAllMedicineEntries());
        calendarView.removeDecorators();
        // the task reads this load's list, not one a later load fills
        final ArrayList entries = logEntries;
        // Grouping and badge rendering run off the main thread; only the final calendar update is
        // posted back.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DayBadgeDecorator> badgeDays = new ArrayList<>();
                // days maps a date key to every log on that day; badgeMap caches one drawable per
                // badge key, so ten days that each hold one location-3 headache and no medicine
                // render '3-1-nomed' once and share it.
                HashMap<String, ArrayList> days = new HashMap<>();
                HashMap<String, BitmapDrawable> badgeMap = new HashMap<>();

                // Anything that is not a HeadacheEntry is cast to MedicationLog, so any other type
                // in the list throws ClassCastException.
                for (Object item : entries) {
                    if (item instanceof HeadacheEntry) {
                        HeadacheEntry headacheEntry = (HeadacheEntry) item;
                        // A headache is filed under the day it started, using the same key format
                        // as the medication branch so both kinds land in one list per day.
                        String date = HeadacheUtils.formatDateKey(headacheEntry.getStartDateMillis(), null);
                        ArrayList dayEntries = days.get(date);
                        if (dayEntries == null) {
                            dayEntries = new ArrayList();
                            dayEntries.add(headacheEntry);
                        } else {
                            dayEntries.add(headacheEntry);
                        }
                        // The put is needed for a new list; for an existing list it stores the
                        // same list again.
                        days.put(date, dayEntries);
                    } else {
                        MedicationLog medicationLog = (MedicationLog) item;
                        String date = HeadacheUtils.formatDateKey(medicationLog.getDate(), null);
                        ArrayList dayEntries = days.get(date);
                        if (dayEntries == null) {
                            dayEntries = new ArrayList();
                            dayEntries.add(medicationLog);
                        } else {
                            dayEntries.add(medicationLog);
                        }
                        days.put(date, dayEntries);
                    }
                }

                for (Map.Entry<String, ArrayList> entry : days.entrySet()) {
                    String dayKey = entry.getKey();
                    // The key is parsed back into an instant so the decorator can match it to a
                    // calendar day.
                    AbstractInstant day = HeadacheUtils.parseDateKey(dayKey, null);
                    ArrayList dayLogs = entry.getValue();

                    boolean showMedicine = false;

                    ArrayList<HeadacheEntry> actualLogs = new ArrayList<>();

                    // A medication log only sets the flag; only headache entries are counted, so a
                    // day with two headaches and three doses yields a count of 2 with the medicine
                    // mark.
                    for (Object item : dayLogs) {
                        if (item instanceof MedicationLog) {
                            showMedicine = true;
                        } else {
                            actualLogs.add((HeadacheEntry)item);
                        }
                    }

                    // A day holding only medication logs passes an empty list and gets the key
                    // '+-0-med'.
                    String dayBadgeKey = buildDayKey(actualLogs, showMedicine);
                    BitmapDrawable img;
                    if (!badgeMap.containsKey(dayBadgeKey)) {
                        img = renderDayBadge(dayBadgeKey);
                        badgeMap.put(dayBadgeKey, img);
                    } else {
                        img = badgeMap.get(dayBadgeKey);
                    }

                    // Days with the same key share one BitmapDrawable from the cache.
                    badgeDays.add(new DayBadgeDecorator(day.toDate(), img));
                }

                // Decorators and visibility must change on the main thread; if the activity is
                // finishing by then, the result is dropped.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            calendarView.addDecorators(badgeDays);
                            showOnly(calendarView);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.history));

        progressBar = this.findViewById(R.id.progressBar);
        calendarView = this.findViewById(R.id.calendarView);

        // Inflated against the calendar to get layout params but not attached, so it serves only
        // as the template that renderDayBadge draws into bitmaps.
        cellView = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_calendar_cell, calendarView, false);
        countText = cellView.findViewById(R.id.poop_count_tv);
        headacheIconView = cellView.findViewById(R.id.poop_iv);
        badgeIconView = cellView.findViewById(R.id.poop_iv_dot);
        medicineIcon = cellView.findViewById(R.id.medicine_iv);

        // The selection is cleared at once so no day stays highlighted; a tap only opens the entry
        // options for that day's millis.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                calendarView.setDateSelected(date, false);

                Date day = date.getDate();

                HeadacheUtils.showEntryOptions(HistoryCalendarActivity.this, day.getTime());
            }
        });

        // The banner is created and loaded only for non-premium users; for premium users the
        // container is just hidden.
        LinearLayout adViewLayout = findViewById(R.id.adView);
        if (!BillingManager.getInstance().isPremium()) {
            adViewLayout.setVisibility(View.VISIBLE);
            BaseAdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_unit_id));
            adViewLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdSize(HeadacheUtils.getScreenInfo(this));
            adView.loadAd(adRequest);
        } else {
            adViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.history_calendar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_add_log:
                HeadacheUtils.showLogTypeDialog(this);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Visibility is checked again on each resume because premium status can differ from when
        // onCreate ran; the ad view itself is created only in onCreate.
        LinearLayout adViewLayout = findViewById(R.id.adView);
        if (!BillingManager.getInstance().isPremium()) {
            adViewLayout.setVisibility(View.VISIBLE);
        } else {
            adViewLayout.setVisibility(View.GONE);
        }

        // Reloading on each resume makes logs added or removed in other screens appear on return.
        loadCalendar();

        // Rate This App prompt
        AppRater.getInstance().showPromptIfNeeded(this, Long.MAX_VALUE, 3, false, new PromptListener() {
            // All three callbacks log the same RTA event and differ only in the action value; each
            // also sends the launch count and the days since install as strings.
            @Override
            public void onCancel() {
                Bundle params = new Bundle();
                params.putString("action", "cancel");
                params.putString("launch_times", String.valueOf(AppRater.getInstance().getLaunchCount(HistoryCalendarActivity.this)));
                params.putString("install_days", String.valueOf(HeadacheUtils.getInstallDays(HistoryCalendarActivity.this)));
                FirebaseAnalytics.getInstance(HistoryCalendarActivity.this).logEvent("RTA", params);
            }

            @Override
            public void onNo() {
                Bundle params = new Bundle();
                params.putString("action", "no");
                params.putString("launch_times", String.valueOf(AppRater.getInstance().getLaunchCount(HistoryCalendarActivity.this)));
                params.putString("install_days", String.valueOf(HeadacheUtils.getInstallDays(HistoryCalendarActivity.this)));
                FirebaseAnalytics.getInstance(HistoryCalendarActivity.this).logEvent("RTA", params);
            }

            @Override
            public void onYes() {
                Bundle params = new Bundle();
                params.putString("action", "yes");
                params.putString("launch_times", String.valueOf(AppRater.getInstance().getLaunchCount(HistoryCalendarActivity.this)));
                params.putString("install_days", String.valueOf(HeadacheUtils.getInstallDays(HistoryCalendarActivity.this)));
                FirebaseAnalytics.getInstance(HistoryCalendarActivity.this).logEvent("RTA", params);
            }
        });
    }

    /**
     * Builds the cache key icon-count-med or icon-count-nomed, where icon is the first pain
     * location id when there is exactly one headache and '+' otherwise; one headache at location 4
     * with medicine gives '4-1-med', and three headaches without gives '+-3-nomed'.
     */
    public String buildDayKey(ArrayList<HeadacheEntry> dayLogs, boolean showMedicine) {
        String dayString = "";

        if (dayLogs.size() == 1) {
            // With one entry, only the first id its location collection yields is used, even if
            // that headache has several locations.
            dayString = dayString + dayLogs.get(0).getPainLocationIds().iterator().next();
        } else {
            dayString = dayString + "+";
        }

        dayString = dayString + "-" + dayLogs.size();

        if (showMedicine) {
            dayString = dayString + "-med";
        } else {
            dayString = dayString + "-nomed";
        }

        return dayString;
    }

    public BitmapDrawable renderDayBadge(String dayKey) {
        // The key is split on '-', so this relies on a location id containing no hyphen; the parts
        // are icon, count and medicine flag.
        String[] parts = dayKey.split("-");
        String icon = parts[0];
        String numItems = parts[1];
        String med = parts[2];

        int count = IntUtils.orZero(Integer.valueOf(numItems));

        // Every child of the shared cell is set on each call, since the state from the previously
        // rendered key would otherwise carry over; a count of 0 hides everything, 1 shows the
        // location icon, and 2 or more shows the number over the badge drawable.
        if (count <= 0) {
            countText.setVisibility(View.INVISIBLE);
            headacheIconView.setVisibility(View.INVISIBLE);
            badgeIconView.setVisibility(View.INVISIBLE);
        } else if (count == 1) {
            countText.setVisibility(View.INVISIBLE);
            headacheIconView.setVisibility(View.VISIBLE);
            badgeIconView.setVisibility(View.INVISIBLE);
            // The icon part is parsed only in this branch, and '+' never reaches it because
            // buildDayKey writes '+' only when the count is not 1.
            Drawable headacheIcon = HeadacheUtils.getHeadacheIcon(this, Integer.parseInt(icon));
            headacheIcon.setBounds(0,0,headacheIcon.getIntrinsicWidth(),headacheIcon.getIntrinsicHeight());
            headacheIconView.setImageDrawable(headacheIcon);
        } else {
            countText.setVisibility(View.VISIBLE);
            headacheIconView.setVisibility(View.INVISIBLE);
            badgeIconView.setVisibility(View.VISIBLE);
            countText.setText(parts[1]);
            Drawable badgeBmp = ContextCompat.getDrawable(this, R.drawable.badge);
            badgeBmp.setBounds(0,0,badgeBmp.getIntrinsicWidth(),badgeBmp.getIntrinsicHeight());
            badgeIconView.setImageDrawable(badgeBmp);
            badgeIconView.setVisibility(View.VISIBLE);
        }

        // The medicine mark is likewise set on every call, for the same reason.
        if (med.equalsIgnoreCase("med")) {
            medicineIcon.setVisibility(View.VISIBLE);
        } else {
            medicineIcon.setVisibility(View.GONE);
        }

        cellView.setBackground(ContextCompat.getDrawable(this, R.drawable.colour_tag_none));

        cellView.setDrawingCacheEnabled(true);
        // Measuring with UNSPECIFIED lets the detached cell take its own preferred size, and the
        // layout call then gives it bounds so it can be drawn.
        cellView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cellView.layout(0, 0, cellView.getMeasuredWidth(), cellView.getMeasuredHeight());
        cellView.buildDrawingCache(false);
        Bitmap viewBitmap = HeadacheUtils.captureView(cellView);
        cellView.setDrawingCacheEnabled(false);
        // The capture is halved in each dimension, so 120 by 96 pixels becomes 60 by 48; integer
        // division drops an odd pixel.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(viewBitmap, viewBitmap.getWidth() / 2, viewBitmap.getHeight() / 2, false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, baos);
        // Only the full-size capture is recycled; the scaled copy is the one the returned drawable
        // keeps.
        viewBitmap.recycle();
        return new BitmapDrawable(getResources(), scaledBitmap);
    }

    /**
     * Hides both the progress bar and the calendar, then shows the one passed in; callers pass one
     * of those two.
     */
    private void showOnly(View view) {
        progressBar.setVisibility(View.GONE);
        calendarView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Paints one day's badge: each instance matches a single CalendarDay and sets its drawable as
     * that day's background.
     */
    public class DayBadgeDecorator implements DayViewDecorator {
        private final BitmapDrawable badge;
        private final CalendarDay day;

        private DayBadgeDecorator(Date date, BitmapDrawable badge) {
            // CalendarDay keeps only year, month and day, so the time of day in the parsed instant
            // does not affect matching.
            day = CalendarDay.from(date);
            this.badge = badge;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return day.equals(this.day);
        }

        @Override
        public void decorate(DayViewFacade facade) {
            facade.setBackgroundDrawable(this.badge);
        }
    }
}
