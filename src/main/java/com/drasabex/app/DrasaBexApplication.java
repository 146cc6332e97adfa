package com.drasabex.app;

import shared.CoroutineLauncher;

import exceptions.NoWhenBranchException;

import android.app.Application;
import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.internal.measurement.f1_2;
import com.google.android.gms.internal.measurement.h1_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.drasabex.app.data.Theme;

import tasks.CompletionSource;

import java.util.concurrent.Executors;

import firebase.FirebaseInstance;

import startup.AppInitializer;

import app.analytics.CrashlyticsComponent;

import coroutines.ImageCaptureCallback;

import crashes.CrashReportingCore;
import crashes.CrashlyticsSettings;

/**
 * Application class for DrasaBex
 * Provides global context and initializes app components
 */
public final class DrasaBexApplication extends Application {
    public static final int ZERO = 0;

    @Override
    public final void onCreate() {
        super.onCreate();
        FirebaseInstance.initialize(this);

        // Enable crash report collection
        CrashReportingCore core = CrashlyticsComponent.getInstance().core;
        // Always non-null, so the manifest branch below is never taken and the preference is
        // always written as true.
        Boolean enabled = Boolean.TRUE;
        CrashlyticsSettings settings = core.dataCollection;
        synchronized (settings) {
            if (enabled != null) {
                settings.fromManifest = false;
            }
            Boolean collectionEnabled;
            if (enabled != null) {
                collectionEnabled = enabled;
            } else {
                FirebaseInstance app = settings.app;
                app.checkActive();
                collectionEnabled = settings.readManifestFlag(app.context);
            }
            settings.collectionEnabled = collectionEnabled;
            SharedPreferences.Editor editor = settings.prefs.edit();
            if (enabled != null) {
                editor.putBoolean("firebase_crashlytics_collection_enabled", true);
            } else {
                editor.remove("firebase_crashlytics_collection_enabled");
            }
            editor.apply();
            // Completes the pending task when collection turns on, or replaces a completed task
            // with a fresh one when it turns off, so waiters see the current state.
            synchronized (settings.lock) {
                if (settings.isCollectionEnabled()) {
                    if (!settings.taskResolved) {
                        settings.enabledTask.complete(null);
                        settings.taskResolved = true;
                    }
                } else if (settings.taskResolved) {
                    settings.enabledTask = new CompletionSource();
                    settings.taskResolved = false;
                }
            }
        }

        // Enable analytics collection
        f1_2 analytics = FirebaseAnalytics.getInstance(this).a;
        // The same TRUE flag enables analytics collection.
        analytics.e(new h1_2(analytics, enabled, 1));

        // Let WebView draw the whole document, not only the visible part
        WebView.enableSlowWholeDocumentDraw();

        // Apply theme on app launch
        SharedPreferences prefs = getSharedPreferences("drasabex_preferences", MODE_PRIVATE);
        // Stored as an enum constant name; a missing, null or unknown value falls back to SYSTEM.
        String savedTheme = prefs.getString("theme", "SYSTEM");

        Theme theme;
        try {
            theme = Theme.valueOf(savedTheme != null ? savedTheme : "SYSTEM");
        } catch (IllegalArgumentException e) {
            theme = Theme.SYSTEM;
        }

        int nightMode;
        switch (theme) {
            case LIGHT:
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
                break;
            case DARK:
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
                break;
            case SYSTEM:
                nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                break;
            default:
                throw new NoWhenBranchException(0);
        }
        // Set before any activity is created so the first screen already uses the saved mode.
        AppCompatDelegate.setDefaultNightMode(nightMode);

        CoroutineLauncher.launch(ImageCaptureCallback.INSTANCE, null, new AppInitializer(this, null), 3);

        Executors.newSingleThreadExecutor().execute(new androidx.constraintlayout.helper.widget.a_2(this, 16));
    }
}
