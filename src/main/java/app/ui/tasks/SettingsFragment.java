package app.ui.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.drasabex.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.cloud.AuthFlow;
import app.cloud.DropboxTokenStore;
import app.cloud.GitHubAuthManager;
import app.cloud.GitHubTokenStore;
import app.cloud.GitLabTokenStore;
import app.cloud.OneDriveTokenStore;
import app.cloud.StarController;
import app.color.ColorHelper;
import app.notify.SnackbarHelper;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import java.util.Iterator;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.BuildersKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.io.FilesKt;
import kotlin.io.FileWalkDirection;
import m.GitlabPatClickListener;
import com.google.android.material.snackbar.Snackbar;
import app.cloud.GitLabAuthManager;
import kotlin.io.TextStreamsKt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Settings screen: wires every preference row to its click handler, shows the about, changelog and
 * licenses dialogs, and reports cache sizes. The shared preferences file is named
 * "drasabex_preferences", so every key looked up here must live in that file.
 */
public final class SettingsFragment extends PreferenceFragmentCompat {
    public static final int DEFAULT_VALUE = 0;
    public Snackbar snackbar;
    public AlertDialog aboutDialog;
    public AlertDialog changelogDialog;
    public AlertDialog licensesDialog;
    /**
     * Kept in a field so onResume and onPause register and unregister the same instance;
     * SharedPreferences does not hold a strong reference to its listeners, so a field is what
     * keeps this one alive between the two calls.
     */
    public final ThemePreferenceListener prefChangeListener = new ThemePreferenceListener();

