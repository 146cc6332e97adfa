// Stand-in for firebase-perf's com.google.firebase.perf.network.FirebasePerfUrlConnection, which the
// registry does not serve: it keeps the member the app calls and passes the connection through
// untimed (the real one wraps it to time the request).
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {}

    /** Returns the given URLConnection (or any other object) as it is. */
    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
