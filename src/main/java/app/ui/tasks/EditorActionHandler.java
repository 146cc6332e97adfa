/*
 * Editor-action listener whose behaviour depends on handlerType. Type 0 treats target as a
 * DocumentViewerFragment and runs find-in-page with the text of its find input. Any other type
 * treats target as an AlertDialog and clicks its positive button. In both cases only the search
 * action is consumed. Other actions return false, so the TextView applies its default handling.
 */
package app.ui.tasks;

import com.drasabex.app.databinding.DocumentViewerBinding;
import com.drasabex.app.ui.DocumentViewerFragment;
import com.drasabex.app.ui.FileBrowserFragment;

public final class EditorActionHandler implements android.widget.TextView.OnEditorActionListener {
    // 0: find-in-page input of the document viewer, otherwise: dialog text field
    public final int handlerType;
    /**
     * Its runtime type must match handlerType, or the cast in onEditorAction throws
     * ClassCastException.
     */
    public final Object target;

    public EditorActionHandler(Object obj, int i) {
        this.handlerType = i;
        this.target = obj;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(android.widget.TextView textView, int i, android.view.KeyEvent keyEvent) {
        Object obj = this.target;
        boolean z = false;
        switch (this.handlerType) {
            case 0:
                DocumentViewerFragment documentViewerFragment = (DocumentViewerFragment) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(documentViewerFragment, "this$0");
                // 3 is EditorInfo.IME_ACTION_SEARCH
                if (i == 3) {
                    DocumentViewerBinding documentViewerBinding = documentViewerFragment.getBinding();
                    // Throws if the fragment's binding is null, for example after its view has
                    // been destroyed.
                    kotlin.jvm.internal.Intrinsics.checkNotNull(documentViewerBinding);
                    android.text.Editable text = documentViewerBinding.findInput.getText();
                    // A null Editable becomes an empty query, so findInPage always gets a non-null
                    // string.
                    String obj2 = text != null ? text.toString() : "";
                    documentViewerFragment.findInPage(obj2);
                    z = true;
                }
                return z;
            default:
                androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(alertDialog, "$dialog");
                if (i == 3) {
                    // -1 is DialogInterface.BUTTON_POSITIVE
                    android.view.View button = alertDialog.getButton(-1);
                    // If the dialog returns no positive button, nothing is clicked, but the action
                    // is still reported as handled.
                    if (button != null) {
                        button.performClick();
                    }
                    z = true;
                }
                return z;
        }
    }
}
