/*
 * Serves many dialogs with one click listener: the integer kind chooses an action, and target and
 * argument carry the objects that action needs, cast to the types that branch expects. Token
 * dialogs store GitLab credentials, and device-flow dialogs open a verification page. List dialogs
 * apply the chosen zoom or starred sort order by the clicked position, and confirm dialogs start
 * delete, search or sign-out work. Longer work is launched as coroutines on a fragment's lifecycle
 * scope, so it is cancelled with that scope rather than tied to the dialog.
 */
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
 * Kinds 0 to 11 have their own branch, and any other value falls to the starred-sort branch;
 * StarredFilesMenuListener passes 12 for it. A kind paired with a target or argument of another
 * type throws ClassCastException on click.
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
         // Surrounding whitespace is trimmed; an empty or all-space token launches nothing and the
         // dialog just closes.
         EditText tokenInput = (EditText) target;
         CloudGuideFragment fragment = (CloudGuideFragment) argument;
         String token = kotlin.text.StringsKt.trim((CharSequence) tokenInput.getText().toString()).toString();
         if (token.length() > 0) {
            kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new GitLabTokenSaver(fragment, token, null));
         }

         return;
      }
      case 1: {
         // Opens the device-flow verification URI in whatever app handles ACTION_VIEW.
         DeviceFlowResult item = (DeviceFlowResult) target;
         ((CloudGuideFragment) argument).startActivity(new Intent("android.intent.action.VIEW", Uri.parse(item.verificationUri)));
         return;
      }
      case 2: {
         DocumentViewerFragment fragment = (DocumentViewerFragment) target;
         // which is the index of the tapped row in a single-choice list, so the multipliers must
         // line up with the displayed items; tapping row 1 applies multipliers[1]. Single-choice
         // taps do not close the dialog themselves, hence the dismiss.
         Float[] multipliers = (Float[]) argument;
         fragment.setZoomLevel(multipliers[which]);
         dialog.dismiss();
         return;
      }
      case 3: {
         FileBrowserFragment fragment = (FileBrowserFragment) target;
         FileInfo fileInfo = (FileInfo) argument;
         // The deletion runs as a suspend call in the fragment's lifecycle scope.
         kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> DeleteFileContinuationKt.deleteFile(fragment, fileInfo, cont));
         return;
      }
      case 4: {
         AppCompatEditText query = (TextInputEditText) target;
         FileBrowserFragment fragment = (FileBrowserFragment) argument;
         // Trimmed non-empty text starts a search and is shown in the banner; empty text clears
         // the search and passes null to the banner.
         String text = kotlin.text.StringsKt.trim((CharSequence) String.valueOf(query.getText())).toString();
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
         // A null Editable or text falls back to an empty token, which takes the error path below.
         if (editable == null || (raw = editable.toString()) == null || (token = kotlin.text.StringsKt.trim((CharSequence) raw).toString()) == null) {
            token = "";
         }

         if (token.length() > 0) {
            GitLabAuthManager authManager = fragment.getGitlabAuthManager();
            ((GitLabTokenStore) authManager.getTokenStore()).saveAccessToken(token);
            GitLabTokenStore tokenStore = (GitLabTokenStore) authManager.getTokenStore();
            tokenStore.preferences.edit().putString("username", "").apply();
            kotlinx.coroutines.flow.MutableStateFlow<Boolean> authState = authManager.getAuthState();
            Boolean signedIn = Boolean.TRUE;
            authState.setValue(signedIn);
            AppLogger.log(new StringBuilder("Auth event: ").append("GitLab Sign-in").append(" - SUCCESS").toString());
            fragment.getFileBrowserViewModel().switchProvider(CloudProvider.GITLAB);
            fragment.showSnackbar("Connected to GitLab", -1, null, null);
         } else {
            // An empty token leaves the stored credentials untouched and resets the browser view
            // model's state.
            fragment.showSnackbar("Token cannot be empty", -1, null, null);
            fragment.getFileBrowserViewModel().resetState();
         }

         return;
      }
      case 6: {
         SavedExportsFragment fragment = (SavedExportsFragment) target;
         SavedExportItem item = (SavedExportItem) argument;
         // Uses the view lifecycle owner's scope, so the deletion is cancelled if the fragment's
         // view is destroyed, unlike the other branches, which use the fragment's own scope.
         LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
         kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                 kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new DeleteSavedExportJob(fragment, item).invoke(continuation));
         return;
      }
      case 7: {
         SettingsFragment fragment = (SettingsFragment) target;
         // Kinds 7 to 10 each launch a sign-out coroutine for one provider, passing that
         // provider's auth object and the settings fragment.
         StarController oneDriveAuthManager = (StarController) argument;
         kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> OneDriveSignOutJobKt.OneDriveSignOutJob(oneDriveAuthManager, fragment, cont));
         return;
      }
      case 8: {
         SettingsFragment fragment = (SettingsFragment) target;
         AuthFlow dropboxAuthManager = (AuthFlow) argument;
         kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> DropboxSignOutContinuationKt.signOutDropbox(dropboxAuthManager, fragment, cont));
         return;
      }
      case 9: {
         SettingsFragment fragment = (SettingsFragment) target;
         GitLabAuthManager gitLabAuthManager = (GitLabAuthManager) argument;
         kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new GitLabSignOutCoroutine(gitLabAuthManager, fragment, null));
         return;
      }
      case 10: {
         SettingsFragment fragment = (SettingsFragment) target;
         GitHubAuthManager gitHubAuthManager = (GitHubAuthManager) argument;
         kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> GitHubSignOutJobKt.signOutGitHub(gitHubAuthManager, fragment, cont));
         return;
      }
      case 11: {
         // Same as kind 1 but started from the settings screen.
         DeviceFlowResult item = (DeviceFlowResult) target;
         ((SettingsFragment) argument).startActivity(new Intent("android.intent.action.VIEW", Uri.parse(item.verificationUri)));
         return;
      }
      default: {
         StarredFilesFragment fragment = (StarredFilesFragment) target;
         // Reached by kind 12 from the starred toolbar: the tapped position picks the sort label,
         // which is persisted, then the list is reloaded and the dialog dismissed. Example:
         // tapping row 1 sets sortOrder to sortOptions[1].
         String[] sortOptions = (String[]) argument;
         fragment.sortOrder = sortOptions[which];
         SaveStarredSortOrderKt.saveStarredSortOrder(fragment);
         fragment.loadStarredFiles();
         dialog.dismiss();
         return;
      }
      }
   }
}
