/*
 * Runnable that performs one UI step on a DocumentViewerFragment, chosen by the action code given
 * at construction, so one class can be posted for each step. Codes 0 and 5 open and close the end
 * drawer, 1 hides the action button, 2 shows the overlay, 3 and 4 reload the view model, and any
 * other code reveals the page.
 */
package app.ui.tasks;

import android.view.View;

import androidx.core.view.GravityCompat;

import com.drasabex.app.ui.DocumentViewerFragment;

import com.drasabex.app.databinding.DocumentViewerBinding;

public final class DocumentViewerAction implements Runnable {

    public final int action;
    public final DocumentViewerFragment fragment;

    public DocumentViewerAction(DocumentViewerFragment documentViewerFragment, int action) {
        this.action = action;
        this.fragment = documentViewerFragment;
    }

    @Override
    public final void run() {
        int action = this.action;
        DocumentViewerFragment fragment = this.fragment;
        switch (action) {
            case 0: {
                // Guards against running after the fragment's view is gone, since a posted
                // runnable can fire late.
                if (fragment.getView() != null && fragment.isAdded()) {
                    DocumentViewerBinding binding = fragment.getBinding();
                    binding.drawerLayout.openDrawer(GravityCompat.END);
                }
                return;
            }
            case 1: {
                DocumentViewerBinding binding = fragment.getBinding();
                // A null binding, as after the view is destroyed, skips the hide; isShown also
                // requires the button and all its ancestors to be visible.
                if (binding != null && binding.actionButton.isShown()) {
                    DocumentViewerBinding binding2 = fragment.getBinding();
                    binding2.actionButton.hide();
                }
                return;
            }
            case 2: {
                DocumentViewerBinding binding = fragment.getBinding();
                // 0 is View.VISIBLE. Unlike action 1, this path needs the binding to be present,
                // as it has no null check.
                binding.overlayView.setVisibility(0);
                return;
            }
            case 3:
                fragment.getViewModel().reload();
                return;
            case 4:
                fragment.getViewModel().reload();
                return;
            case 5: {
                DocumentViewerBinding binding = fragment.getBinding();
                binding.drawerLayout.closeDrawer(GravityCompat.END);
                return;
            }
            default: {
                // Fades the page in (the status collector left it transparent) and hides the loading state.
                if (fragment.isAdded()) {
                    DocumentViewerBinding binding = fragment.getBinding();
                    if (binding != null) {
                        // Animates alpha to fully opaque over 200 ms; 8 below is View.GONE, so the
                        // loading view also stops taking layout space.
                        binding.webView.animate().alpha(1.0F).setDuration(200L).start();
                        DocumentViewerBinding binding2 = fragment.getBinding();
                        View loadingStateView = binding2.loadingStateView;
                        loadingStateView.setVisibility(8);
                    }
                }
                return;
            }
        }
    }
}
