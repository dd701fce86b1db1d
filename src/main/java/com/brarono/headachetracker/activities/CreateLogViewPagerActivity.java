/*
 * Guides the user through three pager pages that fill in one HeadacheEntry, then saves it. The
 * entry comes from the "entry" extra when editing, or is created with its start at the "date"
 * extra (now by default) and its end one hour later. The pages share that entry: two fragments
 * receive it directly, and public setters let callers update fields on it. The previous and next
 * buttons move between pages. On the last page, next calls saveEntry, which validates the entry,
 * writes it to the database, sends it to CloudSync, then closes and opens LogCompletionActivity. A
 * banner ad is added unless billing reports premium.
 */
package com.brarono.headachetracker.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import billing.BillingManager;

import com.brarono.headachetracker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.material.tabs.TabLayout;

import app.database.HeadacheDatabaseHelper;

import app.tracker.model.HeadacheEntry;

import app.ui.logfragments.PainLocationFragment;
import app.ui.logfragments.PainTypeIntensityFragment;
import app.ui.logfragments.TriggersFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.data.CloudSync;

import app.headache.HeadacheUtils;

public class CreateLogViewPagerActivity extends AppCompatActivity {

    /**
     * Drives the button labels, the offscreen limit and the adapter's page count. It must match
     * the positions 0 to 2 that LogPagerAdapter.getItem builds.
     */
    public static int pageCount = 3;

    /**
     * Public and shared. PainTypeIntensityFragment gets it through its constructor and
     * TriggersFragment through setEntry, so their edits land on this same object that saveEntry
     * writes.
     */
    public HeadacheEntry entry;
    private Button previousButton, nextButton;
    private ViewPager viewPager;

    private String parent;

