package com.drasabex.app.cloud;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.drasabex.app.host.FakeAndroidKeyStore;
import com.drasabex.app.host.OAuthStandIn;
import com.drasabex.app.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

/** The host's part shared by the Dropbox and OneDrive tests: the stand-in, a network, the main screen. */
abstract class OAuthTestBase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final Context context = ApplicationProvider.getApplicationContext();
    OAuthStandIn standIn;

    @Before
    public void host() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        FakeAndroidKeyStore.install();
        standIn = OAuthStandIn.start(tmp.getRoot());
        standIn.expiresIn = 3600;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    void file(String path, String text) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs one of the app's suspend calls to its end, as a coroutine of the app would. */
    @SuppressWarnings("unchecked")
    static <T> T run(Function2<Object, Object, Object> call) throws InterruptedException {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) call);
    }

    ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** The browser's redirect reaching the running main screen as its deep link. */
    static void deepLink(ActivityController<MainActivity> main, String location) {
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
    }

    /** The "Signing in…" dialog that the deep link opened has closed again. */
    boolean signInDialogClosed() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && !d.isShowing()
                && context.getString(com.drasabex.app.R.string.signing_in).equals(
                        String.valueOf(((android.widget.TextView) d.findViewById(android.R.id.message)).getText()));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
