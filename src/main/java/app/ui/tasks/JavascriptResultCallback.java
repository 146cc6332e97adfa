package app.ui.tasks;

import android.webkit.ValueCallback;
import androidx.navigation.fragment.FragmentKt;

import com.drasabex.app.ui.DocumentViewerFragment;

/** Result of the viewer's evaluateJavascript calls, by kind. */
public final class JavascriptResultCallback implements ValueCallback<String> {

    public final DocumentViewerFragment fragment;
    public final int kind;

    public JavascriptResultCallback(DocumentViewerFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onReceiveValue(String result) {
        // Kind 1: back press. An open diagram overlay is closed; otherwise the viewer is left.
        if (fragment.getView() == null) {
            return;
        }
        // The result comes as a JSON value, so only a boolean true means an overlay was open.
        // Anything else, null included, leaves the viewer.
        if ("true".equals(result)) {
            fragment.getBinding().webView.evaluateJavascript("closeDiagramOverlay();", null);
        } else {
            FragmentKt.findNavController(fragment).navigateUp();
        }
    }
}
