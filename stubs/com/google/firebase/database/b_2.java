package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import c6.h_2;

// Stand-in for Firebase Realtime Database's DatabaseReference (obfuscated b_2): a path into c_2's in-memory tree.
public final class b_2 {
    private final c_2 database;
    private final List<String> path;

    b_2(c_2 database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** child(path); "a/b" names two levels. */
    public b_2 g(String childPath) {
        List<String> childSegments = new ArrayList<>(path);
        childSegments.addAll(Arrays.asList(childPath.split("/")));
        return new b_2(database, childSegments);
    }

    /** push(): a new child with a unique key. */
    public b_2 j() {
        return g(UUID.randomUUID().toString());
    }

    /** setValue(value, listener): stores the value, then reports success (a null error). */
    public void l(Object value, b_3 listener) {
        database.set(path, value);
        listener.a(null, this);
    }

    /** setValue(value) */
    public Task<Void> k(Object value) {
        database.set(path, value);
        return Tasks.forResult(null);
    }

    /** addListenerForSingleValueEvent(listener): reads the value here once. */
    public void b(h_2 listener) {
        listener.b(new a_2(database.get(path)));
    }

    /** DatabaseReference.CompletionListener */
    public interface b_3 {
        /** onComplete(error, ref) */
        void a(c6.a_2 error, b_2 ref);
    }
}
