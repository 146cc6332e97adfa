package com.drasabex.app.host;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.measurement.AppMeasurementService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The device's part of Analytics that Robolectric lacks: the manifest's install-time permissions
 * that the measurement SDK checks (INTERNET, ACCESS_NETWORK_STATE) are granted, and binding the
 * app's own AppMeasurementService (the local service Analytics uses without Play services) reaches
 * that service's binder instead of a null one. Registered by the tests and the start command with
 * {@link #register(Application)}; never by the app.
 */
public final class MeasurementHost {
    private MeasurementHost() {}

    public static void register(Application app) {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Intent bind = new Intent("com.google.android.gms.measurement.START")
                .setComponent(new ComponentName(app, AppMeasurementService.class));
        IBinder binder = Robolectric.buildService(AppMeasurementService.class, bind).create().get().onBind(bind);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
    }
}
