/*
 * Drives the Settings screen and the cloud guide through MainActivity's navigation drawer under
 * Robolectric, with Choreographer frames paused and spaced 16 ms apart before each test. Helpers
 * start the main activity, tap a drawer item, check the navigation host's destination, and find
 * SettingsFragment under its host by the "SETTINGS_FRAGMENT" tag. Background work runs on real
 * threads, so waitFor polls while turning the main looper. The tests check values stored in
 * "drasabex_preferences", files in cache folders, dialogs through ShadowDialog, intents started by
 * the activity, and account rows and guide chips that follow the tokens saved in each provider's
 * preferences.
 */
package com.drasabex.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.test.core.app.ApplicationProvider;

import com.drasabex.app.DrasaBexApplication;
import com.drasabex.app.R;
import com.drasabex.app.ui.CloudGuideFragment;
import com.drasabex.app.ui.MainActivity;
import com.drasabex.app.ui.SettingsHostFragment;
import com.google.android.material.chip.Chip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ui.tasks.SettingsFragment;

/** Settings and the cloud guide, opened from the main screen's drawer as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Set by openMain; tests that inspect started activities read them through this activity's
     * shadow.
     */
    private MainActivity main;

    @Before
    public void frames() {
        // With the Choreographer paused, frame callbacks are queued on the main looper 16 ms apart
        // instead of running at once, so idle() advances them like any other queued work.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    private void openMain() {
        Intent intent = new Intent(context, MainActivity.class);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Taps a drawer item and returns the screen the navigation host then shows. */
    private Fragment openFromDrawer(int itemId) {
        // The menu item is triggered as a drawer tap would trigger it, and idle() then processes
        // the navigation it starts.
        main.binding.navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Only the settings and cloud guide items are used; any item other than settings is
        // expected to land on the cloud guide.
        assertEquals(itemId == R.id.nav_settings ? R.id.settingsFragment : R.id.cloudGuideFragment, host.getNavController().getCurrentDestination().getId());
        // The fragment transaction from the navigation may still be pending; running it makes the
        // primary navigation fragment available to return.
        host.getChildFragmentManager().executePendingTransactions();
        idle();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private SettingsFragment openSettings() {
        openMain();
        SettingsHostFragment host = (SettingsHostFragment) openFromDrawer(R.id.nav_settings);
        // SettingsFragment lives inside SettingsHostFragment's child manager under this tag, not
        // in the navigation host's own manager.
        SettingsFragment settings = (SettingsFragment) host.getChildFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        assertNotNull(settings);
        return settings;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Background work runs on real threads; the main looper is turned until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The wait lasts 15 seconds; after a final idle the condition is asserted, so a timeout
        // fails with "condition not reached" instead of passing silently.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private static boolean shows(View view, String text) {
        // A match counts only if isShown() is true, which also requires every ancestor to be
        // visible; contains() below ignores visibility.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view.isShown();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Writes a file of the given number of zero bytes into a cache subfolder, creating the folder
     * first if needed.
     */
    private File write(String dir, String name, int bytes) throws IOException {
        File folder = new File(context.getCacheDir(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static String summary(SettingsFragment settings, String key) {
        CharSequence summary = settings.findPreference(key).getSummary();
        // A preference without a summary reads as "", so the comparisons below never hit null.
        return summary == null ? "" : summary.toString();
    }

    @Test
    public void themeChoiceIsAppliedAtOnceStoredAndAppliedAtTheNextStart() {
        SettingsFragment settings = openSettings();
        ListPreference theme = settings.findPreference("theme");
        // as the theme list's dialog does when the user picks "Dark"
        assertTrue(theme.callChangeListener("DARK"));
        theme.setValue("DARK");
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("DARK", context.getSharedPreferences("drasabex_preferences", 0).getString("theme", null));

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ((DrasaBexApplication) context).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void renderingDefaultsAreStoredWhereTheViewerReadsThem() {
        SettingsFragment settings = openSettings();
        ListPreference font = settings.findPreference("font_family");
        font.setValue("serif");
        androidx.preference.TwoStatePreference mermaid = settings.findPreference("enable_mermaid");
        mermaid.setChecked(false);
        android.content.SharedPreferences prefs = context.getSharedPreferences("drasabex_preferences", 0);
        // The fallback values differ from the ones just set, so a value that was never stored
        // would fail these checks.
        assertEquals("serif", prefs.getString("font_family", "sans-serif"));
        assertFalse(prefs.getBoolean("enable_mermaid", true));
    }

    @Test
    public void clearAllCacheEmptiesTheCacheFoldersAndTheStatisticsShowIt() throws Exception {
        File image = write("image_cache", "a.png", 2048);
        File thumb = write("thumbnails_v5", "t.webp", 1024);
        File media = write("media_cache", "github_x.png", 1024 * 1024);
        File cloud = write("cloud_cache", "doc.gz", 512);
        SettingsFragment settings = openSettings();
        // The four files add up to 2048 + 1024 + 1048576 + 512 = 1052160 bytes, which is 1.003 MB
        // and shows as "1.0 MB"; only the github_ file is counted for GitHub, giving 1 MB in one
        // file.
        waitFor(() -> summary(settings, "cache_stats").equals("Total: 1.0 MB"));
        assertEquals("Cache: 1.0 MB (1 files)", summary(settings, "github_cache_clear"));

        settings.findPreference("clear_all_cache").performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(confirm.getWindow().getDecorView(), "This frees 1.0 MB"));
        // what the dialog's Clear button runs (the appcompat dialog's button messages are not delivered here)
        new app.ui.tasks.ConfirmDialogListener(settings, context, "1.0", 1).onClick(confirm, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> summary(settings, "cache_stats").equals("Total: 0 B"));
        // The files in all four cache folders are deleted, not only the media cache.
        assertFalse(image.exists() || thumb.exists() || media.exists() || cloud.exists());
        assertEquals("Cache: 0 B (0 files)", summary(settings, "github_cache_clear"));
    }

    @Test
    public void providerCacheClearDeletesOnlyThatProvidersFiles() throws Exception {
        File github = write("media_cache", "github_a.png", 100);
        // "githubx.png" has no underscore after the provider name, so clearing GitHub's cache
        // keeps it, and the Dropbox file stays as well.
        File notGithub = write("media_cache", "githubx.png", 100);
        File dropbox = write("media_cache", "dropbox_b.png", 100);
        SettingsFragment settings = openSettings();
        settings.findPreference("github_cache_clear").performClick();
        waitFor(() -> !github.exists());
        assertTrue(notGithub.exists());
        assertTrue(dropbox.exists());
    }

    @Test
    public void searchShowsOnlyMatchingRowsAndAnEmptyQueryShowsAllAgain() {
        SettingsFragment settings = openSettings();
        // filterPreferences is static and walks the screen's tree; "cache" hides the theme row and
        // keeps the cache rows of every provider.
        SettingsFragment.filterPreferences("cache", settings.getPreferenceScreen());
        assertFalse(settings.findPreference("theme").isVisible());
        assertTrue(settings.findPreference("clear_all_cache").isVisible());
        assertTrue(settings.findPreference("gitlab_cache_clear").isVisible());
        // a category whose title matches stays visible although its rows do not
        SettingsFragment.filterPreferences("appearance", settings.getPreferenceScreen());
        assertTrue(settings.findPreference("theme").getParent().isVisible());
        // An empty query makes the rows hidden by earlier filters visible again.
        SettingsFragment.filterPreferences("", settings.getPreferenceScreen());
        assertTrue(settings.findPreference("theme").isVisible());
    }

    @Test
    public void versionRowShowsWhatsNewAndLicencesRowShowsLicences() {
        SettingsFragment settings = openSettings();
        settings.findPreference("version").performClick();
        idle();
        View whatsNew = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shows(whatsNew, "What's New"));
        assertTrue(shows(whatsNew, "1.5.7"));
        // The changelog's Markdown heading must not appear as raw text, and the dialog is kept on
        // the fragment.
        assertFalse(shows(whatsNew, "# DrasaBex"));
        assertNotNull(settings.changelogDialog);

        settings.findPreference("licenses").performClick();
        idle();
        View licences = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shows(licences, "Open Source Licenses"));
        assertTrue(shows(licences, "Apache License 2.0"));
    }

    @Test
    public void bugReportGoesToEmailWithDeviceInfo() throws Exception {
        SettingsFragment settings = openSettings();
        settings.findPreference("report_bug").performClick();
        // The first activity started is the permission request; it is discarded, and the mail
        // intent is awaited after it.
        Shadows.shadowOf(main).getNextStartedActivity(); // the start's permission request
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent mail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto: URI has no address, and the subject carries the app's version after "v".
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Bug Report: DrasaBex v"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android: "));
    }

    @Test
    public void replayTourClearsTheToursDoneFlags() {
        // The flag is set before the screen opens; the assertion comes straight after the click,
        // so the flags are cleared synchronously.
        context.getSharedPreferences("drasabex_showcase_prefs", 0).edit().putBoolean("showcase_nav_drawer_done", true).commit();
        SettingsFragment settings = openSettings();
        settings.findPreference("replay_tour").performClick();
        assertFalse(context.getSharedPreferences("drasabex_showcase_prefs", 0).getBoolean("showcase_nav_drawer_done", false));
    }

    @Test
    public void accountRowsShowEachProvidersSignInState() throws Exception {
        // A token saved with the current timestamp is enough for the OneDrive row to read "Signed
        // in", and a saved GitLab token makes its row read "Configured".
        context.getSharedPreferences("onedrive_tokens_v2", 0).edit()
                .putString("onedrive_access_token", "token")
                .putLong("onedrive_token_timestamp", System.currentTimeMillis()).commit();
        new app.cloud.GitLabTokenStore(context).saveAccessToken("glpat-1");
        SettingsFragment settings = openSettings();
        waitFor(() -> summary(settings, "onedrive_account").equals("Signed in") && summary(settings, "gitlab_pat").equals("Configured"));
        assertTrue(settings.findPreference("onedrive_sign_out").isEnabled());
        assertTrue(settings.findPreference("gitlab_sign_out").isEnabled());
        waitFor(() -> summary(settings, "github_account").equals("Not signed in") && summary(settings, "dropbox_account").equals("Not signed in"));
        assertFalse(settings.findPreference("github_sign_out").isEnabled());

        // GitLab's sign-out, as its confirmation runs it
        kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                new app.ui.tasks.GitLabSignOutCoroutine(new app.cloud.GitLabAuthManager(new app.cloud.GitLabTokenStore(context)), settings, null));
        assertEquals("Not configured", summary(settings, "gitlab_pat"));
        assertFalse(settings.findPreference("gitlab_sign_out").isEnabled());
        assertFalse(new app.cloud.GitLabAuthManager(new app.cloud.GitLabTokenStore(context)).isConfigured());
    }

    @Test
    public void githubAccountRowSignsInByDeviceCode() throws Exception {
        File root = new File(context.getCacheDir(), "standin");
        // The folder under github/ is named after the user that the account row is expected to
        // show once signed in.
        new File(root, "github/standin-user/notes").mkdirs();
        com.drasabex.app.host.CloudHost.start(context, root);
        {
            SettingsFragment settings = openSettings();
            settings.findPreference("github_account").performClick();
            // contains() is used here because it ignores visibility, so the code dialog's text is
            // found as soon as the dialog exists.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && contains(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "github.com/login/device"));
            View codeDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(shows(codeDialog, "Enter Code on GitHub"));
            // the stand-in approves the code at once; the app polls after GitHub's interval (5 s)
            for (int i = 0; i < 600 && !summary(settings, "github_account").equals("Signed in as standin-user"); i++) {
                idle();
                Thread.sleep(20);
            }
            assertEquals("Signed in as standin-user", summary(settings, "github_account"));
            assertTrue(settings.findPreference("github_sign_out").isEnabled());
        }
    }

    /** The Dropbox account row (SignInLauncher): Dropbox's sign-in page, not reopened once signed in. */
    @Test
    public void dropboxAccountRowOpensSignInUnlessSignedIn() throws Exception {
        SettingsFragment settings = openSettings();
        // The Job of the settings screen's lifecycleScope; coroutines started from the screen
        // become its children, which the second half waits on.
        kotlinx.coroutines.Job screen = (kotlinx.coroutines.Job) androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(settings)
                .getCoroutineContext().get(kotlinx.coroutines.Job.Key);
        settings.findPreference("dropbox_account").performClick();
        Intent[] page = new Intent[1];
        waitFor(() -> {
            // Every started activity is drained, and only a VIEW intent is kept, so other intents
            // started along the way do not count.
            for (Intent i; (i = Shadows.shadowOf(main).getNextStartedActivity()) != null; ) if (Intent.ACTION_VIEW.equals(i.getAction())) page[0] = i;
            return page[0] != null;
        });
        assertEquals("/oauth2/authorize", page[0].getData().getPath());

        // Writing a token straight into Dropbox's preferences makes the row treat Dropbox as
        // signed in.
        new app.cloud.DropboxTokenStore(context).prefs.edit().putString("dropbox_access_token", "token").commit();
        settings.findPreference("dropbox_account").performClick();
        // Waiting until no child coroutine is active ensures the click's work has finished before
        // checking that nothing was started.
        waitFor(() -> kotlin.sequences.SequencesKt.none(screen.getChildren(), kotlinx.coroutines.Job::isActive));
        assertEquals(null, Shadows.shadowOf(main).getNextStartedActivity());
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (contains(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void sizesAreShownInBinaryUnits() {
        // Negative sizes show as "0 B"; 1023 stays in bytes; 1536 / 1024 gives "1.5 KB"; 1048576
        // gives "1.0 MB" with one decimal; a null context is accepted.
        assertEquals("0 B", SettingsFragment.formatSize(null, -5));
        assertEquals("1023 B", SettingsFragment.formatSize(null, 1023));
        assertEquals("1.5 KB", SettingsFragment.formatSize(null, 1536));
        assertEquals("1.0 MB", SettingsFragment.formatSize(null, 1048576));
    }

    @Test
    public void guideChipsFollowEachProvidersSignedInState() throws Exception {
        context.getSharedPreferences("onedrive_tokens_v2", 0).edit()
                .putString("onedrive_access_token", "token")
                .putLong("onedrive_token_timestamp", System.currentTimeMillis()).commit();
        openMain();
        CloudGuideFragment guide = (CloudGuideFragment) openFromDrawer(R.id.nav_cloud_guide);
        View view = guide.requireView();
        Chip oneDrive = view.findViewById(R.id.chipOneDriveStatus);
        waitFor(() -> oneDrive.getText().toString().equals("Connected"));
        // Once connected, the provider's button reads "Manage in Settings" instead of offering to
        // connect.
        assertEquals("Manage in Settings", ((TextView) view.findViewById(R.id.btnConnectOneDrive)).getText().toString());
        assertEquals("Not connected", ((Chip) view.findViewById(R.id.chipGitHubStatus)).getText().toString());
        assertEquals("Not connected", ((Chip) view.findViewById(R.id.chipDropboxStatus)).getText().toString());

        // Signing out elsewhere shows on return to the guide (once the updates started so far are done).
        kotlinx.coroutines.Job screen = (kotlinx.coroutines.Job) androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(guide)
                .getCoroutineContext().get(kotlinx.coroutines.Job.Key);
        // Earlier status updates must finish first; otherwise one of them could finish after the
        // tokens are cleared and show "Connected" again.
        waitFor(() -> kotlin.sequences.SequencesKt.none(screen.getChildren(), kotlinx.coroutines.Job::isActive));
        context.getSharedPreferences("onedrive_tokens_v2", 0).edit().clear().commit();
        // Pausing and resuming the fragment directly stands in for leaving and coming back, and
        // the resume checks each provider's state again.
        guide.onPause();
        guide.onResume();
        waitFor(() -> oneDrive.getText().toString().equals("Not connected"));
    }

    @Test
    public void guideInfoButtonShowsTheProvidersGuide() {
        openMain();
        CloudGuideFragment guide = (CloudGuideFragment) openFromDrawer(R.id.nav_cloud_guide);
        guide.requireView().findViewById(R.id.btnInfoGitLab).performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shows(dialog, "GitLab Guide"));
        // The GitLab info button opens a guide dialog that mentions the personal access token
        // GitLab uses.
        assertTrue(shows(dialog, "personal access token"));
    }
}
