/*
 * Connects Crashlytics to the analytics connector and forwards events and bundles through the
 * shared bridge. Before registration, each handler from onEventReceived is queued in the bridge
 * and also given to the placeholder source, and bundles go to the placeholder logger.
 * registerAnalyticsListener registers an AnalyticsListener with the connector. Under the bridge
 * lock, it then replays the queued handlers into a new DispatchingHandler and installs that
 * handler and a TimedBundleLogger as the bridge's sinks.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.crash.EventHandler;
import app.dispatch.DispatchingHandler;
import app.events.EventSource;
import app.events.PlaceholderEventSource;
import app.inject.AvailabilityHandler;
import app.inject.ValueProvider;
import app.logging.BundleLogger;
import app.logging.TimedBundleLogger;
import app.measurement.AnalyticsConnector;
import app.measurement.AnalyticsConnectorImpl;
import app.measurement.AnalyticsListener;

public final class CrashlyticsAnalyticsListener implements EventSource, BundleLogger, AvailabilityHandler {
    public final CrashlyticsAnalyticsBridge bridge;

    public CrashlyticsAnalyticsListener(CrashlyticsAnalyticsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onEventReceived(EventHandler handler) {
        CrashlyticsAnalyticsBridge bridge = this.bridge;
        // This lock pairs with the one in registerAnalyticsListener, so each handler is either
        // queued before the replay or sent to the new source after the swap, and never falls
        // between the two.
        synchronized (bridge) {
            // Handlers registered before analytics is available are kept for later replay.
            if (bridge.listener instanceof PlaceholderEventSource) {
                bridge.pendingEvents.add(handler);
            }
            bridge.listener.onEventReceived(handler);
        }
    }

    @Override
    public final void registerAnalyticsListener(ValueProvider provider) {
        CrashlyticsAnalyticsBridge bridge = this.bridge;
        Log.isLoggable("FirebaseCrashlytics", 3);
        AnalyticsConnector connector = (AnalyticsConnector) provider.get();
        DispatchingHandler connectorHandler = new DispatchingHandler(connector, 9);
        AnalyticsListener analyticsListener = new AnalyticsListener(1);
        AnalyticsConnectorImpl connectorImpl = (AnalyticsConnectorImpl) connector;
        // A null result means registration under this name failed. The second name is tried next,
        // and the update warning is logged only if that second attempt succeeds.
        AnalyticsListener registration = connectorImpl.register(analyticsListener, "clx");
        if (registration == null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            registration = connectorImpl.register(analyticsListener, "crash");
            if (registration != null) {
                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null);
            }
        }
        if (registration != null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            DispatchingHandler eventSource = new DispatchingHandler(8);
            TimedBundleLogger bundleLogger = new TimedBundleLogger(connectorHandler, TimeUnit.MILLISECONDS);
            // The replay happens before listener is replaced, inside the same lock, so replayed
            // handlers reach the new source ahead of any later ones.
            synchronized (bridge) {
                for (EventHandler pending : (ArrayList<EventHandler>) bridge.pendingEvents) {
                    eventSource.onEventReceived(pending);
                }
                analyticsListener.eventSource = eventSource;
                analyticsListener.bundleLogger = bundleLogger;
                bridge.listener = eventSource;
                bridge.deferredListener = bundleLogger;
            }
        } else {
            Log.w("FirebaseCrashlytics", "Could not register Firebase Analytics listener; a listener is already registered.", null);
        }
    }

    @Override
    public final void onBundleReceived(Bundle bundle) {
        // Reads the volatile field without taking the lock, so each bundle goes to whichever
        // logger is installed at that moment.
        this.bridge.deferredListener.onBundleReceived(bundle);
    }
}
