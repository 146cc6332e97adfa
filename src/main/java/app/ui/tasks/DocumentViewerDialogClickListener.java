/*
 * Handles choices from two single-choice dialogs of the document viewer, picked by $id. Id 0 maps
 * the checked position to a content-width mode and injects a style block into the web view's page
 * so the change shows at once. It then launches a view-model coroutine that passes the mode to
 * loadStoredValue. Any other id maps the position to a FontSize and saves it through the view
 * model. Both paths dismiss the dialog right after starting the coroutine.
 */
package app.ui.tasks;

import android.content.DialogInterface;

import androidx.lifecycle.ViewModelKt;

import com.drasabex.app.data.FontSize;
import com.drasabex.app.ui.DocumentViewerFragment;

import com.drasabex.app.databinding.DocumentViewerBinding;
import kotlin.jvm.internal.Intrinsics;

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
                Intrinsics.checkNotNullParameter(documentViewerFragment, "this$0");
                // Position 1 is normal, 2 is narrow, and any other value, including 0, is full.
                String mode = i != 1 ? i != 2 ? "full" : "narrow" : "normal";
                // Normal caps content at 720px and 90% width, and narrow caps it at 580px and 75%;
                // both center it with auto margins. Full removes the cap and the margins.
                String css = Intrinsics.areEqual(mode, "normal") ? ".markdown-content { max-width: 720px; width: 90%; margin: 0 auto; }" : Intrinsics.areEqual(mode, "narrow") ? ".markdown-content { max-width: 580px; width: 75%; margin: 0 auto; }" : ".markdown-content { max-width: none; width: 100%; margin: 0; }";
                // The script reuses one style element found by id and creates and appends it only
                // on first use, so repeated choices replace the rule rather than stacking styles.
                // The css text is spliced between single quotes, and none of the three rules
                // contains one.
                final String script = kotlin.text.StringsKt.trimIndent("\n                    (function() {\n                        var style = document.getElementById('dynamic-contentwidth-style');\n                        if (!style) {\n                            style = document.createElement('style');\n                            style.id = 'dynamic-contentwidth-style';\n                            document.head.appendChild(style);\n                        }\n                        style.textContent = '" + css + "';\n                    })();\n                ");
                DocumentViewerBinding documentViewerBinding = documentViewerFragment.getBinding();
                Intrinsics.checkNotNull(documentViewerBinding);
                documentViewerBinding.webView.evaluateJavascript(script, null);
                final DocumentViewModel viewModel = documentViewerFragment.getViewModel();
                final String mode2 = mode;
                viewModel.getClass();
                kotlinx.coroutines.BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> LoadStoredValueKt.loadStoredValue(viewModel, mode2, cont));
                dialogInterface.dismiss();
                break;
            default:
                int i3 = DocumentViewerFragment.INITIAL_INT;
                Intrinsics.checkNotNullParameter(documentViewerFragment, "this$0");
                // Positions 0, 1 and 2 give SMALL, MEDIUM and LARGE; any other position gives
                // EXTRA_LARGE.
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
                Intrinsics.checkNotNullParameter(sizeAt, "fontSize");
                // saveSetting receives a SetFontSizeLambda built from the preferences manager and
                // the chosen size, plus true. The dialog is dismissed without waiting for the save
                // to finish.
                kotlinx.coroutines.BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel2), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> viewModel2.saveSetting(new app.cloud.SetFontSizeLambda(viewModel2.getPreferencesManager(), sizeAt, null), true, cont));
                dialogInterface.dismiss();
                break;
        }
    }
}
