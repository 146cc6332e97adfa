package com.google.firebase.perf.network;

/**
 * STAND-IN for firebase-perf (not served here): FirebasePerfUrlConnection with only the member the
 * app calls. The real one wraps the connection to time it; this hands the same connection back.
 */
public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {}

    public static Object instrument(Object connection) {
        return connection;
    }
}
