/*
 * Writes this device's profile fields and headache episode summaries to Firebase Realtime
 * Database, signing in anonymously first when no Firebase user is present. Each public method
 * passes ensureSignedIn an inner Callback: its onAdded does the database work and its onRemoved
 * handles a failed sign-in. Profile data lives under profiles/<HeadacheUtils.getAndroidId>/<short
 * key>, while episodes go to a shared logs node. Methods that take a Callback report onAdded when
 * the write completes without a DatabaseError and onRemoved otherwise, and they accept a null
 * callback. The record and log methods report no result.
 */
package app.data;

import android.app.Activity;

import app.headache.Callback;
import app.headache.HeadacheUtils;
import app.tracker.model.HeadacheEntry;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Set;

/**
 * Holds no per-call state, so every method reads the Firebase singletons afresh and the one
 * instance can be shared across activities.
 */
public class CloudSync {

    private static final CloudSync instance = new CloudSync();

    /**
     * The static field is still null while its own initializer runs this constructor, so the first
     * construction passes and any later construction throws.
     */
    private CloudSync() {
        if (instance != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static CloudSync getInstance() {
        return instance;
    }

    /**
     * Calls onAdded at once when mAuth.getCurrentUser() is non-null; otherwise waits for the task from
     * mAuth.signInAnonymously() and calls onAdded on success, onRemoved on failure. callback must not be null
     * here. The listener is bound to the activity, so if it stops before the task completes,
     * neither callback runs.
     */
    public void ensureSignedIn(Activity activity, Callback callback) {

        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        if (mAuth.getCurrentUser() == null) {
            mAuth.signInAnonymously()
                    .addOnCompleteListener(activity, new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if (task.isSuccessful()) {
                                // Both outcomes pass null as the result, so callers learn only
                                // success or failure.
                                callback.onAdded(null);
                            } else {
                                callback.onRemoved(null);
                            }
                        }
                    });
        } else {
            callback.onAdded(null);
        }

    }

