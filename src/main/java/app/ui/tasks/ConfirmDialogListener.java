/*
 * Handles the positive button of three confirm dialogs, chosen by kind: renaming a file in the
 * file browser, clearing the cache from settings, and saving a GitLab token. The three untyped
 * fields hold each dialog's inputs and are cast per kind, so the constructor must receive them in
 * the order that kind's branch reads them. The real work runs in a coroutine launched in a
 * lifecycle scope, not in this method.
 */
package app.ui.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.drasabex.app.data.FileInfo;
import com.drasabex.app.ui.FileBrowserFragment;

import kotlinx.coroutines.BuildersKt;
import kotlin.jvm.internal.Intrinsics;
import app.cloud.GitLabTokenStore;
import kotlin.text.StringsKt;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * For kind 0 this is the name field, for kind 1 the settings fragment, and for any other kind
     * the token field.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public ConfirmDialogListener(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0: {
                EditText input = (EditText) first;
                FileInfo fileInfo = (FileInfo) second;
                FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) third;
                int i2 = FileBrowserFragment.DEFAULT_VALUE;
                // Trims before checking, so "  notes.txt " becomes "notes.txt". If the result is
                // blank or equals the file's current name, no rename job starts.
                String newName = StringsKt.trim((CharSequence) input.getText().toString()).toString();
                if (!StringsKt.isBlank(newName) && !Intrinsics.areEqual(newName, fileInfo.getName())) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fileBrowserFragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> new RenameFileJob(fileBrowserFragment, fileInfo, newName).invoke(cont));
                }
                return;
            }
            case 1: {
                SettingsFragment settingsFragment = (SettingsFragment) first;
                Context context = (Context) second;
                String totalMB = (String) third;
                int i3 = SettingsFragment.DEFAULT_VALUE;
                // Uses the view lifecycle owner, so the cache clear runs in a scope that is
                // cancelled when the fragment's view is destroyed, not when the fragment itself
                // is.
                LifecycleOwner viewLifecycleOwner = settingsFragment.getViewLifecycleOwner();
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> ClearCacheCoroutineKt.clearCache(context, settingsFragment, totalMB, cont));
                return;
            }
            // Every kind other than 0 and 1 lands here, so kind 2 and any larger value both save a
            // token.
            default: {
                EditText input = (EditText) first;
                SettingsFragment settingsFragment = (SettingsFragment) second;
                GitLabTokenStore gitLabTokenStore = (GitLabTokenStore) third;
                String token = StringsKt.trim((CharSequence) input.getText().toString()).toString();
                // A field holding only spaces trims to an empty string and is ignored.
                if (token.length() > 0) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsFragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new SaveGitLabTokenCoroutine(gitLabTokenStore, token, settingsFragment, null));
                }
                return;
            }
        }
    }
}
