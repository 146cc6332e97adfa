/*
 * Holds the state shared between Crashlytics and analytics: a placeholder event source and bundle
 * logger that serve until analytics is available, plus the event handlers received in the
 * meantime. The constructor passes a CrashlyticsAnalyticsListener to the registrar's
 * whenAvailable, which can later swap both volatile fields.
 */
package app.analytics;

import java.util.ArrayList;

import app.components.OptionalDependency;
import app.events.EventSource;
import app.events.PlaceholderEventSource;
import app.inject.LazyDependency;
import app.logging.BundleLogger;
import app.support.DefaultBundleLogger;

public final class CrashlyticsAnalyticsBridge {
    public volatile BundleLogger deferredListener;
    public volatile EventSource listener;
    /**
     * Handlers received while the placeholder source is installed, kept so they can be replayed
     * into the real source.
     */
    public final ArrayList pendingEvents;

    public CrashlyticsAnalyticsBridge(LazyDependency registrar) {
        PlaceholderEventSource listener = new PlaceholderEventSource();
        DefaultBundleLogger deferredListener = new DefaultBundleLogger(11);
        this.listener = listener;
        this.pendingEvents = new ArrayList();
        this.deferredListener = deferredListener;
        CrashlyticsAnalyticsBridge bridge = this;
        CrashlyticsAnalyticsListener analyticsListener = new CrashlyticsAnalyticsListener(bridge);
        ((OptionalDependency) registrar).whenAvailable(analyticsListener);
    }
}
