package com.drasabex.app;

import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

import android.app.Application;
import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drasabex.app.data.Theme;

import java.util.concurrent.Executors;

import startup.AppInitializer;


/**
 * Application class for DrasaBex
 * Provides global context and initializes app components
 */
public final class DrasaBexApplication extends Application {
    public static final int ZERO = 0;

    @Override
    public final void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);

        // Enable crash report collection
        // Always non-null: collection is switched on, which also stores the choice as
        // firebase_crashlytics_collection_enabled=true.
        Boolean enabled = Boolean.TRUE;
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled);

        // Enable analytics collection
        // The same TRUE flag enables analytics collection.
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(enabled);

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
                throw new NoWhenBranchMatchedException();
        }
        // Set before any activity is created so the first screen already uses the saved mode.
        AppCompatDelegate.setDefaultNightMode(nightMode);

        BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AppInitializer(this, null));

        Executors.newSingleThreadExecutor().execute(new androidx.constraintlayout.helper.widget.a_2(this, 16));
    }
}
