/*
 * Fills the local database with random headache logs and medication entries, but only when
 * HeadacheUtils.isEnabledFlag is true. createTestData first runs seedDefaults so that medicine and
 * trigger types exist, reads those types back, and then walks back 300 days from now. For each day
 * it inserts zero to two random headache entries and, half of the time, one medication entry.
 * Every random value comes from a fresh Random instance.
 */
package app.data;

import android.app.Activity;
import android.widget.Toast;

import app.database.HeadacheDatabaseHelper;
import app.headache.HeadacheData;
import app.headache.HeadacheUtils;
import app.tracker.model.HeadacheEntry;
import app.tracker.model.MedicationLog;
import app.tracker.model.SymptomItem;
import app.tracker.model.TriggerItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TestDataGenerator {

    private static final TestDataGenerator instance = new TestDataGenerator();

    private TestDataGenerator() {
        if (instance != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    /**
     * Returns 0 to 99 characters. Four of the 40 pool characters are spaces, so about 1 character
     * in 10 is a space.
     */
    private String randomText() {

        String allowedChars = "0123456789abcdefghijklmnopqrstuvwxyz    ";

        String text = "";

        int len = new Random().nextInt(100);

        for (int i = 0; i < len; i++) {
            text += allowedChars.charAt(new Random().nextInt(allowedChars.length()));
        }

        return text;
    }

    public static TestDataGenerator getInstance() {
        return instance;
    }

    /**
     * When fewer types are stored than there are defaults, every default name is inserted,
     * including names already stored. For example, with 2 stored types and 5 defaults, all 5 are
     * inserted, giving 7. When equal or more are stored, nothing is inserted.
     */
    private void seedDefaults(Activity activity) {

        // add default med types
        int numExistingMed = HeadacheDatabaseHelper.getInstance(activity).getAllMedicineTypes().size();
        if (numExistingMed < HeadacheData.medications.length) {
            for (String name : HeadacheData.medications) {
                TriggerItem medicationType = new TriggerItem();
                medicationType.setName(name);

                HeadacheDatabaseHelper.getInstance(activity).insertMedicineType(medicationType);
            }
        }

        // add default trigger types
        int numExistingTrigger = HeadacheDatabaseHelper.getInstance(activity).getAllTriggerTypes().size();
        if (numExistingTrigger < HeadacheData.triggers.length) {
            for (String name : HeadacheData.triggers) {
                SymptomItem triggerType = new SymptomItem();
                triggerType.setName(name);

                HeadacheDatabaseHelper.getInstance(activity).insertTriggerType(triggerType);
            }
        }
    }

    private boolean isDebugBuild() {

        if (HeadacheUtils.isEnabledFlag()) {
            return true;
        } else {
            return false;
        }
    }

    public void createTestData(Activity activity) {

        // Returns without touching the database when the flag is false.
        if (!isDebugBuild()) {
            return;
        }

        // make sure default med and trigger types exist
        seedDefaults(activity);

        // Medicine types are read as TriggerItem and trigger types as SymptomItem, matching how
        // seedDefaults inserts them.
        ArrayList<TriggerItem> medicationTypes = HeadacheDatabaseHelper.getInstance(activity).getAllMedicineTypes();
        ArrayList<SymptomItem> triggerTypes = HeadacheDatabaseHelper.getInstance(activity).getAllTriggerTypes();

        // 300 days of data
        for (int i = 0; i < 300; i++) {
            // Recomputed on each pass: day i is now minus i times 24 hours, so i = 0 is today.
            long day = System.currentTimeMillis();
            day -= TimeUnit.DAYS.toMillis(i);

            int randomMax = 3;
            // nextInt(3) gives 0, 1 or 2 headaches for the day.
            int numHeadaches = new Random().nextInt(randomMax);

            for (int j = 0; j < numHeadaches; j++) {

                HeadacheEntry entry = new HeadacheEntry();

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(day);
                // The hour is 0 to 22, while the minutes, seconds and milliseconds keep the values
                // of the current time.
                cal.set(Calendar.HOUR_OF_DAY, new Random().nextInt(23));

                long startDate = cal.getTimeInMillis();

                entry.setStartDate(startDate);
                // The duration runs from 0 to 10079 minutes, which is just under 7 days.
                entry.setEndDateMillis(startDate + TimeUnit.MINUTES.toMillis(new Random().nextInt(10080)));

                int numLocations = HeadacheData.locations.length;
                // The pain location is stored as an index string from 0 to locations.length - 1.
                entry.addPainLocation(String.valueOf(new Random().nextInt(numLocations)));

                Set<String> painTypes = new HashSet<>();
                for (String pain : HeadacheData.qualities) {
                    if (new Random().nextBoolean()) {
                        painTypes.add(pain);
                    }
                }
                entry.setPainTypes(painTypes);

                // Intensity runs from 0 to 9.
                entry.setPainIntensity(new Random().nextInt(10));

                Set<String> symptoms = new HashSet<>();
                for (String symptom : HeadacheData.symptoms) {
                    if (new Random().nextBoolean()) {
                        symptoms.add(symptom);
                    }
                }
                entry.setSymptoms(symptoms);

                Set<String> auras = new HashSet<>();
                for (String symptom : HeadacheData.auraSymptoms) {
                    if (new Random().nextBoolean()) {
                        auras.add(symptom);
                    }
                }
                entry.setAuras(auras);

                if (new Random().nextBoolean()) {
                    entry.setRemedies(randomText());
                }

                if (new Random().nextBoolean()) {
                    entry.setNotesText(randomText());
                }

                Set<String> triggersFound = new HashSet<>();
                // Trigger names come from the stored types, so computeStats tallies names that
                // exist in the database.
                for (SymptomItem triggerType : triggerTypes) {
                    if (new Random().nextBoolean()) {
                        triggersFound.add(triggerType.getName());
                    }
                }
                entry.setTriggers(triggersFound);

                HeadacheDatabaseHelper.getInstance(activity).insertLog(entry);
            }

            // add a med
            if (new Random().nextBoolean()) {
                MedicationLog log = new MedicationLog();
                // The medication date is the day's raw time, without the random hour used for
                // headaches.
                log.setDate(day);

                // determine medicine type
                TriggerItem medicationType = medicationTypes.get(new Random().nextInt(medicationTypes.size()));
                log.setMedicationId(medicationType.getId());

                log.setDosage(String.valueOf(new Random().nextInt(100)));

                HeadacheDatabaseHelper.getInstance(activity).insertMedicineEntry(log);
            }
        }

        // Shown once, after all the inserts for the 300 days are done.
        Toast.makeText(activity, "test data created", Toast.LENGTH_SHORT).show();
    }
}
