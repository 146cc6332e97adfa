package com.drasabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.DocumentsContract;

import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import com.drasabex.app.ui.MainActivity;
import com.drasabex.app.ui.SplashActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** From the app's start, Firebase runs with Crashlytics and Analytics collection on, with no network. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void frames() {
        // Frame callbacks run only as the main looper's clock moves, one every 16 ms, so the
        // splash advances only when the looper is idled.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void startTurnsCollectionOn() throws InterruptedException {
        // Started from the launcher intent, the way the device starts the app, so Firebase comes
        // up through the app's real start.
        Robolectric.buildActivity(SplashActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        // One second of looper time runs the splash's posted and delayed work; at 16 ms per frame
        // that is about 62 frames.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The project id is read back from the options the running FirebaseApp was built with.
        assertEquals("drasabex-app", FirebaseApp.getInstance().getOptions().getProjectId());
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        // Firebase keeps the context of the first start in this JVM.
        Context firebase = FirebaseApp.getInstance().getApplicationContext();
        assertTrue(firebase.getSharedPreferences("com.google.firebase.crashlytics", 0)
                .getBoolean("firebase_crashlytics_collection_enabled", false));

        // Analytics records the switch from its own worker thread.
        SharedPreferences measurement = firebase.getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
        // Polls up to 100 times at 100 ms, about 10 seconds, before the assertion below gives up.
        for (int i = 0; i < 100 && !measurement.getBoolean("measurement_enabled", false); i++) Thread.sleep(100);
        assertTrue(measurement.getBoolean("measurement_enabled", false));

        // Analytics' data collection started: no "startup failed" from the measurement SDK.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            // The log message is the failure text, so a failing run names the log line.
            assertTrue(item.msg, !item.msg.startsWith("Data collection startup failed"));
        }
    }

    /** A Markdown document opened from the app's start sets the Crashlytics keys of its extension and provider. */
    @Test
    public void openingADocumentSetsItsCrashKeys() throws Exception {
        // The document is opened through the activity's own NavController, as the app opens it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Files.write(tmp.newFile("notes.markdown").toPath(), "# Notes\n".getBytes(StandardCharsets.UTF_8));
        FolderDocumentsProvider.serve(tmp.getRoot());
        Bundle args = new Bundle();
        // The expected provider key "content" is this URI's scheme, and the extension "markdown"
        // comes from the file name in the document id.
        args.putString("file_uri", DocumentsContract.buildDocumentUri(FolderDocumentsProvider.AUTHORITY, "root:notes.markdown").toString());
        ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getNavController().navigate(R.id.documentViewerFragment, args);

        // Crashlytics stores the keys of its open session from its own disk worker.
        File sessions = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), ".crashlytics.v3");
        // The key files are written later on Crashlytics' worker, so they are read again on every
        // poll.
        MediaViewerTest.await(() -> keys(sessions).contains("\"current_document_extension\":\"markdown\"")
                && keys(sessions).contains("\"current_document_provider\":\"content\""));
    }

    /** The key files of Crashlytics' open sessions under {@code dir}, joined. */
    private static String keys(File dir) {
        // Walks the folder tree depth first and joins the text of every file named "keys".
        StringBuilder all = new StringBuilder();
        // listFiles gives null while the folder does not exist yet; that counts as no files, so
        // the result is an empty string.
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) all.append(keys(file));
            else if (file.getName().equals("keys")) {
                // A file that cannot be read adds nothing, and the await above simply polls again.
                try { all.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)); } catch (java.io.IOException e) { }
            }
        }
        return all.toString();
    }
}