    /**
     * With pageCount 3: position 0 shows cancel and ">", position 1 shows "<" and ">", and
     * position 2 shows "<" and the done label.
     */
    private void updateNavigationButtons(int position) {
        if (position == 0) {
            previousButton.setText(android.R.string.cancel);
            nextButton.setText(">");
        } else if (position < pageCount-1) {
            previousButton.setText("<");
            nextButton.setText(">");
        } else {
            previousButton.setText("<");
            nextButton.setText(getString(R.string.done));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_log_viewpager);

        // Not used here except to be passed unchanged to LogCompletionActivity after saving.
        parent = getIntent().getStringExtra("parent");

        //action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.create_log));

        //date selected in episode details
        Date selectedDate = new Date(getIntent().getLongExtra("date", new Date().getTime()));

        //try to restore existing entry
        entry = (HeadacheEntry) getIntent().getSerializableExtra("entry");

        //start new entry
        if (entry == null) {
            // A new entry defaults to a one hour episode, for example a date of 10:00 gives an end
            // of 11:00.
            entry = new HeadacheEntry();
            entry.setStartDate(selectedDate.getTime());
            entry.setEndDateMillis(selectedDate.getTime() + TimeUnit.HOURS.toMillis(1));
        }

        previousButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);
        viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tabDots);

        // keep every page alive while switching between them
        viewPager.setOffscreenPageLimit(pageCount-1);
        viewPager.setAdapter(new LogPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                updateNavigationButtons(position);
            }
        });

        // The second argument makes the dot indicator refresh itself when the adapter's data
        // changes.
        tabLayout.setupWithViewPager(viewPager, true);
        // onPageSelected is not called for the initial page, so the first labels are set here.
        updateNavigationButtons(0);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving from the first page goes through the same confirmation as the system
                // back button.
                if (viewPager.getCurrentItem() == 0) {
                    HeadacheUtils.confirmLeave(CreateLogViewPagerActivity.this);
                } else if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }

                if (v != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides any keyboard opened on the current page so it does not stay open over
                    // the page being switched to.
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only on the last page does next save. Every earlier page just advances.
                if (viewPager.getCurrentItem() < pageCount-1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else if (viewPager.getCurrentItem() == pageCount-1) {
                    //done
                    saveEntry();
                }

                if (v != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        //admob
        LinearLayout adViewLayout = findViewById(R.id.adView);

        //show ads unless premium is purchased
        if (!BillingManager.getInstance().isPremium()) {
            adViewLayout.setVisibility(View.VISIBLE);
            BaseAdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_unit_id));
            adViewLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad size has to be set before loadAd is called. The ad view is added to the
            // layout first so it is in place when the ad arrives.
            adView.setAdSize(HeadacheUtils.getScreenInfo(this));
            adView.loadAd(adRequest);
        } else {
            adViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; this activity starts nothing for a result itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setStartTime(long time) {
        entry.setStartDate(time);
    }

    public void setEndTime(long time) {
        entry.setEndDateMillis(time);
    }

    public void setIntensity(int newIntensity) {
        entry.setPainIntensity(newIntensity);
    }

    public void setNotes(String notes) {
        // Null notes are ignored, which keeps any notes already on the entry.
        if (notes != null) {
            entry.setNotesText(notes);
        }
    }

    public void setTypes(Set<String> newPainTypes) {
        entry.setPainTypes(newPainTypes);
    }

    public void setPainLocations(Set<String> newPainLocations) {
        entry.setPainLocations(newPainLocations);
    }

    public void setRemedies(String newRemedies) {
        entry.setRemedies(newRemedies);
    }

    public void setAuras(Set<String> newAuras) {
        entry.setAuras(newAuras);
    }

    public void setSymptoms(Set<String> newSymptoms) {
        entry.setSymptoms(newSymptoms);
    }

    @Override
    public void onBackPressed() {
        //Check leaving on unsaved changes
        HeadacheUtils.confirmLeave(this);
    }

    /**
     * Checks run in order: an end before the start blocks saving first, and an equal start and end
     * passes that check. Only then is isValid consulted, and on failure a bullet line is added for
     * each of location, intensity or type that is empty or zero.
     */
    public void saveEntry() {
        long startTime = entry.getStartDateMillis();
        long endTime = entry.getEndDate();

        if (endTime < startTime) {
            new AlertDialog.Builder(this).setTitle("Invalid duration")
                    .setMessage("Your end time is set to be before your start time. Please correct this before continuing")
                    .setPositiveButton("Ok", null).create().show();
        } else if (!entry.isValid()) {
            String errors = "";

            if (entry.getPainLocationIds().size() <= 0) {
                errors += "* PAIN LOCATION\n";
            }

            if (entry.getPainIntensity() <= 0) {
                errors += "* PAIN INTENSITY\n";
            }

            if (entry.getPainTypes().size() <= 0) {
                errors += "* PAIN TYPE(S)\n";
            }

            new AlertDialog.Builder(this).setTitle("Missing Data")
                    .setMessage("The following components of your entry are missing:\n\n" + errors + "\nPlease go back and set them before continuing")
                    .setPositiveButton("Ok", null).create().show();
        } else {
            //add symptom log to storage
            nextButton.setEnabled(false);
            HeadacheDatabaseHelper.getInstance(this).insertLog(entry);

            CloudSync.getInstance().logEpisode(this, entry);

            //close create log activity
            finish();

            Intent intent = new Intent(this, LogCompletionActivity.class);
            intent.putExtra("parent", parent);
            intent.putExtra("logItem", entry);
            startActivity(intent);
        }
    }

    /**
     * FragmentPagerAdapter asks getItem only when the fragment manager has no fragment for that
     * position yet. With pageCount 3 the default case is not reached.
     */
    private class LogPagerAdapter extends FragmentPagerAdapter {

        LogPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return new PainLocationFragment();
                case 1: return new PainTypeIntensityFragment(entry);
                case 2:
                    TriggersFragment triggersFragment = new TriggersFragment();
                    triggersFragment.setEntry(entry);
                    return triggersFragment;
                default: return new PainLocationFragment();
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
