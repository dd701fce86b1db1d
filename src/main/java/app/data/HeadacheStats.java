/*
 * Turns completed headache logs from HeadacheDatabaseHelper into statistics for a period and
 * compares two periods for display. computeStats keeps the logs whose start falls in a range. When
 * limit is 0, it fills a raw-typed map with the count, rounded averages, per-key tallies, and the
 * most frequent trigger, symptom and aura. buildSummary takes a previous and a current map of that
 * shape and produces display strings, using percentChange for the relative change in average
 * duration and severity. The keys that computeStats writes, such as items, duration and severity,
 * must match the ones buildSummary reads.
 */
package app.data;

import android.content.Context;

import app.database.HeadacheDatabaseHelper;
import app.headache.HeadacheUtils;
import app.headache.IntUtils;
import app.tracker.model.HeadacheEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class HeadacheStats {

    private static final HeadacheStats instance = new HeadacheStats();

    private HeadacheStats() {
        if (instance != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static HeadacheStats getInstance() {
        return instance;
    }

    /**
     * Gives the relative change from first to second in percent. For example, first 40 and second
     * 50 give (10 / 40) * 100 = 25, which HeadacheUtils.formatNumber receives with 1 and true. A
     * first value of 0 or below returns N/A, which avoids a division by zero.
     */
    public String percentChange(float first, float second) {
        if (first > 0) {
            float percentChange = (((second - first) / first) * 100);
            return HeadacheUtils.formatNumber(percentChange, 1, true);
        } else {
            return "N/A";
        }
    }

    /**
     * Casts values to Integer, so these keys must hold an Integer, as computeStats stores via
     * Math.round of a float, or be absent. An absent key yields null, which goes through
     * IntUtils.orZero.
     */
    public HashMap buildSummary(HashMap previous, HashMap current) {
        HashMap map = new HashMap();

        // total headaches
        int currentHeadaches = IntUtils.orZero((Integer) current.get("items"));
        int prevHeadaches = IntUtils.orZero((Integer) previous.get("items"));

        String headachesCount = "" + currentHeadaches;
        String prevHeadachesCount = "" + prevHeadaches;

        map.put("headachescount", headachesCount);
        map.put("prevheadachescount", prevHeadachesCount);

        // duration
        int currentDuration = IntUtils.orZero((Integer) current.get("duration"));
        int prevDuration = IntUtils.orZero((Integer) previous.get("duration"));
        String percentDuration = percentChange(prevDuration, currentDuration);

        map.put("avgduration", "" + currentDuration);
        map.put("prevavgduration", "" + prevDuration);
        map.put("avgdurationdelta", percentDuration);
        // This is the absolute change: for example, a previous value of 30 and a current value of
        // 45 give 15, which formatNumber receives with 0 and true.
        map.put("avgdurationdiff", HeadacheUtils.formatNumber(currentDuration - prevDuration, 0, true));

        // severity
        int currentSeverity = IntUtils.orZero((Integer) current.get("severity"));
        int prevSeverity = IntUtils.orZero((Integer) previous.get("severity"));
        String percentSeverity = percentChange(prevSeverity, currentSeverity);

        map.put("avgseverity", "" + currentSeverity);
        map.put("prevavgseverity", "" + prevSeverity);
        map.put("avgseveritydelta", percentSeverity);
        map.put("avgseveritydiff", HeadacheUtils.formatNumber(currentSeverity - prevSeverity, 0, true));

        // triggers, symptoms, auras
        map.put("commontrigger", (String) current.get("commontrigger"));
        map.put("commonsymptom", (String) current.get("commonsymptom"));
        map.put("commonaura", (String) current.get("commonaura"));

        return map;
    }

    /**
     * start and end are compared with getStartDateMillis, so they are epoch milliseconds, and both
     * bounds are inclusive. Only a limit of 0 computes more than the count; any other limit
     * returns a map holding just items.
     */
    public HashMap computeStats(Context context, long start, long end, int limit) {

        HashMap result = new HashMap();

        // Every call loads all completed logs and filters them in memory.
        ArrayList<HeadacheEntry> originalItems = HeadacheDatabaseHelper.getInstance(context).getCompletedLogs();
        ArrayList<HeadacheEntry> items = new ArrayList<>();

        // reverse sort, newest start date first
        Collections.sort(originalItems, new Comparator<HeadacheEntry>() {

            public int compareEntries(HeadacheEntry p1, HeadacheEntry p2) {
                // Comparing p2 with p1 gives descending order, and Long.compare avoids the
                // overflow that subtracting the two longs and casting to int could cause.
                return Long.compare(p2.getStartDateMillis(), p1.getStartDateMillis());
            }

            @Override
            public int compare(HeadacheEntry p1, HeadacheEntry p2) {
                return compareEntries(p1, p2);
            }
        });

        // filter to the date range requested
        for (int i = 0; i < originalItems.size(); i++) {
            HeadacheEntry item = originalItems.get(i);
            if (item.getStartDateMillis() >= start && item.getStartDateMillis() <= end) {
                items.add(item);
            }
        }

        // total headaches
        result.put("items", items.size());

        HashMap<String, Integer> triggers = new HashMap<>();
        HashMap<String, Integer> auras = new HashMap<>();
        HashMap<String, Integer> symptoms = new HashMap<>();

        if (limit == 0) {
            // compute stats for the requested range
            int totalPain = 0;
            long totalDuration = 0;
            int count = 0;

            for (HeadacheEntry item : items) {
                count++;
                totalPain += item.getPainIntensity();

                // triggers
                if (item.getTriggerSet() != null) {
                    for (String key: item.getTriggerSet()) {
                        int countForKey = IntUtils.orZero(triggers.get(key));
                        countForKey++;
                        triggers.put(key, countForKey);
                    }
                }

                // symptoms
                if (item.getSymptomsSet() != null) {
                    for (String key: item.getSymptomsSet()) {
                        int countForKey = IntUtils.orZero(symptoms.get(key));
                        countForKey++;
                        symptoms.put(key, countForKey);
                    }
                }

                // auras
                if (item.getAuras() != null) {
                    for (String key: item.getAuras()) {
                        int countForKey = IntUtils.orZero(auras.get(key));
                        countForKey++;
                        auras.put(key, countForKey);
                    }
                }

                totalDuration += item.getDurationMillis();
            }

            // average severity
            float severity = count > 0 ? ((float) totalPain / count): 0;
            // Divided as float, so the average rounds to the nearest whole, e.g. 17 / 4 gives 4.25
            // and 4, 7 / 2 gives 3.5 and 4.
            result.put("severity", Math.round(severity));
            result.put("items", count);

            // average duration in minutes
            float duration = count > 0 ? ((float) totalDuration / count / 1000 / 60): 0;
            // Divided as float, so a 150000 ms average gives 2.5 minutes, rounded to 3. No entries
            // gives 0.
            result.put("duration", Math.round(duration));

            result.put("triggers", triggers);
            result.put("symptoms", symptoms);
            result.put("auras", auras);

            // set most common trigger
            int maxCount = 0;
            String mostCommon = "No Trigger";
            for (String key : triggers.keySet()) {
                int value = triggers.get(key);
                if (value > maxCount) {
                    maxCount = value;
                    mostCommon = key;
                }
            }
            result.put("commontrigger", mostCommon);

            // set most common symptom
            maxCount = 0;
            mostCommon = "No Symptoms";
            for (String key : symptoms.keySet()) {
                int value = symptoms.get(key);
                if (value > maxCount) {
                    maxCount = value;
                    mostCommon = key;
                }
            }
            result.put("commonsymptom", mostCommon);

            // set most common aura
            maxCount = 0;
            mostCommon = "No Aura";
            for (String key : auras.keySet()) {
                int value = auras.get(key);
                if (value > maxCount) {
                    maxCount = value;
                    mostCommon = key;
                }
            }
            result.put("commonaura", mostCommon);
        }

        return result;
    }
}
