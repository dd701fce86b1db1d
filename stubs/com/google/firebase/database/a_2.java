package com.google.firebase.database;

// Stand-in for Firebase Realtime Database's DataSnapshot (obfuscated a_2): the value read at one path.
public final class a_2 {
    private final Object value;

    a_2(Object value) {
        this.value = value;
    }

    /** exists() */
    public boolean a() {
        return value != null;
    }
}
