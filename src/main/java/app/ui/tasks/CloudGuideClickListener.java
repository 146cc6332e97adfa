/*
 * Handles clicks on the cloud guide screen, with the action picked by an integer kind fixed at
 * construction. Kinds 0 to 3 start the GitHub, GitLab, OneDrive and Dropbox sign-in flows as
 * coroutines in the fragment's lifecycle scope. Kinds 4 to 7 open the matching guide dialog. Any
 * other kind opens the GitLab personal access token page in a browser. One class serves every
 * button, so the kind passed in is the only thing that picks the action.
 */
package app.ui.tasks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.drasabex.app.R;
import com.drasabex.app.ui.CloudGuideFragment;

import kotlinx.coroutines.BuildersKt;

public final class CloudGuideClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; any value outside 0 to 7 falls through to the browser branch.
     */
    public final int kind;
    public final CloudGuideFragment fragment;

    public CloudGuideClickListener(CloudGuideFragment cloudGuideFragment, int i) {
        this.kind = i;
        this.fragment = cloudGuideFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        CloudGuideFragment cloudGuideFragment = this.fragment;
        switch (i) {
            case 0:
                int i2 = CloudGuideFragment.DEFAULT_VALUE;
                // The lifecycle scope is cancelled when the fragment is destroyed, so a sign-in
                // still running at that point is cancelled with it.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(cloudGuideFragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> GitHubSignInCheckKt.gitHubSignInCheck(cloudGuideFragment, cont));
                return;
            case 1:
                int i3 = CloudGuideFragment.DEFAULT_VALUE;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(cloudGuideFragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> GitLabAuthSetupKt.GitLabAuthSetup(cloudGuideFragment, cont));
                return;
            case 2:
                int i4 = CloudGuideFragment.DEFAULT_VALUE;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(cloudGuideFragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> OneDriveSignInJobKt.signInOneDrive(cloudGuideFragment, cont));
                return;
            case 3:
                int i5 = CloudGuideFragment.DEFAULT_VALUE;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(cloudGuideFragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> DropboxSignInCoroutineKt.signInDropbox(cloudGuideFragment, cont));
                return;
            case 4:
                int i6 = CloudGuideFragment.DEFAULT_VALUE;
                // Passes the guide's string resource and the dialog title; cases 5 to 7 do the
                // same for the other services.
                cloudGuideFragment.showDialog(R.string.guide_github, "GitHub Guide");
                return;
            case 5:
                int i7 = CloudGuideFragment.DEFAULT_VALUE;
                cloudGuideFragment.showDialog(R.string.guide_gitlab, "GitLab Guide");
                return;
            case 6:
                int i8 = CloudGuideFragment.DEFAULT_VALUE;
                cloudGuideFragment.showDialog(R.string.guide_onedrive, "OneDrive Guide");
                return;
            case 7:
                int i9 = CloudGuideFragment.DEFAULT_VALUE;
                cloudGuideFragment.showDialog(R.string.guide_dropbox, "Dropbox Guide");
                return;
            default:
                int i10 = CloudGuideFragment.DEFAULT_VALUE;
                // Sends an ACTION_VIEW intent, so the system chooses the app that handles the
                // page. If no app can handle it, startActivity throws ActivityNotFoundException.
                cloudGuideFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://gitlab.com/-/user_settings/personal_access_tokens")));
                return;
        }
    }
}
