/*
 * Runnable that performs one of two deferred UI steps on the document viewer, picked by the mode
 * number: 0 starts the feature showcase over the toolbar and bottom buttons, and any other value
 * reveals the cancel-loading button. Both branches first confirm that the fragment is still added
 * and still has a view, because the screen may have been closed by the time the runnable runs.
 */
package app.ui.tasks;

import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.drasabex.app.ui.DocumentViewerFragment;
import kotlin.jvm.internal.Intrinsics;
import com.drasabex.app.databinding.DocumentViewerBinding;

public final class DocumentViewerRunnable implements Runnable {
    /**
     * 0 selects the showcase branch; every other value selects the cancel-button branch.
     */
    public final int mode;
    public final DocumentViewerBinding binding;

    public DocumentViewerRunnable(DocumentViewerFragment documentViewerFragment, DocumentViewerBinding documentViewerBinding, int i) {
        this.mode = i;
        this.fragment = documentViewerFragment;
        this.binding = documentViewerBinding;
    }

    public final DocumentViewerFragment fragment;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                DocumentViewerBinding documentViewerBinding = this.binding;
                Intrinsics.checkNotNullParameter(documentViewerBinding, "$this_apply");
                final DocumentViewerFragment documentViewerFragment = this.fragment;
                FragmentActivity activity = documentViewerFragment.getActivity();
                // This branch also needs a non-null activity, because the activity is passed to
                // the showcase.
                if (activity != null && documentViewerFragment.isAdded() && documentViewerFragment.getView() != null) {
                    MaterialToolbar toolbar = documentViewerBinding.toolbar;
                    Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");
                    ImageButton bottomSearch = documentViewerBinding.bottomSearch;
                    Intrinsics.checkNotNullExpressionValue(bottomSearch, "bottomSearch");
                    ImageButton bottomBookmark = documentViewerBinding.bottomBookmark;
                    Intrinsics.checkNotNullExpressionValue(bottomBookmark, "bottomBookmark");
                    ImageButton bottomShare = documentViewerBinding.bottomShare;
                    Intrinsics.checkNotNullExpressionValue(bottomShare, "bottomShare");
                    ImageButton bottomStar = documentViewerBinding.bottomStar;
                    Intrinsics.checkNotNullExpressionValue(bottomStar, "bottomStar");
                    ImageButton bottomToc = documentViewerBinding.bottomToc;
                    Intrinsics.checkNotNullExpressionValue(bottomToc, "bottomToc");
                    // Posting to the toolbar's queue defers the showcase to a later turn of the
                    // main thread's message loop; the buttons are passed with star before share.
                    toolbar.post(new ShowcaseLauncher(activity, bottomSearch, bottomBookmark, bottomStar, bottomShare, bottomToc, toolbar));
                    return;
                }
                return;
            default:
                DocumentViewerBinding documentViewerBinding2 = this.binding;
                Intrinsics.checkNotNullParameter(documentViewerBinding2, "$this_apply");
                DocumentViewerFragment documentViewerFragment2 = this.fragment;
                documentViewerFragment2.getClass();
                if (documentViewerFragment2.isAdded() && documentViewerFragment2.getView() != null) {
                    View cancelLoadingButton = documentViewerBinding2.cancelLoadingButton;
                    Intrinsics.checkNotNullExpressionValue(cancelLoadingButton, "cancelLoadingButton");
                    // 0 is View.VISIBLE.
                    cancelLoadingButton.setVisibility(0);
                    return;
                }
                return;
        }
    }
}
