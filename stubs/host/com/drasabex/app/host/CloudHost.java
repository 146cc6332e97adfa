package com.drasabex.app.host;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;

/**
 * HOST SIDE: what a device with a network gives the app, for the tests and the start command: the
 * Android keystore stand-in, a validated internet connection, and the cloud stand-in serving a folder.
 */
public final class CloudHost {
    private CloudHost() {}

    public static CloudStandIn start(Context context, File folder) throws Exception {
        FakeAndroidKeyStore.install();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        return CloudStandIn.start(folder);
    }
}
