/*
 * Handles the buttons of the viewer's bottom sheets, with the option chosen at construction; every
 * option first dismisses the sheet and then acts on the fragment. Options 0, 2 and 3 open the
 * theme chooser with ViewerLambda modes 0, 2 and 3. Option 1 asks the page for the selection to
 * bookmark, option 4 starts a plain-text export, and any other value opens the capture-mode dialog
 * with ViewerLambda mode 4.
 */
package app.ui.tasks;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.ViewModelKt;

import kotlin.jvm.internal.Intrinsics;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.cloud.WebViewCommandHandler;
import app.notify.ExportNotifier;

import com.drasabex.app.data.WebViewCommand;
import com.drasabex.app.ui.DocumentViewerFragment;

/**
 * Click listener for the buttons of the document viewer's bottom sheets
 */
public final class ExportOptionListener implements View.OnClickListener {
    public final int option;
    public final BottomSheetDialog bottomSheetDialog;
    public final DocumentViewerFragment fragment;

    public ExportOptionListener(BottomSheetDialog bottomSheetDialog, DocumentViewerFragment fragment, int option) {
        this.option = option;
        this.bottomSheetDialog = bottomSheetDialog;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        int option = this.option;
        DocumentViewerFragment fragment = this.fragment;
        AppCompatDialog dialog = this.bottomSheetDialog;
        switch (option) {
            case 0: {
                int i = DocumentViewerFragment.INITIAL_INT;
                dialog.dismiss();
                fragment.showThemeChooser(new ViewerLambda(fragment, 0));
                return;
            }
            case 1: {
                int i = DocumentViewerFragment.INITIAL_INT;
                dialog.dismiss();
                // A bridge that was never set raises UninitializedPropertyAccessException after
                // the sheet has already been dismissed.
                WebViewCommandHandler webViewCommandHandler = fragment.webViewBridge;
                if (webViewCommandHandler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webViewBridge");
                    throw null;
                }
                webViewCommandHandler.execute(WebViewCommand.GetSelectionForBookmark.INSTANCE);
                return;
            }
            case 2: {
                int i = DocumentViewerFragment.INITIAL_INT;
                dialog.dismiss();
                fragment.showThemeChooser(new ViewerLambda(fragment, 2));
                return;
            }
            case 3: {
                int i = DocumentViewerFragment.INITIAL_INT;
                dialog.dismiss();
                fragment.showThemeChooser(new ViewerLambda(fragment, 3));
                return;
            }
            case 4: {
                int i = DocumentViewerFragment.INITIAL_INT;
                dialog.dismiss();
                fragment.showSnackbar(-1, "Exporting plain text...");
                // The export uses the current status only when it is DocumentReady. Otherwise
                // ready is null, no progress notification is shown, and the handler receives null.
                Object value = fragment.getViewModel().getStatus().getValue();
                DocumentReady ready;
                if (value instanceof DocumentReady) {
                    ready = (DocumentReady) value;
                } else {
                    ready = null;
                }
                if (ready != null) {
                    // A notifier that was never set raises UninitializedPropertyAccessException
                    // before the export starts.
                    ExportNotifier notifier = fragment.notificationHelper;
                    if (notifier == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("notificationHelper");
                        throw null;
                    }
                    notifier.showExportProgress(ready.title, "Text");
                }
                DocumentViewModel viewModel = fragment.getViewModel();
                ExportResultHandler callback = new ExportResultHandler(ready, fragment, 2);
                // Runs in the view model's scope, so the export is not tied to the dismissed sheet
                // and is cancelled only when the view model is cleared. ExportResultHandler in
                // mode 2 receives the result.
                kotlinx.coroutines.BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                        kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> ExportTextCoroutineKt.exportTextCoroutine(viewModel, callback, cont));
                return;
            }
            default: {
                int i = DocumentViewerFragment.INITIAL_INT;
                dialog.dismiss();
                // Every option from 5 upward lands here.
                fragment.showCaptureModeDialog(new ViewerLambda(fragment, 4));
                return;
            }
        }
    }
}
