/*
 * Dispatches the file browser's button clicks to the fragment and its view model, by an action
 * fixed at construction. Several actions share a target: 0 and 1 both launch the folder picker,
 * and 3 and 4 both open the source chooser. Action 5 resets sync state and then also launches the
 * picker.
 */
package app.ui.tasks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.lifecycle.ViewModelKt;


import com.drasabex.app.ui.FileBrowserFragment;

import java.util.regex.Pattern;

/**
 * Click listener for the file browser's buttons
 */
public final class FileBrowserClickListener implements View.OnClickListener {
    public final int action;
    public final FileBrowserFragment fragment;

    public FileBrowserClickListener(FileBrowserFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        FileBrowserFragment fragment = this.fragment;
        switch (action) {
            case 0: {
                // The picker is launched with no starting location.
                fragment.folderPickerLauncher.launch(null);
                return;
            }
            case 1: {
                fragment.folderPickerLauncher.launch(null);
                return;
            }
            case 2: {
                fragment.getViewModel().clearSearch();
                // Clears the search query and returns to having no current folder.
                fragment.setCurrentFolder(null);
                return;
            }
            case 3: {
                fragment.openSourceChooser();
                return;
            }
            case 4: {
                fragment.openSourceChooser();
                return;
            }
            case 5: {
                FileBrowserViewModel viewModel = fragment.getViewModel();
                // launch returns at once, so the picker below opens without waiting for the reset
                // coroutine to finish.
                kotlinx.coroutines.BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> new SyncStateResetter(viewModel).run(cont));
                fragment.folderPickerLauncher.launch(null);
                return;
            }
            case 6: {
                // Redacts a log message whose output is not used
                Pattern pattern = Pattern.compile("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}");
                String s = pattern.matcher("FileBrowserFragment: Retry button clicked, calling viewModel.refresh()")
                        .replaceAll("[EMAIL]");
                Pattern pattern1 = Pattern.compile("/storage/emulated/\\d+/[^/]+");
                String s1 = pattern1.matcher(s).replaceAll("/storage/emulated/[USER]");
                Pattern pattern2 = Pattern.compile("/data/user/\\d+");
                pattern2.matcher(s1).replaceAll("/data/user/[USER]");
                // Asks the view model to refresh.
                fragment.getViewModel().refresh();
                return;
            }
            default:
                // Action 7 and any other unlisted value open the GitLab page for creating personal
                // access tokens through an ACTION_VIEW intent.
                fragment.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://gitlab.com/-/user_settings/personal_access_tokens")));
                return;
        }
    }
}