    /**
     * Stores birthDate exactly as given under the bd child and replaces any earlier value; the
     * string is not checked or reformatted here.
     */
    public void saveBirthDate(final Activity activity, final String birthDate, final Callback callback) {
        ensureSignedIn(activity, new Callback() {
            @Override
            public void onAdded(Object result) {
                FirebaseDatabase.getInstance().getReference()
                        .child("profiles")
                        .child(HeadacheUtils.getAndroidId(activity))
                        .child("bd")
                        .setValue(birthDate, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                // The completion listener fires once for this setValue, so the
                                // caller's callback runs exactly once on this path.
                                if (firebaseError != null) {
                                    if (callback != null) {
                                        callback.onRemoved(null);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onAdded(null);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onRemoved(Object result) {
                // A failed anonymous sign-in is reported the same way as a failed write, so
                // callers cannot tell the two apart.
                if (callback != null) {
                    callback.onRemoved(null);
                }
            }
        });
    }

    /**
     * Replaces the whole cnd node with the current set, so conditions removed locally also
     * disappear remotely. For example, the set {a, b} is stored as {a: yes, b: yes}.
     */
    public void uploadConditions(final Activity activity, final Callback callback) {
        ensureSignedIn(activity, new Callback() {
            @Override
            public void onAdded(Object result) {
                Set<String> conditions = HeadacheUtils.getConditions(activity);
                HashMap<String, String> map = new HashMap();
                for (String condition : conditions) {
                    map.put(condition, "yes");
                }

                FirebaseDatabase.getInstance().getReference()
                        .child("profiles")
                        .child(HeadacheUtils.getAndroidId(activity))
                        .child("cnd")
                        .setValue(map, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                if (firebaseError != null) {
                                    if (callback != null) {
                                        callback.onRemoved(null);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onAdded(null);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onRemoved(Object result) {
                if (callback != null) {
                    callback.onRemoved(null);
                }
            }
        });
    }

    /**
     * Stores the time of the first open only once and takes no callback. A read error reaches the
     * empty onCancelled and a failed sign-in reaches the empty onRemoved, so both pass silently.
     */
    public void recordFirstOpen(final Activity activity) {
        ensureSignedIn(activity, new Callback() {
            @Override
            public void onAdded(Object result) {
                FirebaseDatabase.getInstance().getReference()
                        .child("profiles")
                        .child(HeadacheUtils.getAndroidId(activity))
                        .child("fo")
                        .addListenerForSingleValueEvent(new ValueEventListener() {

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }

                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // only store the first open time if none is stored yet
                                if (!snapshot.exists()) {
                                    // The write has no completion listener, so its outcome is not
                                    // observed.
                                    FirebaseDatabase.getInstance().getReference()
                                            .child("profiles")
                                            .child(HeadacheUtils.getAndroidId(activity))
                                            .child("fo")
                                            .setValue(System.currentTimeMillis());
                                }
                            }
                        });
            }

            @Override
            public void onRemoved(Object result) {
            }
        });
    }

    /**
     * Follows the same pattern as saveBirthDate, storing gender unchanged under the gnd child.
     */
    public void uploadGender(final Activity activity, final String gender, final Callback callback) {
        ensureSignedIn(activity, new Callback() {
            @Override
            public void onAdded(Object result) {
                FirebaseDatabase.getInstance().getReference()
                        .child("profiles")
                        .child(HeadacheUtils.getAndroidId(activity))
                        .child("gnd")
                        .setValue(gender, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                if (firebaseError != null) {
                                    if (callback != null) {
                                        callback.onRemoved(null);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onAdded(null);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onRemoved(Object result) {
                if (callback != null) {
                    callback.onRemoved(null);
                }
            }
        });
    }

    /**
     * Overwrites lo with the current epoch milliseconds on every call, unlike fo, which is written
     * only when absent.
     */
    public void recordLastOpen(final Activity activity) {
        ensureSignedIn(activity, new Callback() {
            @Override
            public void onAdded(Object result) {
                FirebaseDatabase.getInstance().getReference()
                        .child("profiles")
                        .child(HeadacheUtils.getAndroidId(activity))
                        .child("lo")
                        .setValue(System.currentTimeMillis());
            }

            @Override
            public void onRemoved(Object result) {
            }
        });
    }

    /**
     * Each medication becomes its own child set to yes, so saving adds to the med set rather than
     * replacing it. The name goes through sanitizeKey and is then lowercased, so names differing
     * only in case share one child.
     */
    public void saveMedication(final Activity activity, final String medication, final Callback callback) {
        ensureSignedIn(activity, new Callback() {
            @Override
            public void onAdded(Object result) {
                FirebaseDatabase.getInstance().getReference()
                        .child("profiles")
                        .child(HeadacheUtils.getAndroidId(activity))
                        .child("med")
                        .child(HeadacheUtils.sanitizeKey(medication).toLowerCase())
                        .setValue("yes", new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                if (firebaseError != null) {
                                    if (callback != null) {
                                        callback.onRemoved(null);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onAdded(null);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onRemoved(Object result) {
                if (callback != null) {
                    callback.onRemoved(null);
                }
            }
        });
    }

    /**
     * push creates a new unique child key, so each call appends a record instead of overwriting
     * one. The record is not placed under the device's profile, and it has no callback, so
     * failures go unreported.
     */
    public void logEpisode(final Activity activity, final HeadacheEntry entry) {
        ensureSignedIn(activity, new Callback() {
            @Override
            public void onAdded(Object result) {
                HashMap<String, Object> keys = new HashMap<>();
                // The duration is sent as raw milliseconds, unlike computeStats, which averages it
                // in minutes.
                keys.put("dur", entry.getDurationMillis());
                keys.put("p_loc", entry.getPainLocationIdsText());
                keys.put("p_int", entry.getPainIntensity());

                FirebaseDatabase.getInstance().getReference()
                        .child("logs")
                        .push()
                        .setValue(keys);
            }

            @Override
            public void onRemoved(Object result) {
            }
        });
    }
}
