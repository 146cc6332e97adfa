/*
 * Scroll listener for the document viewer that shows or hides the floating action button based on
 * scroll position and direction. Each event first cancels any earlier posting of the stored
 * runnable on the button. It then picks one of four cases: near the top it hides the button; a
 * fast upward scroll shows it and posts the runnable after one second; a small movement reposts
 * the runnable if the button is visible; a larger downward scroll hides the button at once. The
 * runnable is fixed per instance, so removeCallbacks can cancel what an earlier event posted.
 */
package app.ui.tasks;

import com.drasabex.app.databinding.DocumentViewerBinding;
import com.drasabex.app.ui.DocumentViewerFragment;

public final class FabScrollListener implements android.view.View.OnScrollChangeListener {
    public final DocumentViewerFragment fragment;
    public final Runnable hideFabRunnable;

    public FabScrollListener(DocumentViewerFragment obj, DelayedScrollRunnable obj2) {
        this.fragment = obj;
        this.hideFabRunnable = obj2;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(android.view.View view, int i, int i2, int i3, int i4) {
        DocumentViewerFragment documentViewerFragment = (DocumentViewerFragment) this.fragment;
        Runnable runnable = (Runnable) this.hideFabRunnable;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(documentViewerFragment, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "$hideFabRunnable");
        // New scrollY minus old scrollY, which is negative when scrolling up; moving from 540 to
        // 500 gives -40.
        int i6 = i2 - i4;
        DocumentViewerBinding documentViewerBinding = documentViewerFragment.getBinding();
        kotlin.jvm.internal.Intrinsics.checkNotNull(documentViewerBinding);
        // Cancelling first leaves at most one posting pending, so each event restarts the
        // one-second delay.
        documentViewerBinding.fab.removeCallbacks(runnable);
        // Near the top (200dp): hide the button
        if (i2 < ((int) (200 * documentViewerFragment.getResources().getDisplayMetrics().density))) {
            DocumentViewerBinding documentViewerBinding2 = documentViewerFragment.getBinding();
            kotlin.jvm.internal.Intrinsics.checkNotNull(documentViewerBinding2);
            if (documentViewerBinding2.fab.isShown()) {
                DocumentViewerBinding documentViewerBinding3 = documentViewerFragment.getBinding();
                kotlin.jvm.internal.Intrinsics.checkNotNull(documentViewerBinding3);
                documentViewerBinding3.fab.hide();
                return;
            }
            return;
        }
        // Scrolling up: show the button and hide it again after a second
        if (i6 < -20) {
            DocumentViewerBinding documentViewerBinding4 = documentViewerFragment.getBinding();
            kotlin.jvm.internal.Intrinsics.checkNotNull(documentViewerBinding4);
            if (!documentViewerBinding4.fab.isShown()) {
                DocumentViewerBinding documentViewerBinding5 = documentViewerFragment.getBinding();
                kotlin.jvm.internal.Intrinsics.checkNotNull(documentViewerBinding5);
                documentViewerBinding5.fab.show();
            }
            DocumentViewerBinding documentViewerBinding6 = documentViewerFragment.getBinding();
            kotlin.jvm.internal.Intrinsics.checkNotNull(documentViewerBinding6);
            documentViewerBinding6.fab.postDelayed(runnable, 1000L);
            return;
        }
        // The up case has already taken deltas below -20, so this branch covers -20 to 20; for
        // example a delta of 15 only reposts the runnable, and only if the button is showing.
        if (i6 <= 20) {
            DocumentViewerBinding documentViewerBinding7 = documentViewerFragment.getBinding();
            kotlin.jvm.internal.Intrinsics.checkNotNull(documentViewerBinding7);
            if (documentViewerBinding7.fab.isShown()) {
                DocumentViewerBinding documentViewerBinding8 = documentViewerFragment.getBinding();
                kotlin.jvm.internal.Intrinsics.checkNotNull(documentViewerBinding8);
                documentViewerBinding8.fab.postDelayed(runnable, 1000L);
                return;
            }
            return;
        }
        // Only deltas above 20 reach this point, for example 30, and the button is hidden without
        // posting anything.
        DocumentViewerBinding documentViewerBinding9 = documentViewerFragment.getBinding();
        kotlin.jvm.internal.Intrinsics.checkNotNull(documentViewerBinding9);
        if (documentViewerBinding9.fab.isShown()) {
            DocumentViewerBinding documentViewerBinding10 = documentViewerFragment.getBinding();
            kotlin.jvm.internal.Intrinsics.checkNotNull(documentViewerBinding10);
            documentViewerBinding10.fab.hide();
        }
    }
}