    @Override
    public final void onResume() {
        // Registration and the stats refresh happen on each resume, so cache sizes are recomputed
        // whenever the screen becomes visible again.
        super.onResume();
        var sp = getPreferenceManager().getSharedPreferences();
        // getSharedPreferences can return null, so listener registration is skipped rather than
        // allowed to throw.
        if (sp != null) sp.registerOnSharedPreferenceChangeListener(prefChangeListener);
        refreshStats();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The last snackbar is dismissed so a message does not stay on screen after the fragment
        // pauses.
        if (snackbar != null) snackbar.dismiss();
        var sp = getPreferenceManager().getSharedPreferences();
        if (sp != null) sp.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        var rv = getListView();
        if (rv != null) {
            // PreferenceActionListener dispatches on its integer code; code 0 is the only one
            // given to the list view as a window-insets listener, and every other code in this
            // class is a preference click action.
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rv, new PreferenceActionListener(this, 0));
        }
        Bundle args = getArguments();
        // An optional "scroll_to_key" argument names a preference to bring into view when the
        // screen opens; a missing or empty value skips scrolling.
        String scrollToKey = args != null ? args.getString("scroll_to_key") : null;
        if (scrollToKey != null && !scrollToKey.isEmpty()) {
            // The scroll is posted with a 100 ms delay rather than run here, so it executes after
            // this method returns and the list has had a chance to lay out.
            view.postDelayed(new ScrollToPreferenceTask(0, this, scrollToKey), 100);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final void refreshStats() {
        // The collector runs on the IO dispatcher inside the fragment's lifecycle scope, so the
        // disk walk stays off the main thread and is cancelled when the fragment is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, cont) -> new CacheSizeCollector(this).run(cont));
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The file name has to be set before setPreferencesFromResource, because inflated
        // preferences bind to whichever SharedPreferences file the manager names at that moment.
        getPreferenceManager().setSharedPreferencesName("drasabex_preferences");
        setPreferencesFromResource(R.xml.preferences, rootKey);
        var ctx = getContext();
        // Without a context no click handlers are attached, so the rows stay inert.
        if (ctx == null) return;

        // Version
        var version = findPreference("version");
        if (version != null) {
            try {
                PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                version.setSummary(info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the row shows "Unknown" instead of an empty
                // summary.
                version.setSummary("Unknown");
            }
            // Each integer passed to PreferenceActionListener selects a different action inside
            // that one class; in this method each code is given to exactly one row, so changing a
            // number rewires the row to another action.
            version.setOnPreferenceClickListener(new PreferenceActionListener(this, 1));
        }

        // About
        var about = findPreference("about");
        if (about != null) {
            about.setOnPreferenceClickListener(new PreferenceActionListener(this, 6));
        }

        // Licenses
        var licenses = findPreference("licenses");
        if (licenses != null) {
            licenses.setOnPreferenceClickListener(new PreferenceActionListener(this, 9));
        }

        // Report Bug
        var reportBug = findPreference("report_bug");
        if (reportBug != null) {
            reportBug.setOnPreferenceClickListener(new androidx.navigation.ui.c_2(9, this, ctx));
        }

        // Replay Tour
        var replayTour = findPreference("replay_tour");
        if (replayTour != null) {
            replayTour.setOnPreferenceClickListener(new PreferenceActionListener(this, 10));
        }

        // Recommend App
        var recommendApp = findPreference("recommend_app");
        if (recommendApp != null) {
            recommendApp.setOnPreferenceClickListener(new PreferenceActionListener(this, 11));
        }

        // Cache stats
        var stats = findPreference("cache_stats");
        if (stats != null) {
            stats.setOnPreferenceClickListener(new PreferenceActionListener(this, 12));
        }

        // Clear all cache
        var clearAll = findPreference("clear_all_cache");
        if (clearAll != null) {
            clearAll.setOnPreferenceClickListener(new PreferenceActionListener(this, 13));
        }

        // GitHub
        var githubCtx = requireContext();
        // One token store and one auth manager are built per provider, and the same instance goes
        // to both the status coroutine and the click listeners below, so both see one shared
        // sign-in state.
        var ghStore = new GitHubTokenStore(githubCtx);
        var ghAuth = new GitHubAuthManager(ghStore);
        // EmptyCoroutineContext keeps the lifecycle scope's own dispatcher, so this status
        // coroutine starts on the main thread and is cancelled along with the fragment.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GithubAccountPrefCoroutine(ghAuth, this));
        var ghAccount = findPreference("github_account");
        if (ghAccount != null) {
            // SettingsClickListener receives the shared auth manager; mode 0 is bound to the
            // account row and mode 1 to the sign-out row.
            ghAccount.setOnPreferenceClickListener(new SettingsClickListener(this, ghAuth, 0));
        }
        var ghSignOut = findPreference("github_sign_out");
        if (ghSignOut != null) {
            ghSignOut.setOnPreferenceClickListener(new SettingsClickListener(this, ghAuth, 1));
        }
        var ghCacheClear = findPreference("github_cache_clear");
        if (ghCacheClear != null) {
            ghCacheClear.setOnPreferenceClickListener(new PreferenceActionListener(this, 2));
        }

        // GitLab
        var gitlabCtx = requireContext();
        var glStore = new GitLabTokenStore(gitlabCtx);
        var glAuth = new GitLabAuthManager(glStore);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GitlabSummaryCoroutine(glAuth, this));
        var glPat = findPreference("gitlab_pat");
        if (glPat != null) {
            // The personal-access-token listener receives both the auth manager and the raw token
            // store, not just the manager.
            glPat.setOnPreferenceClickListener(new GitlabPatClickListener(this, glAuth, glStore, 8));
        }
        var glSignOut = findPreference("gitlab_sign_out");
        if (glSignOut != null) {
            glSignOut.setOnPreferenceClickListener(new androidx.navigation.ui.c_2(8, this, glAuth));
        }
        var glCacheClear = findPreference("gitlab_cache_clear");
        if (glCacheClear != null) {
            glCacheClear.setOnPreferenceClickListener(new PreferenceActionListener(this, 3));
        }

        // OneDrive
        var onedriveCtx = requireContext();
        var odStore = new OneDriveTokenStore(onedriveCtx);
        // StarController wraps the OneDrive token store and is shared by the sign-in updater and
        // both OneDriveClickListener modes.
        var odClient = new StarController(odStore);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> OneDriveSignInUpdaterKt.oneDriveSignInUpdater(this, odClient, cont));
        var odAccount = findPreference("onedrive_account");
        if (odAccount != null) {
            odAccount.setOnPreferenceClickListener(new OneDriveClickListener(this, odClient, 0));
        }
        var odSignOut = findPreference("onedrive_sign_out");
        if (odSignOut != null) {
            odSignOut.setOnPreferenceClickListener(new OneDriveClickListener(this, odClient, 1));
        }
        var odSyncNow = findPreference("onedrive_sync_now");
        if (odSyncNow != null) {
            odSyncNow.setOnPreferenceClickListener(new PreferenceActionListener(this, 4));
        }
        var odCacheClear = findPreference("onedrive_cache_clear");
        if (odCacheClear != null) {
            odCacheClear.setOnPreferenceClickListener(new PreferenceActionListener(this, 5));
        }

        // Dropbox
        var dropboxCtx = requireContext();
        var dbStore = new DropboxTokenStore(dropboxCtx);
        var dbAuth = new AuthFlow(dbStore);
        // The status update is a Kotlin suspend function called with the lambda's continuation, so
        // it runs as the body of this launched coroutine.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> DropboxStatusUpdateKt.dropboxStatusUpdate(this, dbAuth, cont));
        var dbAccount = findPreference("dropbox_account");
        if (dbAccount != null) {
            dbAccount.setOnPreferenceClickListener(new DropboxClickListener(this, dbAuth, 0));
        }
        var dbSignOut = findPreference("dropbox_sign_out");
        if (dbSignOut != null) {
            dbSignOut.setOnPreferenceClickListener(new DropboxClickListener(this, dbAuth, 1));
        }
        var dbSyncNow = findPreference("dropbox_sync_now");
        if (dbSyncNow != null) {
            dbSyncNow.setOnPreferenceClickListener(new PreferenceActionListener(this, 7));
        }
        var dbCacheClear = findPreference("dropbox_cache_clear");
        if (dbCacheClear != null) {
            dbCacheClear.setOnPreferenceClickListener(new PreferenceActionListener(this, 8));
        }
    }

