package app.ui.tasks;

import android.content.DialogInterface;

import androidx.lifecycle.ViewModelKt;

import com.drasabex.app.data.FontSize;
import com.drasabex.app.ui.DocumentViewerFragment;

import t4.DocumentViewerBinding;

/**
 * $id 0 sets the content width and any other $id sets the font size. In both cases the choice is
 * persisted through the view model and then the dialog is dismissed.
 */
public final class DocumentViewerDialogClickListener implements DialogInterface.OnClickListener {
    public final int $id;
    public final DocumentViewerFragment fragment;

    public DocumentViewerDialogClickListener(DocumentViewerFragment documentViewerFragment, int i) {
        this.$id = i;
        this.fragment = documentViewerFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FontSize sizeAt;
        DocumentViewerFragment documentViewerFragment = this.fragment;
        switch ($id) {
            case 0:
                int i2 = DocumentViewerFragment.INITIAL_INT;
                s3.b.j(documentViewerFragment, "this$0");
                // Row 1 is "normal" (720px, 90%), row 2 is "narrow" (580px, 75%), and any other
                // row is "full".
                String mode = i != 1 ? i != 2 ? "full" : "narrow" : "normal";
                String css = s3.b.c(mode, "normal") ? ".markdown-content { max-width: 720px; width: 90%; margin: 0 auto; }" : s3.b.c(mode, "narrow") ? ".markdown-content { max-width: 580px; width: 75%; margin: 0 auto; }" : ".markdown-content { max-width: none; width: 100%; margin: 0; }";
                // The script reuses a single style element by id, so choosing a width again
                // replaces the rule instead of adding another one.
                final String script = s3.b.W("\n                    (function() {\n                        var style = document.getElementById('dynamic-contentwidth-style');\n                        if (!style) {\n                            style = document.createElement('style');\n                            style.id = 'dynamic-contentwidth-style';\n                            document.head.appendChild(style);\n                        }\n                        style.textContent = '" + css + "';\n                    })();\n                ");
                DocumentViewerBinding documentViewerBinding = documentViewerFragment.binding;
                s3.b.g(documentViewerBinding);
                // The page is updated right away, and saving the mode runs separately in the view
                // model scope.
                documentViewerBinding.webView.evaluateJavascript(script, null);
                final DocumentViewModel viewModel = documentViewerFragment.getViewModel();
                final String mode2 = mode;
                viewModel.getClass();
                a0.a_2.K(ViewModelKt.getViewModelScope(viewModel), null, new LoadStoredValue(viewModel, mode2, null), 3);
                dialogInterface.dismiss();
                break;
            default:
                int i3 = DocumentViewerFragment.INITIAL_INT;
                s3.b.j(documentViewerFragment, "this$0");
                // Rows 0, 1 and 2 map to small, medium and large, and every other index maps to
                // extra large.
                if (i == 0) {
                    sizeAt = FontSize.SMALL;
                } else if (i == 1) {
                    sizeAt = FontSize.MEDIUM;
                } else if (i != 2) {
                    sizeAt = FontSize.EXTRA_LARGE;
                } else {
                    sizeAt = FontSize.LARGE;
                }
                DocumentViewModel viewModel2 = documentViewerFragment.getViewModel();
                viewModel2.getClass();
                s3.b.j(sizeAt, "fontSize");
                a0.a_2.K(ViewModelKt.getViewModelScope(viewModel2), null, new FontSizeSaveAction(viewModel2, sizeAt, null), 3);
                dialogInterface.dismiss();
                break;
        }
    }
}
