/*
 * Wraps a CrashlyticsCore and returns the instance registered with the default FirebaseApp.
 * getInstance throws a NullPointerException with the given message when no such component is
 * registered.
 */
package app.analytics;

import java.util.Objects;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

public final class CrashlyticsComponent {
    public final CrashlyticsCore component;

    public CrashlyticsComponent(CrashlyticsCore reporter) {
        this.component = reporter;
    }

    public static CrashlyticsComponent getInstance() {
        CrashlyticsComponent instance = (CrashlyticsComponent) FirebaseApp.getInstance().get(CrashlyticsComponent.class);
        Objects.requireNonNull(instance, "FirebaseCrashlytics component is not present.");
        return instance;
    }
}
