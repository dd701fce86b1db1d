package c6;

// Stand-in for Firebase Realtime Database's DatabaseError (obfuscated c6.a_2); the in-memory database never fails.
public final class a_2 {
    private a_2() {
    }
}
