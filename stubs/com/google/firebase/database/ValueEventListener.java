package com.google.firebase.database;

// Stand-in for Firebase Realtime Database's ValueEventListener.
public interface ValueEventListener {
    void onCancelled(DatabaseError error);

    void onDataChange(DataSnapshot snapshot);
}