    public final void showSyncProgress(String provider, String fileName) {
        var ctx = getContext();
        if (ctx == null) return;
        // Only fileName appears in the message: for example, fileName "notes" produces "Syncing
        // notes files..."; provider is passed on to the sync coroutine instead.
        String msg = "Syncing " + fileName + " files...";

        var context = requireContext();
        // Padding converts 24 dp to pixels using the display density; at density 2.0 that is 48 px
        // on each side, with the fraction truncated by the int cast.
        int p = (int) (24 * getResources().getDisplayMetrics().density);
        var container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setPadding(p, p, p, p);
        container.setGravity(Gravity.CENTER_VERTICAL);

        var progress = new CircularProgressIndicator(context, null);
        progress.setIndeterminate(true);
        // The spinner is a 48 dp square; at density 3.0 that becomes 144 by 144 px.
        int size = (int) (48 * progress.getResources().getDisplayMetrics().density);
        progress.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        container.addView(progress);

        var tv = new TextView(context);
        tv.setText(msg);
        int margin = (int) (16 * tv.getResources().getDisplayMetrics().density);
        var lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(margin);
        tv.setLayoutParams(lp);
        tv.setTextAppearance(R.style.TextAppearance_MaterialComponents_Body1);
        container.addView(tv);

        // Because the dialog is not cancelable, neither the back button nor an outside tap closes
        // it while the sync runs.
        var dialog = new MaterialAlertDialogBuilder(context)
                .setView(container)
                .setCancelable(false)
                .create();
        dialog.show();

        // The coroutine runs in the view lifecycle scope, so it is cancelled when the fragment's
        // view is destroyed; getViewLifecycleOwner throws if no view exists when this is called.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, cont) -> SyncCoroutine2Kt.syncCoroutine2(provider, ctx, dialog, this, fileName, cont));
    }

    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (aboutDialog != null && aboutDialog.isShowing()) {
            // The new orientation is passed explicitly so the layout choice follows newConfig;
            // showAboutDialog dismisses the old instance itself, while the other two dialogs are
            // dismissed here before being rebuilt.
            showAboutDialog(newConfig.orientation);
        }
        if (changelogDialog != null && changelogDialog.isShowing()) {
            if (changelogDialog != null) changelogDialog.dismiss();
            showChangelog();
        }
        if (licensesDialog != null && licensesDialog.isShowing()) {
            if (licensesDialog != null) licensesDialog.dismiss();
            showLicenses();
        }
    }

    /**
     * A null orientation means the current resources' orientation is used to pick the layout.
     */
    public final void showAboutDialog(Integer orientation) {
        var ctx = getContext();
        if (ctx == null || !isAdded()) return;

        if (aboutDialog != null) {
            aboutDialog.dismiss();
        }

        // Without an explicit orientation the current one is used
        int layoutId = (orientation != null ? orientation.intValue() : getResources().getConfiguration().orientation)
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                ? R.layout.dialog_about_landscape : R.layout.dialog_about;

        var view = android.view.LayoutInflater.from(ctx).inflate(layoutId, null);

        var dialog = new MaterialAlertDialogBuilder(ctx)
                .setView(view)
                .setPositiveButton("Close", null)
                .create();
        // DialogDismissListener gets the dialog itself plus code 0; the changelog uses code 2 and
        // the licenses dialog code 1.
        dialog.setOnDismissListener(new DialogDismissListener(this, dialog, 0));
        // The field is assigned before show() so a configuration change during display can find
        // and rebuild this dialog.
        aboutDialog = dialog;

        var versionText = (TextView) view.findViewById(R.id.tv_app_version);
        versionText.setText("Version 1.5.7");

        var website = view.findViewById(R.id.btn_about_website);
        // SettingsClickListener2 codes 0, 1 and 2 are bound to the website, contact and privacy
        // buttons respectively.
        website.setOnClickListener(new SettingsClickListener2(this, 0));
        var contact = view.findViewById(R.id.btn_about_contact);
        contact.setOnClickListener(new SettingsClickListener2(this, 1));
        var privacy = view.findViewById(R.id.btn_about_privacy);
        privacy.setOnClickListener(new SettingsClickListener2(this, 2));

        dialog.show();
    }

    /**
     * The asset is rendered as a small Markdown subset: "# " lines are dropped, "## " lines become
     * headings and "- " lines become bullets; every other line, blank or not, is ignored because
     * the if chain has no final else.
     */
    public final void showChangelog() {
        var ctx = getContext();
        if (ctx == null || !isAdded()) return;
        if (changelogDialog != null) changelogDialog.dismiss();
        try {
            var inputStream = ctx.getAssets().open("changelog.md");
            String content = TextStreamsKt.readText(new java.io.BufferedReader(new java.io.InputStreamReader(inputStream, Charsets.UTF_8)));

            var spanned = new android.text.SpannableStringBuilder();
            String[] lines = StringsKt.lines(content).toArray(new String[0]);
            for (String line : lines) {
                // A "## " line never matches this test, since its second character is '#' rather
                // than a space, so the order of the branches does not matter.
                if (StringsKt.startsWith(line, "# ", false)) {
                    // Skip main title
                } else if (StringsKt.startsWith(line, "## ", false)) {
                    // A blank line goes before each heading except the first; for example, "##
                    // Added" followed by "- Search" renders as "Added" and then "  •  Search".
                    if (spanned.length() > 0) spanned.append("\n");
                    String version = StringsKt.removePrefix(line, "## ");
                    int start = spanned.length();
                    spanned.append(version);
                    spanned.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, spanned.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The primary colour is read from the fragment's view theme; requireView
                    // throws if the view is gone, and that exception lands in the catch below like
                    // any read failure.
                    spanned.setSpan(new android.text.style.ForegroundColorSpan(ColorHelper.resolveColorFromView(R.attr.colorPrimary, requireView())), start, spanned.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanned.setSpan(new android.text.style.RelativeSizeSpan(1.1f), start, spanned.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanned.append("\n");
                } else if (StringsKt.startsWith(line, "- ", false)) {
                    String point = StringsKt.removePrefix(line, "- ");
                    spanned.append("  \u2022  " + point + "\n");
                } else if (StringsKt.isBlank(line)) {
                    // Blank lines are skipped
                }
            }

            var view = getLayoutInflater().inflate(R.layout.dialog_changelog, null);
            var tv = (TextView) view.findViewById(R.id.tv_changelog_content);
            tv.setText(spanned);

            var dialog = new MaterialAlertDialogBuilder(ctx)
                    .setTitle("What's New")
                    .setView(view)
                    .setPositiveButton("Close", null)
                    .create();
            dialog.setOnDismissListener(new DialogDismissListener(this, dialog, 2));
            changelogDialog = dialog;

            dialog.show();
        } catch (Exception e) {
            // Any failure, such as a missing asset, an IO error or a detached view, ends in a
            // short snackbar (duration -1 is Snackbar.LENGTH_SHORT) instead of a dialog.
            showSnackbar(-1, "Failed to load changelog");
        }
    }

    /**
     * The plain-text license file is shown almost verbatim; the only styling is for lines drawn as
     * rules, which become headings.
     */
    public final void showLicenses() {
        var ctx = getContext();
        if (ctx == null || !isAdded()) return;
        if (licensesDialog != null) licensesDialog.dismiss();
        try {
            var inputStream = ctx.getAssets().open("licenses.txt");
            String content = TextStreamsKt.readText(new java.io.BufferedReader(new java.io.InputStreamReader(inputStream, Charsets.UTF_8)));

            var spanned = new android.text.SpannableStringBuilder();
            String[] lines = StringsKt.lines(content).toArray(new String[0]);
            for (String line : lines) {
                // A heading line starts with "──" or "=="; every '─' and '=' character is removed
                // and the rest trimmed, so "== Library ==" becomes "Library", and a line made only
                // of rule characters adds nothing.
                if (StringsKt.startsWith(line, "──", false) || StringsKt.startsWith(line, "==", false)) {
                    int start = spanned.length();
                    String title = StringsKt.trim(StringsKt.replace(StringsKt.replace(line, "─", "", false), "=", "", false)).toString();
                    if (title.length() > 0) {
                        if (spanned.length() > 0) spanned.append("\n");
                        spanned.append(title);
                        spanned.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, spanned.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanned.setSpan(new android.text.style.ForegroundColorSpan(ColorHelper.resolveColorFromView(R.attr.colorPrimary, requireView())), start, spanned.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanned.append("\n");
                    }
                } else if (StringsKt.startsWith(line, "•", false) || StringsKt.startsWith(line, "- ", false)) {
                    spanned.append(line + "\n");
                } else if (StringsKt.isBlank(line)) {
                    // Unlike the changelog, blank lines are kept here as newlines, so paragraph
                    // spacing from the file survives.
                    spanned.append("\n");
                } else {
                    spanned.append(line + "\n");
                }
            }

            // The changelog layout and its text view are reused for license text.
            var view = getLayoutInflater().inflate(R.layout.dialog_changelog, null);
            var tv = (TextView) view.findViewById(R.id.tv_changelog_content);
            tv.setText(spanned);

            var dialog = new MaterialAlertDialogBuilder(ctx)
                    .setTitle("Open Source Licenses")
                    .setView(view)
                    .setPositiveButton("Close", null)
                    .create();
            dialog.setOnDismissListener(new DialogDismissListener(this, dialog, 1));
            licensesDialog = dialog;

            dialog.show();
        } catch (Exception e) {
            showSnackbar(-1, "Failed to load licenses");
        }
    }

    public final Snackbar showSnackbar(int duration, String message) {
        // SnackbarHelper chooses the parent view from the activity and this fragment's view;
        // requireView throws if the fragment has no view.
        Snackbar bar = Snackbar.make(SnackbarHelper.findParentView(getActivity(), requireView()), message, duration);
        SnackbarHelper.attach(bar, getActivity());
        bar.show();
        // The bar is returned rather than stored, so the caller decides whether to keep it for
        // later dismissal.
        return bar;
    }

    /**
     * Sizes use binary units with one decimal place, and the format uses the default locale for
     * separators: 1,572,864 gives "1.5 MB", 1,536 gives "1.5 KB", 512 gives "512 B", and a
     * negative size gives "0 B".
     */
    public static final String formatSize(SettingsFragment fragment, long size) {
        if (size >= 1024 * 1024) {
            return String.format("%,.1f", size / (1024.0 * 1024)) + " MB";
        } else if (size >= 1024) {
            return String.format("%,.1f", size / 1024.0) + " KB";
        } else if (size >= 0) {
            return size + " B";
        }
        return "0 B";
    }

    /**
     * This is a hand-written suspend function: it switches to the IO dispatcher for
     * CacheCleanupCoroutine and returns the suspension marker when withContext suspends, otherwise
     * Unit.
     */
    public static final Object runCacheCleanup(SettingsFragment fragment, String provider, Continuation continuation) {
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        Object result = BuildersKt.withContext(dispatcher, new CacheCleanupCoroutine(fragment, provider, null), continuation);
        return result != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : result;
    }

    /**
     * Filtering is recursive: a leaf is shown when the query is empty or appears in its lowercased
     * title or summary, and a group is shown when any child is shown or its own title matches; the
     * return value tells the parent group whether to stay visible.
     */
    public static final boolean filterPreferences(String query, PreferenceGroup group) {
        boolean hasMatchingChild = false;
        int count = group.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            var pref = group.getPreference(i);
            if (pref instanceof PreferenceGroup childGroup) {
                boolean childMatch = filterPreferences(query, childGroup);
                if (childMatch) hasMatchingChild = true;
            } else {
                // Only the preference text is lowercased, not the query, so callers must pass a
                // lowercase query; for example, "cache" matches "Clear all cache" but "Cache" does
                // not.
                boolean titleMatch = pref.getTitle() != null && StringsKt.contains(pref.getTitle().toString().toLowerCase(Locale.ROOT), query, false);
                boolean summaryMatch = pref.getSummary() != null && StringsKt.contains(pref.getSummary().toString().toLowerCase(Locale.ROOT), query, false);
                boolean shouldShow = query.length() == 0 || titleMatch || summaryMatch;
                pref.setVisible(shouldShow);
                if (shouldShow) hasMatchingChild = true;
            }
        }
        boolean titleMatches = group.getTitle() != null && StringsKt.contains(group.getTitle().toString().toLowerCase(Locale.ROOT), query, false);
        // A group whose title matches stays visible, but its non-matching children stay hidden,
        // because child visibility was already set in the loop above.
        boolean shouldShowGroup = hasMatchingChild || query.length() == 0 || titleMatches;
        group.setVisible(shouldShowGroup);
        return shouldShowGroup;
    }

    /**
     * The subdirectory is walked top-down and every entry accepted by CacheFileFilter adds its
     * length to the total; a missing subdirectory counts as 0.
     */
    public static final long directorySize(File dir, String subdir) {
        File target = new File(dir, subdir);
        if (!target.exists()) return 0;
        long size = 0;
        Sequence<File> files = SequencesKt.filter(FilesKt.walk(target, FileWalkDirection.TOP_DOWN), CacheFileFilter.INSTANCE);
        Iterator<File> iterator = files.iterator();
        while (iterator.hasNext()) {
            size += ((File) iterator.next()).length();
        }
        return size;
    }

    /**
     * Only direct entries of cacheDir/media_cache whose names begin with provider + "_" are
     * counted, case-sensitively and without recursion: provider "github" matches "github_a.jpg"
     * but not "gitlab_b.jpg".
     */
    public static final Pair<Long, Integer> measureMediaCache(SettingsFragment fragment, String provider) {
        Context ctx = fragment.getContext();
        // A detached fragment, a missing folder or a failed listing each report zero bytes across
        // zero files.
        if (ctx == null) return new Pair<>(0L, 0);
        File mediaCacheDir = new File(ctx.getCacheDir(), "media_cache");
        if (!mediaCacheDir.exists()) {
            return new Pair<>(0L, 0);
        }
        var files = mediaCacheDir.listFiles();
        if (files == null) {
            return new Pair<>(0L, 0);
        }
        long size = 0;
        int count = 0;
        final String prefix = provider + "_";
        var filteredFiles = new ArrayList<File>();
        for (File f : files) {
            var name = f.getName();
            if (StringsKt.startsWith(name, prefix, false)) {
                filteredFiles.add(f);
            }
        }
        for (var target : filteredFiles) {
            size += target.length();
            count++;
        }
        return new Pair<>(size, count);
    }
}
