package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for Firebase Realtime Database's FirebaseDatabase: an in-memory tree of nested maps instead of
// the database server.
public final class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /** Holds the root under the key "", so every path starts with "". */
    private final Map<String, Object> top = new HashMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** The root. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.singletonList(""));
    }

    /** Replaces what is stored at path (null removes it), making the parents as needed. */
    @SuppressWarnings("unchecked")
    synchronized void set(List<String> path, Object value) {
        Map<String, Object> node = top;
        for (String key : path.subList(0, path.size() - 1)) {
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                child = new HashMap<String, Object>();
                node.put(key, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
        } else {
            node.put(last, value instanceof Map ? new HashMap<>((Map<String, Object>) value) : value);
        }
    }

    /** What is stored at path, or null. */
    synchronized Object get(List<String> path) {
        Object node = top;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }
}
