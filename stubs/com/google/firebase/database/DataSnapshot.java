package com.google.firebase.database;

// Stand-in for Firebase Realtime Database's DataSnapshot: the value read at one path.
public final class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }
}
