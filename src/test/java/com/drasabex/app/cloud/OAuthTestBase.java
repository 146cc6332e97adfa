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
    /**
     * Assigned anew in host() before each test, so it is null until then.
     */
    OAuthStandIn standIn;

    @Before
    public void host() throws Exception {
        // With the choreographer paused, frames are drawn only as the main looper's clock is
        // advanced, which waitFor does in 16 ms steps to match the frame delay set next.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        FakeAndroidKeyStore.install();
        standIn = OAuthStandIn.start(tmp.getRoot());
        standIn.expiresIn = 3600;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Marks the active network as both internet-capable and validated, so app code that checks
        // connectivity finds it online.
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Writes UTF-8 text at a path relative to the temporary root and creates missing parent
     * folders, so "docs/a.txt" lands in root/docs/a.txt; Files.write with no options truncates an
     * existing file.
     */
    void file(String path, String text) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs one of the app's suspend calls to its end, as a coroutine of the app would. */
    @SuppressWarnings("unchecked")
    static <T> T run(Function2<Object, Object, Object> call) throws InterruptedException {
        // The raw cast lets a Java lambda stand in for a suspend function; runBlocking blocks the
        // test thread until the coroutine ends and returns its value. The cast to T is unchecked,
        // so a wrong T fails only where the caller uses the value.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) call);
    }

    ActivityController<MainActivity> startMain() {
        // setup() takes the activity through create, start and resume to visible; idling the main
        // looper afterwards runs the work posted during startup.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** The browser's redirect reaching the running main screen as its deep link. */
    static void deepLink(ActivityController<MainActivity> main, String location) {
        // newIntent delivers the intent to the activity that is already running, through
        // onNewIntent, and does not start a second one.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
    }

    /** The "Signing in…" dialog that the deep link opened has closed again. */
    boolean signInDialogClosed() {
        // Only the most recent dialog is checked, so any dialog opened later makes this false even
        // if the signing-in one has closed.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && !d.isShowing()
                && context.getString(com.drasabex.app.R.string.signing_in).equals(
                        String.valueOf(((android.widget.TextView) d.findViewById(android.R.id.message)).getText()));
    }

    /** The file browser on the main screen. */
    static com.drasabex.app.ui.FileBrowserFragment browser(MainActivity main) {
        // The file browser is the nav host's primary navigation fragment; the cast throws if
        // another destination is showing.
        return (com.drasabex.app.ui.FileBrowserFragment) ((androidx.navigation.fragment.NavHostFragment) main.getSupportFragmentManager()
                .findFragmentById(com.drasabex.app.R.id.nav_host_fragment)).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The names the browser's list shows, top to bottom (laid out as on a screen). */
    static java.util.List<String> rows(com.drasabex.app.ui.FileBrowserFragment browser) {
        java.util.List<String> names = new java.util.ArrayList<>();
        androidx.recyclerview.widget.RecyclerView list = browser.binding.recyclerView;
        // A hidden list counts as empty, so no stale rows are reported.
        if (list.getVisibility() != android.view.View.VISIBLE) return names;
        // Robolectric lays nothing out by itself, so this measure and layout at 720 by 4000 px
        // makes the RecyclerView bind as many rows as fit; rows below that height are left out.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children with no adapter position, such as rows being removed, are skipped.
            if (list.getChildAdapterPosition(list.getChildAt(i)) == androidx.recyclerview.widget.RecyclerView.NO_POSITION) continue;
            names.add(((android.widget.TextView) list.getChildAt(i).findViewById(com.drasabex.app.R.id.nameTextView)).getText().toString());
        }
        return names;
    }

    /** Taps the row with the given name. */
    static void tap(com.drasabex.app.ui.FileBrowserFragment browser, String name) {
        androidx.recyclerview.widget.RecyclerView list = browser.binding.recyclerView;
        // Only the children attached now are searched; unlike rows, tap does no layout of its own.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if (list.getChildAdapterPosition(row) != androidx.recyclerview.widget.RecyclerView.NO_POSITION
                    && name.contentEquals(((android.widget.TextView) row.findViewById(com.drasabex.app.R.id.nameTextView)).getText())) {
                row.performClick();
                return;
            }
        }
        // The message lists the current names through rows, which also lays the list out.
        throw new AssertionError("no row " + name + " in " + rows(browser));
    }

    /** Signs in from the browser as a user does: the drawer's provider, its Sign In, the prompt, the browser's redirect. */
    com.drasabex.app.ui.FileBrowserFragment signInFromBrowser(ActivityController<MainActivity> main, int drawerItem) throws Exception {
        // Fires the drawer item's action directly, as choosing it would, without opening the
        // drawer.
        main.get().binding.navigationView.getMenu().performIdentifierAction(drawerItem, 0);
        com.drasabex.app.ui.FileBrowserFragment browser = browser(main.get());
        // Waits until the browser's button is visible and reads Sign In before clicking it.
        waitFor(() -> browser.binding.selectFolderButton.getVisibility() == android.view.View.VISIBLE
                && "Sign In".contentEquals(browser.binding.selectFolderButton.getText()));
        browser.binding.selectFolderButton.performClick();
        // The prompt: "You will be redirected to ... to authorize access."
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && String.valueOf(((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()).contains("redirected"));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array, because the lambda may capture only effectively final locals but
        // must record the intent it finds.
        Intent[] opened = new Intent[1];
        // The browser opened on the authorize page (the start's permission request is passed by).
        waitFor(() -> {
            // Each poll drains every started activity and keeps the last ACTION_VIEW intent; all
            // others, such as the permission request, are dropped.
            for (Intent i; (i = Shadows.shadowOf(main.get()).getNextStartedActivity()) != null; ) if (Intent.ACTION_VIEW.equals(i.getAction())) opened[0] = i;
            return opened[0] != null;
        });
        deepLink(main, standIn.browse(opened[0].getDataString()));
        return browser;
    }

    /** The settings screen's preferences, once the drawer has opened it. */
    static androidx.preference.PreferenceFragmentCompat settings(MainActivity main) {
        androidx.fragment.app.Fragment host = ((androidx.navigation.fragment.NavHostFragment) main.getSupportFragmentManager()
                .findFragmentById(com.drasabex.app.R.id.nav_host_fragment)).getChildFragmentManager().getPrimaryNavigationFragment();
        // Null when there is no current destination or it is not yet added; the preferences live
        // in a child fragment tagged SETTINGS_FRAGMENT.
        return host == null || !host.isAdded() ? null
                : (androidx.preference.PreferenceFragmentCompat) host.getChildFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
    }

    /** The page the document viewer handed its WebView. */
    static String page(MainActivity main) throws InterruptedException {
        androidx.navigation.fragment.NavHostFragment host = (androidx.navigation.fragment.NavHostFragment) main.getSupportFragmentManager()
                .findFragmentById(com.drasabex.app.R.id.nav_host_fragment);
        // Waits until the viewer is the current destination and its WebView has received
        // loadDataWithBaseURL, since the page arrives asynchronously.
        waitFor(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof com.drasabex.app.ui.DocumentViewerFragment
                && Shadows.shadowOf(((com.drasabex.app.ui.DocumentViewerFragment) host.getChildFragmentManager().getPrimaryNavigationFragment())
                        .getBinding().webView).getLastLoadDataWithBaseURL() != null);
        // Returns the data argument of the last loadDataWithBaseURL call, which is the HTML the
        // WebView was given.
        return Shadows.shadowOf(((com.drasabex.app.ui.DocumentViewerFragment) host.getChildFragmentManager().getPrimaryNavigationFragment())
                .getBinding().webView).getLastLoadDataWithBaseURL().data;
    }

    /** What the viewer's WebView is answered when its page asks for the url (drasabex-image://...). */
    static String served(MainActivity main, String url) throws Exception {
        android.webkit.WebView web = ((com.drasabex.app.ui.DocumentViewerFragment) ((androidx.navigation.fragment.NavHostFragment) main.getSupportFragmentManager()
                .findFragmentById(com.drasabex.app.R.id.nav_host_fragment)).getChildFragmentManager().getPrimaryNavigationFragment()).getBinding().webView;
        // A bare GET with no headers, flagged as a subresource and not a user gesture, which is
        // passed straight to the client's shouldInterceptRequest.
        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
        android.webkit.WebResourceResponse response = Shadows.shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request);
        // Null means the client did not intercept the request; otherwise the whole response body
        // is read as UTF-8.
        return response == null ? null : new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, so slow background work counts against the 15 seconds.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            // The deadline is checked only after the condition fails, so a condition already true
            // returns at once.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // A frame's time passes too, so the frames that views wait for are drawn.
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            // The real sleep gives work on other threads time to post its results to the main
            // looper.
            Thread.sleep(20);
        }
        // One last idle runs whatever the final step posted before the caller inspects state.
        ShadowLooper.idleMainLooper();
    }
}
