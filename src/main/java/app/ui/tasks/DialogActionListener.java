package app.ui.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.textfield.TextInputEditText;
import com.drasabex.app.data.FileInfo;
import com.drasabex.app.data.SavedExportItem;
import com.drasabex.app.ui.CloudGuideFragment;
import com.drasabex.app.ui.DocumentViewerFragment;
import com.drasabex.app.ui.FileBrowserFragment;
import com.drasabex.app.ui.SavedExportsFragment;
import com.drasabex.app.ui.StarredFilesFragment;

import app.cloud.GitLabAuthManager;
import app.cloud.AuthFlow;
import app.cloud.CloudProvider;
import app.cloud.DeviceFlowResult;
import app.cloud.GitHubAuthManager;
import app.cloud.GitLabTokenStore;
import app.cloud.StarController;
import app.notify.AppLogger;

/**
 * One dialog listener shared by many dialogs; kind selects the action and fixes how target and
 * argument are cast.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final Object target;
   public final Object argument;

   public DialogActionListener(int kind, Object target, Object argument) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      int kind = this.kind;
      Object argument = this.argument;
      Object target = this.target;
      switch (kind) {
      case 0: {
         EditText tokenInput = (EditText) target;
         CloudGuideFragment fragment = (CloudGuideFragment) argument;
         // The token is trimmed, and an empty result is ignored without any feedback.
         String token = v5.m_2.j1(tokenInput.getText().toString()).toString();
         if (token.length() > 0) {
            a0.a_2.K(LifecycleOwnerKt.getLifecycleScope(fragment), null, new GitLabTokenSaver(fragment, token, null), 3);
         }

         return;
      }
      case 1: {
         DeviceFlowResult item = (DeviceFlowResult) target;
         ((CloudGuideFragment) argument).startActivity(new Intent("android.intent.action.VIEW", Uri.parse(item.verificationUri)));
         return;
      }
      case 2: {
         DocumentViewerFragment fragment = (DocumentViewerFragment) target;
         Float[] multipliers = (Float[]) argument;
         // which indexes the multiplier array, so the array must match the dialog's item order.
         fragment.zoomLevel = multipliers[which];
         dialog.dismiss();
         return;
      }
      case 3: {
         FileBrowserFragment fragment = (FileBrowserFragment) target;
         FileInfo fileInfo = (FileInfo) argument;
         a0.a_2.K(LifecycleOwnerKt.getLifecycleScope(fragment), null, new DeleteFileContinuation(fragment, fileInfo, null), 3);
         return;
      }
      case 4: {
         AppCompatEditText query = (TextInputEditText) target;
         FileBrowserFragment fragment = (FileBrowserFragment) argument;
         // Non-empty trimmed text starts a search; empty text clears the search and hides the
         // banner.
         String text = v5.m_2.j1(String.valueOf(query.getText())).toString();
         if (text.length() > 0) {
            fragment.getFileBrowserViewModel().search(text);
            fragment.updateSearchBanner(text);
         } else {
            fragment.getFileBrowserViewModel().clearSearch();
            fragment.updateSearchBanner(null);
         }

         return;
      }
      case 5: {
         EditText tokenInput = (EditText) target;
         FileBrowserFragment fragment = (FileBrowserFragment) argument;
         Editable editable = tokenInput.getText();
         String raw;
         String token;
         // A null editable or string is treated as an empty token.
         if (editable == null || (raw = editable.toString()) == null || (token = v5.m_2.j1(raw).toString()) == null) {
            token = "";
         }

         if (token.length() > 0) {
            GitLabAuthManager authManager = fragment.gitlabAuthManager;
            ((GitLabTokenStore) authManager.tokenStore).saveAccessToken(token);
            GitLabTokenStore tokenStore = (GitLabTokenStore) authManager.tokenStore;
            // The username is reset to empty because a pasted token carries no account name.
            tokenStore.preferences.edit().putString("username", "").apply();
            a6.u_2 authState = (a6.u_2) authManager.authState;
            Boolean signedIn = Boolean.TRUE;
            ((a6.g0_2) authState).g(signedIn);
            AppLogger.log(new StringBuilder("Auth event: ").append("GitLab Sign-in").append(" - SUCCESS").toString());
            fragment.getFileBrowserViewModel().switchProvider(CloudProvider.GITLAB);
            fragment.showSnackbar("Connected to GitLab", -1, null, null);
         } else {
            fragment.showSnackbar("Token cannot be empty", -1, null, null);
            // An empty token cancels the pending provider switch so the UI does not stay
            // half-switched.
            fragment.getFileBrowserViewModel().cancelProviderSwitch();
         }

         return;
      }
      case 6: {
         SavedExportsFragment fragment = (SavedExportsFragment) target;
         SavedExportItem item = (SavedExportItem) argument;
         LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
         // Uses the view lifecycle scope, so the delete is cancelled if the view is destroyed.
         kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                 kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new DeleteSavedExportJob(fragment, item).invoke(continuation));
         return;
      }
      case 7: {
         SettingsFragment fragment = (SettingsFragment) target;
         StarController oneDriveAuthManager = (StarController) argument;
         a0.a_2.K(LifecycleOwnerKt.getLifecycleScope(fragment), null, new OneDriveSignOutJob(oneDriveAuthManager, fragment, null), 3);
         return;
      }
      case 8: {
         SettingsFragment fragment = (SettingsFragment) target;
         AuthFlow dropboxAuthManager = (AuthFlow) argument;
         a0.a_2.K(LifecycleOwnerKt.getLifecycleScope(fragment), null, new DropboxSignOutContinuation(dropboxAuthManager, fragment, null), 3);
         return;
      }
      case 9: {
         SettingsFragment fragment = (SettingsFragment) target;
         GitLabAuthManager gitLabAuthManager = (GitLabAuthManager) argument;
         a0.a_2.K(LifecycleOwnerKt.getLifecycleScope(fragment), null, new GitLabSignOutCoroutine(gitLabAuthManager, fragment, null), 3);
         return;
      }
      case 10: {
         SettingsFragment fragment = (SettingsFragment) target;
         GitHubAuthManager gitHubAuthManager = (GitHubAuthManager) argument;
         a0.a_2.K(LifecycleOwnerKt.getLifecycleScope(fragment), null, new GitHubSignOutJob(gitHubAuthManager, fragment, null), 3);
         return;
      }
      case 11: {
         DeviceFlowResult item = (DeviceFlowResult) target;
         ((SettingsFragment) argument).startActivity(new Intent("android.intent.action.VIEW", Uri.parse(item.verificationUri)));
         return;
      }
      // Kind 12, the sort dialog; which indexes sortOptions, and the choice is saved and applied
      // at once.
      default: {
         StarredFilesFragment fragment = (StarredFilesFragment) target;
         String[] sortOptions = (String[]) argument;
         fragment.sortOrder = sortOptions[which];
         a0.a_2.K(LifecycleOwnerKt.getLifecycleScope(fragment), null, new SaveStarredSortOrder(fragment, null), 3);
         fragment.loadStarredFiles();
         dialog.dismiss();
         return;
      }
      }
   }
}
