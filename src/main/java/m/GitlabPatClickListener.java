package m;

import android.view.View;
import android.widget.EditText;

import androidx.preference.Preference;

import com.drasabex.app.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.cloud.GitLabAuthManager;
import app.cloud.GitLabTokenStore;
import app.ui.tasks.ConfirmDialogListener;
import app.ui.tasks.SettingsClickListener2;
import app.ui.tasks.SettingsFragment;

/**
 * The GitLab token row (kind 8): a dialog to paste a personal access token, with a button that
 * opens GitLab's token page; Save stores the token.
 */
public final class GitlabPatClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;
    public final GitLabAuthManager authManager;
    public final GitLabTokenStore tokenStore;
    public final int kind;

    public GitlabPatClickListener(SettingsFragment fragment, GitLabAuthManager authManager, GitLabTokenStore tokenStore, int kind) {
        this.fragment = fragment;
        this.authManager = authManager;
        this.tokenStore = tokenStore;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        View view = fragment.getLayoutInflater().inflate(R.layout.dialog_gitlab_auth, null);
        EditText input = view.findViewById(R.id.patEditText);
        view.findViewById(R.id.btnOpenGitLab).setOnClickListener(new SettingsClickListener2(fragment, 3));
        new MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle("GitLab Access Token")
                .setView(view)
                .setPositiveButton("Save", new ConfirmDialogListener(input, fragment, tokenStore, 2))
                .setNegativeButton("Cancel", null)
                .show();
        return true;
    }
}
