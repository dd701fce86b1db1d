/*
 * Checks HeadacheStats against the real database helper under Robolectric. Each test resets the
 * device with Host.freshDevice, inserts logs through log(), and reads the computeStats and
 * buildSummary maps as space-joined values through show(). The first test pins the inclusive range
 * bounds and the summary deltas. The second pins the defaults for an empty range and how a zero
 * previous value is reported.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.database.HeadacheDatabaseHelper;
import app.tracker.model.HeadacheEntry;

import com.brarono.headachetracker.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class HeadacheStatsTest {
    /**
     * END is exactly seven days after START. Logs at START and END fall inside [START, END], and
     * the one at END + 1 lies outside, which is what shows that both ends are inclusive.
     */
    private static final long MINUTE = 60_000L, START = 1_700_000_000_000L, END = START + 7 * 24 * 60 * MINUTE;
    private final Context context = RuntimeEnvironment.getApplication();
    private final HeadacheStats stats = HeadacheStats.getInstance();

    private void log(long start, int minutes, int pain, String triggers, String symptoms, String auras) {
        HeadacheEntry entry = new HeadacheEntry();
        entry.setStartDate(start);
        // minutes is an int, but it multiplies a long, so the product is computed in long
        // arithmetic.
        entry.setEndDateMillis(start + minutes * MINUTE);
        entry.addPainLocation("1");
        entry.setPainIntensity(pain);
        // Each space-separated word becomes one set item, so "stress light" gives two triggers.
        entry.setTriggers(new HashSet<>(Arrays.asList(triggers.split(" "))));
        entry.setSymptoms(new HashSet<>(Arrays.asList(symptoms.split(" "))));
        entry.setAuras(new HashSet<>(Arrays.asList(auras.split(" "))));
        HeadacheDatabaseHelper.getInstance(context).insertLog(entry);
    }

    private static String show(HashMap map, String keys) {
        StringBuilder out = new StringBuilder();
        // A missing key prints as "null", so a wrong key name shows up in the joined string.
        for (String key : keys.split(" ")) out.append(out.length() == 0 ? "" : " ").append(map.get(key));
        return out.toString();
    }

    @Test
    public void computeStatsOverAnInclusiveRangeAndSummarizeAgainstThePreviousOne() throws Exception {
        Host.freshDevice();
        log(START, 60, 5, "stress light", "nausea", "zigzag");
        log(END, 33, 2, "stress", "nausea fatigue", "zigzag");
        log(END + 1, 600, 9, "wine", "fatigue", "spots");

        HashMap current = stats.computeStats(context, START, END, 0);
        // Only the first two logs count. Both averages round up from .5: (5 + 2) / 2 = 3.5 gives
        // 4, and (60 + 33) / 2 = 46.5 gives 47. stress, nausea and zigzag are the items the two
        // logs share.
        assertEquals("2 4 47 stress nausea zigzag", show(current, "items severity duration commontrigger commonsymptom commonaura"));
        // With 1 as the last argument, the map carries only the item count.
        assertEquals("{items=2}", stats.computeStats(context, START, END, 1).toString());

        // The previous period here is START alone, which holds only the first log: 1 headache of
        // 60 minutes at severity 5.
        HashMap summary = stats.buildSummary(stats.computeStats(context, START, START, 0), current);
        // Duration 47 against 60 is a difference of -13 and -21.7 percent (13 / 60 = 21.67).
        // Severity 4 against 5 is a difference of -1 and -20 percent.
        assertEquals("2 1 47 60 -21.7 -13 4 5 -20 -1 stress nausea zigzag", show(summary, "headachescount prevheadachescount"
                + " avgduration prevavgduration avgdurationdelta avgdurationdiff avgseverity prevavgseverity avgseveritydelta"
                + " avgseveritydiff commontrigger commonsymptom commonaura"));
    }

    @Test
    public void emptyRangeGivesDefaultsAndNoPercentChange() throws Exception {
        Host.freshDevice();
        HashMap empty = stats.computeStats(context, START, END, 0);
        // An empty range yields zeros and the placeholder names for the most common trigger,
        // symptom and aura.
        assertEquals("0 0 0 No Trigger No Symptoms No Aura", show(empty, "items severity duration commontrigger commonsymptom commonaura"));

        HashMap current = new HashMap();
        current.put("duration", 50);
        current.put("severity", 4);
        // With a previous value of 0, the percent fields read N/A, while the differences are the
        // current values signed with "+".
        assertEquals("0 N/A +50 N/A +4", show(stats.buildSummary(empty, current),
                "headachescount avgdurationdelta avgdurationdiff avgseveritydelta avgseveritydiff"));
        HashMap previous = new HashMap();
        previous.put("duration", 40);
        // 40 to 50 is a rise of 10, which is 25 percent, written with a leading "+".
        assertEquals("+25", stats.buildSummary(previous, current).get("avgdurationdelta"));
    }
}
