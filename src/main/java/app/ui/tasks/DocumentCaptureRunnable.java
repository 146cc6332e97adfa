/*
 * Captures the document WebView as an image in two steps, chosen by stepIndex. Step 0 runs a
 * script that hides the diagram expand buttons and the overlay. It then posts a step-1 copy of
 * itself on the WebView 300 ms later, giving the page time to redraw without them. Step 1 captures
 * the WebView and hands the result to a ShareCallback built from the same fragment and state. On
 * any exception, it reloads the document and shows the message in a snackbar.
 */
package app.ui.tasks;

import com.drasabex.app.ui.DocumentViewerFragment;

import com.drasabex.app.databinding.DocumentViewerBinding;

import kotlin.jvm.internal.Intrinsics;

public final class DocumentCaptureRunnable implements Runnable {
    public final int stepIndex;
    public final DocumentViewerFragment fragment;
    public final boolean immersive;
    public final UiState state;

    public DocumentCaptureRunnable(DocumentViewerFragment documentViewerFragment, boolean z, UiState pendingImageState, int i) {
        this.stepIndex = i;
        this.fragment = documentViewerFragment;
        this.immersive = z;
        this.state = pendingImageState;
    }

    @Override
    public final void run() {
        int stepIndex = this.stepIndex;
        UiState state = this.state;
        DocumentViewerFragment fragment = this.fragment;
        boolean immersive = this.immersive;
        switch (stepIndex) {
            case 0: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(state, "$state");
                DocumentViewerBinding binding = fragment.getBinding();
                // A null binding makes checkNotNull throw, so this step must run while the
                // fragment's view exists.
                Intrinsics.checkNotNull(binding);
                // Hide the expand buttons and the overlay before the capture.
                binding.webView.evaluateJavascript("(function() {\n    var btns = document.querySelectorAll('.diagram-expand-btn');\n    for (var i = 0; i < btns.length; i++) { btns[i].style.display = 'none'; }\n    var overlay = document.getElementById('diagramOverlay');\n    if (overlay) overlay.style.display = 'none';\n})();",
                        null);
                DocumentViewerBinding binding2 = fragment.getBinding();
                Intrinsics.checkNotNull(binding2);
                // The copy carries the same fragment, immersive flag and state, so the capture
                // step sees exactly what step 0 was given.
                DocumentCaptureRunnable captureStep = new DocumentCaptureRunnable(fragment, immersive, state, 1);
                binding2.webView.postDelayed(captureStep, 300L);
                return;
            }
            default:
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(state, "$state");
                try {
                    // immersive is passed through unchanged from the runnable that started step 0.
                    fragment.captureWebView(immersive, new ShareCallback(5, fragment, state));
                } catch (Exception e) {
                    int i = DocumentViewerFragment.INITIAL_INT;
                    // Catching Exception here keeps a failed capture from propagating out of the
                    // posted runnable; the user sees the message text instead.
                    fragment.getViewModel().reloadDocument();
                    fragment.showSnackbar(-1, "Image capture failed: " + e.getMessage());
                }
                return;
        }
    }
}
