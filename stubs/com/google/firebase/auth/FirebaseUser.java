package com.google.firebase.auth;

// Stand-in for Firebase Auth's FirebaseUser (not served here): a signed-in account known by its id.
public final class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }
}
