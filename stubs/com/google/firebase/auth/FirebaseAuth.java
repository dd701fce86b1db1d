package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

// Stand-in for Firebase Auth (not served here): anonymous sign-in is done locally, without an auth server.
public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** null while signed out. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** A new anonymous account becomes the current user. */
    public synchronized Task<FirebaseUser> signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString());
        return Tasks.forResult(currentUser);
    }
}
