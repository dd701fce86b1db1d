package c6;

// Stand-in for Firebase Realtime Database's ValueEventListener (obfuscated c6.h_2).
public interface h_2 {
    /** onCancelled */
    void a(a_2 error);

    /** onDataChange */
    void b(com.google.firebase.database.a_2 snapshot);
}
