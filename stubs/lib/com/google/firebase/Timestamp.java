// Stand-in for the Timestamp of Cloud Firestore (not served here; see firestore/FirebaseFirestore).
package com.google.firebase;

public final class Timestamp {

    private final long seconds;
    private final int nanoseconds;

    public Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    public static Timestamp now() {
        long millis = System.currentTimeMillis();
        return new Timestamp(millis / 1000, (int) (millis % 1000) * 1000000);
    }
}
