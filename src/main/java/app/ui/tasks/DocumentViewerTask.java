/*
 * Captures the document WebView of a DocumentViewerFragment as an image in two posted steps. Kind
 * 0 hides the diagram expand buttons and the overlay with a script, then posts kind 1, which runs
 * the capture and reports any failure. The flag and the DocumentReady pass unchanged from the
 * first step to the second. Kind 2 holds a WorkManager Processor and a generation id instead.
 */
package app.ui.tasks;

import androidx.work.impl.Processor;
import androidx.work.impl.model.WorkGenerationalId;

import com.drasabex.app.ui.DocumentViewerFragment;

import com.drasabex.app.databinding.DocumentViewerBinding;
import app.notify.ExportNotifier;

public final class DocumentViewerTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;
    public final boolean flag;

    /**
     * Fixes kind at 2, so run() takes its default branch for every instance built here.
     */
    public DocumentViewerTask(Processor processor, WorkGenerationalId workGenerationalId, boolean z) {
        this.kind = 2;
        this.target = processor;
        this.extra = workGenerationalId;
        this.flag = z;
    }

    /**
     * The caller picks the step with i: 0 starts the sequence, and 1 captures at once without
     * hiding anything first.
     */
    public DocumentViewerTask(DocumentViewerFragment documentViewerFragment, boolean z, DocumentReady documentReady, int i) {
        this.kind = i;
        this.target = documentViewerFragment;
        this.flag = z;
        this.extra = documentReady;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object obj = this.extra;
        boolean z = this.flag;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                DocumentViewerFragment documentViewerFragment = (DocumentViewerFragment) obj2;
                DocumentReady documentReady = (DocumentReady) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(documentViewerFragment, "this$0");
                DocumentViewerBinding documentViewerBinding = documentViewerFragment.getBinding();
                kotlin.jvm.internal.Intrinsics.checkNotNull(documentViewerBinding);
                // The script hides every element with class diagram-expand-btn, and the element
                // with id diagramOverlay when it exists; a page without them is left as it is.
                documentViewerBinding.webView.evaluateJavascript("(function() {\n    var btns = document.querySelectorAll('.diagram-expand-btn');\n    for (var i = 0; i < btns.length; i++) { btns[i].style.display = 'none'; }\n    var overlay = document.getElementById('diagramOverlay');\n    if (overlay) overlay.style.display = 'none';\n})();", null);
                DocumentViewerBinding documentViewerBinding2 = documentViewerFragment.getBinding();
                kotlin.jvm.internal.Intrinsics.checkNotNull(documentViewerBinding2);
                // The capture is posted on the WebView to run 300 ms later, after the hiding
                // script has been sent, rather than running here.
                documentViewerBinding2.webView.postDelayed(new DocumentViewerTask(documentViewerFragment, z, documentReady, 1), 300L);
                return;
            case 1:
                DocumentViewerFragment documentViewerFragment2 = (DocumentViewerFragment) obj2;
                DocumentReady documentReady2 = (DocumentReady) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(documentViewerFragment2, "this$0");
                try {
                    documentViewerFragment2.captureWebViewToImage(z, new ExportResultHandler(documentViewerFragment2, documentReady2));
                } catch (Exception e) {
                    // If capturing throws, the document is reloaded. A failure notification is
                    // shown only when a DocumentReady is present, and a snackbar reports the
                    // failure in every case.
                    int i2 = DocumentViewerFragment.INITIAL_INT;
                    documentViewerFragment2.getViewModel().reloadDocument();
                    if (documentReady2 != null) {
                        ExportNotifier exportNotifier = documentViewerFragment2.notificationHelper;
                        // An unset notificationHelper raises an exception here, and the snackbar
                        // below is then not shown.
                        if (exportNotifier == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("notificationHelper");
                            throw null;
                        }
                        exportNotifier.showExportFailed(documentReady2.title, "Image");
                    }
                    documentViewerFragment2.showSnackbar(-1, "Failed to capture image");
                }
                return;
            default:
                // Kind 2 is work-runtime's own lambda (Processor.runOnExecuted), which has no public
                // form and which nothing in the app builds: it stays out (README).
                return;
        }
    }
}
