/*
 * Shows a guide screen for four cloud providers, GitHub, GitLab, OneDrive and Dropbox, each with a
 * connect button and an info button. onViewCreated builds an auth manager for each provider over
 * its token store, colours the app bar and binds the eight buttons to CloudGuideClickListener with
 * codes 0 to 3 for connect and 4 to 7 for info. observeState launches CloudGuideStatusUpdater on
 * the lifecycle scope. onResume launches it again, so on first display it runs twice. The
 * remaining public methods restyle a status chip and button, navigate to settings, or show a
 * dialog or snackbar.
 */
package com.drasabex.app.ui;

import kotlinx.coroutines.BuildersKt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.navigation.fragment.FragmentKt;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.drasabex.app.R;

import app.util.ClickRunner;
import com.google.android.material.snackbar.Snackbar;

import app.cloud.GitLabAuthManager;

import com.google.android.material.internal.ViewUtils;

import app.cloud.GitHubAuthManager;
import app.cloud.GitHubTokenStore;
import app.cloud.AuthFlow;
import app.cloud.DropboxTokenStore;
import app.cloud.StarController;
import app.cloud.OneDriveTokenStore;
import app.cloud.GitLabTokenStore;

import app.ui.tasks.CloudGuideClickListener;
import app.ui.tasks.InsetsPaddingListener;
import app.ui.tasks.CloudGuideStatusUpdater;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.notify.SnackbarHelper;

public final class CloudGuideFragment extends Fragment {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Each manager is created in onViewCreated over a token store built from the fragment's
     * context, and is null before that.
     */
    public GitHubAuthManager gitHubAuthManager;
    public GitLabAuthManager gitLabAuthManager;
    public StarController oneDriveAuthManager;
    public AuthFlow dropboxAuthManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_cloud_guide, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = requireContext();

        // Initialize services
        gitHubAuthManager = new GitHubAuthManager(new GitHubTokenStore(context));
        gitLabAuthManager = new GitLabAuthManager(new GitLabTokenStore(context));
        oneDriveAuthManager = new StarController(new OneDriveTokenStore(context));
        dropboxAuthManager = new AuthFlow(new DropboxTokenStore(context));

        // Set up toolbar
        MaterialToolbar toolbar = view.findViewById(R.id.toolbar);
        DrawerLayout drawerLayout = requireActivity().findViewById(R.id.drawer_layout);
        AppBarLayout appBarLayout = view.findViewById(R.id.appBarLayout);
        
        // Apply background color based on night mode directly
        int toolbarBackgroundColor;
        // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits of the current
        // configuration, so the colour follows the resources in effect rather than a stored
        // preference.
        if ((getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
            toolbarBackgroundColor = androidx.core.content.ContextCompat.getColor(requireContext(), R.color.toolbar_background_dark);
        } else {
            toolbarBackgroundColor = androidx.core.content.ContextCompat.getColor(requireContext(), R.color.toolbar_background_light);
        }
        appBarLayout.setBackgroundColor(toolbarBackgroundColor);
        
        // Window insets go to InsetsPaddingListener with the app bar and code 0.
        // requestApplyInsetsWhenAttached requests them now if the view is attached, or once it
        // attaches.
        ViewCompat.setOnApplyWindowInsetsListener(view, new InsetsPaddingListener(appBarLayout, 0));
        ViewUtils.requestApplyInsetsWhenAttached(view);

        // The navigation icon is handed to ClickRunner with code 1, the activity's drawer layout
        // and this fragment.
        toolbar.setNavigationOnClickListener(new ClickRunner(1, drawerLayout, this));

        // Connect buttons
        view.findViewById(R.id.btnConnectGitHub).setOnClickListener(new CloudGuideClickListener(this, 0));
        view.findViewById(R.id.btnConnectGitLab).setOnClickListener(new CloudGuideClickListener(this, 1));
        view.findViewById(R.id.btnConnectOneDrive).setOnClickListener(new CloudGuideClickListener(this, 2));
        view.findViewById(R.id.btnConnectDropbox).setOnClickListener(new CloudGuideClickListener(this, 3));

        // Info buttons
        view.findViewById(R.id.btnInfoGitHub).setOnClickListener(new CloudGuideClickListener(this, 4));
        // Info codes start at 4 in the same provider order as the connect codes, so an info code
        // minus 4 gives the matching connect code.
        view.findViewById(R.id.btnInfoGitLab).setOnClickListener(new CloudGuideClickListener(this, 5));
        view.findViewById(R.id.btnInfoOneDrive).setOnClickListener(new CloudGuideClickListener(this, 6));
        view.findViewById(R.id.btnInfoDropbox).setOnClickListener(new CloudGuideClickListener(this, 7));

        // Observe connection states
        observeState(view);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // getView is null when no view exists, and then the refresh is skipped.
        View view = getView();
        if (view != null) {
            observeState(view);
        }
    }

    /**
     * Runs on the fragment's lifecycle scope, so the coroutine is cancelled when the fragment is
     * destroyed. CloudGuideStatusUpdater gets the view and this fragment and runs with the
     * coroutine's continuation.
     */
    public final void observeState(View view) {
        BuildersKt.launch(
            LifecycleOwnerKt.getLifecycleScope(this),
            kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
            kotlinx.coroutines.CoroutineStart.DEFAULT,
            (scope, cont) -> new CloudGuideStatusUpdater(view, this).run(cont)
        );
    }

    /**
     * Uses the tertiary container colours from the light palette resources and relabels the button
     * to point to settings, with a settings icon.
     */
    public final void setConnected(Chip chip, MaterialButton button) {
        chip.setText("Connected");
        chip.setChipBackgroundColorResource(R.color.md_theme_light_tertiaryContainer);
        chip.setTextColor(requireContext().getColor(R.color.md_theme_light_onTertiaryContainer));
        button.setText("Manage in Settings");
        button.setIconResource(R.drawable.ic_settings);
    }

    /**
     * Clears the chip background to transparent, and the button reads Connect with no icon.
     */
    public final void setDisconnected(Chip chip, MaterialButton button) {
        chip.setText("Not connected");
        chip.setChipBackgroundColorResource(android.R.color.transparent);
        button.setText("Connect");
        button.setIcon(null);
    }

    /**
     * The target goes into the arguments bundle under scroll_to_key for the settings destination.
     */
    public final void openSettings(String scrollTarget) {
        Bundle args = new Bundle();
        args.putString("scroll_to_key", scrollTarget);

        FragmentKt.findNavController(this).navigate(R.id.settingsFragment, args);
    }

    /**
     * message is a string resource id, while title is plain text. Got it has no listener, so
     * tapping it only closes the dialog.
     */
    public final void showDialog(int message, String title) {
        new MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Got it", null)
            .show();
    }

    /**
     * requireView throws when the fragment has no view. SnackbarHelper.findParentView gets the
     * activity, which may be null, and that view, and attach runs before show.
     */
    public final void showSnackbar(int duration, String message) {
        FragmentActivity activity = getActivity();
        View view = requireView();
        Snackbar snackbar = Snackbar.make(
            SnackbarHelper.findParentView(activity, view),
            message,
            duration
        );
        SnackbarHelper.attach(snackbar, getActivity());
        snackbar.show();
    }

}
