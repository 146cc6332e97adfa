/*
 * Restarts the document viewer's find job when a dialog closes, based on whether a find was active
 * when the dialog opened.
 */
package app.ui.tasks;

import android.content.DialogInterface;

import com.drasabex.app.ui.DocumentViewerFragment;

public final class DismissRefreshListener implements DialogInterface.OnDismissListener {
    public final DocumentViewerFragment fragment;
    /**
     * Captured when the listener is built, before the dialog is shown. The fragment's own flag is
     * read again at dismiss time.
     */
    public final boolean hadActiveFind;

    public DismissRefreshListener(DocumentViewerFragment documentViewerFragment, boolean z) {
        this.hadActiveFind = z;
        this.fragment = documentViewerFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        DocumentViewerFragment documentViewerFragment = this.fragment;
        // Restart the search only if it was running before and still is
        if (this.hadActiveFind && documentViewerFragment.getHadActiveFind()) {
            documentViewerFragment.launchFindJob();
        }
    }
}
