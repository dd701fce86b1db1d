package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

// Stand-in for Firebase Realtime Database's DatabaseReference: a path into FirebaseDatabase's in-memory tree.
public final class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** "a/b" names two levels. */
    public DatabaseReference child(String childPath) {
        List<String> childSegments = new ArrayList<>(path);
        childSegments.addAll(Arrays.asList(childPath.split("/")));
        return new DatabaseReference(database, childSegments);
    }

    /** A new child with a unique key. */
    public DatabaseReference push() {
        return child(UUID.randomUUID().toString());
    }

    /** Stores the value, then reports success (a null error). */
    public void setValue(Object value, CompletionListener listener) {
        database.set(path, value);
        listener.onComplete(null, this);
    }

    public Task<Void> setValue(Object value) {
        database.set(path, value);
        return Tasks.forResult(null);
    }

    /** Reads the value here once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(database.get(path)));
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
