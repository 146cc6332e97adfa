package app.ui.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.drasabex.app.data.FileInfo;
import com.drasabex.app.ui.FileBrowserFragment;

import a0.CoroutineLauncher;
import s3.Checks;
import app.cloud.GitLabTokenStore;
import app.text.StringUtils;

/**
 * One click listener shared by three dialogs; kind picks the action and fixes the types of first,
 * second and third.
 */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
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
            // Rename: first is the EditText, second the FileInfo, third the FileBrowserFragment.
            case 0: {
                EditText input = (EditText) first;
                FileInfo fileInfo = (FileInfo) second;
                FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) third;
                int i2 = FileBrowserFragment.DEFAULT_VALUE;
                String newName = StringUtils.trim(input.getText().toString()).toString();
                // A blank name or one equal to the current name launches no rename.
                if (!StringUtils.isBlank(newName) && !Checks.equal(newName, fileInfo.getName())) {
                    CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(fileBrowserFragment), null, new RenameFileJob(fileBrowserFragment, fileInfo, newName, null), 3);
                }
                return;
            }
            // Clear cache: totalMB is passed on to the coroutine, which runs in the view lifecycle
            // scope so it stops with the view.
            case 1: {
                SettingsFragment settingsFragment = (SettingsFragment) first;
                Context context = (Context) second;
                String totalMB = (String) third;
                int i3 = SettingsFragment.DEFAULT_VALUE;
                LifecycleOwner viewLifecycleOwner = settingsFragment.getViewLifecycleOwner();
                CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), null, new ClearCacheCoroutine(context, settingsFragment, totalMB, null), 3);
                return;
            }
            // Any other kind saves a GitLab token; an empty trimmed token is ignored.
            default: {
                EditText input = (EditText) first;
                SettingsFragment settingsFragment = (SettingsFragment) second;
                GitLabTokenStore gitLabTokenStore = (GitLabTokenStore) third;
                String token = StringUtils.trim(input.getText().toString()).toString();
                if (token.length() > 0) {
                    CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(settingsFragment), null, new SaveGitLabTokenCoroutine(gitLabTokenStore, token, settingsFragment, null), 3);
                }
                return;
            }
        }
    }
}
