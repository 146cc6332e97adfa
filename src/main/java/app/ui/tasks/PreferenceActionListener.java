/*
 * Serves the settings screen both as a window-insets listener and as a preference click listener,
 * with the kind given at construction deciding what it does. Clicks dispatch through one switch
 * and every branch returns true, so each click counts as handled. Cache clearing and statistics
 * run as coroutines in the fragment's lifecycleScope through launch, so they stop when that
 * lifecycle is destroyed. Any kind outside 1 to 12 reaches the clear-all-cache dialog.
 */
package app.ui.tasks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.preference.Preference;

import com.drasabex.app.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The settings screen's listeners, chosen by kind: 0 pads the list above the navigation bar; the
 * others are row clicks: 1 version (What's New), 2 GitHub cache, 3 GitLab cache, 4 OneDrive sync,
 * 5 OneDrive cache, 6 about, 7 Dropbox sync, 8 Dropbox cache, 9 licenses, 10 replay the tour,
 * 11 recommend the app, 12 cache statistics, 13 clear all cache.
 */
public final class PreferenceActionListener implements Preference.OnPreferenceClickListener, OnApplyWindowInsetsListener {
    public final SettingsFragment fragment;
    public final int kind;

    public PreferenceActionListener(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Only the bottom padding changes, set to the system bars' bottom inset, so a 48 px
        // navigation bar gives 48 px of padding.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bars.bottom);
        // With clipToPadding off, rows scroll under the bar, yet the last row can still rise above
        // it.
        if (view instanceof android.view.ViewGroup) ((android.view.ViewGroup) view).setClipToPadding(false);
        // The insets are returned unconsumed, so views below still receive them.
        return insets;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment fragment = this.fragment;
        switch (kind) {
            case 1:
                fragment.showChangelog();
                return true;
            case 2:
                // Each lambda forwards the continuation to its suspend function, so the clearing
                // suspends inside the lifecycle-scoped coroutine.
                launch((scope, cont) -> new ClearGitHubCacheCoroutine(fragment).invoke(cont));
                return true;
            case 3:
                launch((scope, cont) -> ClearGitLabCacheKt.clearGitLabCache(fragment, cont));
                return true;
            case 4:
                // The first argument is the provider key and the second is the name shown.
                fragment.showSyncProgress("onedrive", "OneDrive");
                return true;
            case 5:
                launch((scope, cont) -> OneDriveCacheClearKt.oneDriveCacheClear(fragment, cont));
                return true;
            case 6:
                fragment.showAboutDialog(null);
                return true;
            case 7:
                fragment.showSyncProgress("dropbox", "Dropbox");
                return true;
            case 8:
                launch((scope, cont) -> DropboxCacheClearKt.dropboxCacheClear(fragment, cont));
                return true;
            case 9:
                fragment.showLicenses();
                return true;
            case 10: {
                // The tours show again once their "done" flags are gone.
                fragment.requireContext().getSharedPreferences("drasabex_showcase_prefs", 0).edit().clear().apply();
                fragment.showSnackbar(-1, "The tour will play again on the next screens you open");
                return true;
            }
            case 11: {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, "DrasaBex");
                send.putExtra(Intent.EXTRA_TEXT, "I read my Markdown and Mermaid files with DrasaBex: " + fragment.getString(R.string.about_website));
                fragment.startActivity(Intent.createChooser(send, "Recommend DrasaBex"));
                return true;
            }
            case 12:
                // CacheStatsLoader is passed directly, as it is already the block that launch
                // expects.
                launch(new CacheStatsLoader(fragment, null));
                return true;
            default: {
                // Sizes the folders that clearing empties, to say how much it frees.
                Context context = fragment.requireContext();
                File cacheDir = context.getCacheDir();
                long total = 0;
                // Only these four folders are summed, each sized through directorySize under the
                // cache directory.
                for (String dir : new String[]{"image_cache", "thumbnails_v5", "cloud_cache", "media_cache"}) {
                    total += SettingsFragment.directorySize(cacheDir, dir);
                }
                // Bytes become MB with one decimal, 1,572,864 giving "1.5". The root locale keeps
                // the decimal point a dot.
                String totalMB = String.format(java.util.Locale.ROOT, "%.1f", total / (1024.0 * 1024));
                new MaterialAlertDialogBuilder(context)
                        .setTitle("Clear All Cache")
                        .setMessage("This frees " + totalMB + " MB: cached images, thumbnails, cloud files and media. Files are fetched again when needed.")
                        .setPositiveButton("Clear", new ConfirmDialogListener(fragment, context, totalMB, 1))
                        .setNegativeButton("Cancel", null)
                        .show();
                return true;
            }
        }
    }

    private void launch(kotlin.jvm.functions.Function2<? super kotlinx.coroutines.CoroutineScope, ? super kotlin.coroutines.Continuation<? super kotlin.Unit>, ? extends Object> block) {
        // Default start schedules the block at once, and the empty context adds nothing to the
        // scope's own context.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
    }
}
