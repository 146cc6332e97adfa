package app.analytics;

import java.util.Objects;

import app.core.AppContainer;
import app.crash.CrashReporter;

public final class CrashlyticsComponent {
    public final CrashReporter component;

    public CrashlyticsComponent(CrashReporter reporter) {
        this.component = reporter;
    }

    public static CrashlyticsComponent getInstance() {
        CrashlyticsComponent instance = (CrashlyticsComponent) AppContainer.getInstance().get(CrashlyticsComponent.class);
        // Fails fast with a message instead of returning null when the container holds no such
        // component.
        Objects.requireNonNull(instance, "FirebaseCrashlytics component is not present.");
        return instance;
    }
}
