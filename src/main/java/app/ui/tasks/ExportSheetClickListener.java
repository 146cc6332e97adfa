/*
 * Handles the five buttons of an export bottom sheet in one listener, with $r8$classId choosing
 * the button. Each branch closes the sheet first. It then either starts a view-model coroutine or
 * opens a chooser dialog, handing on a ShareCallback bound to the fragment and to the UiState
 * captured at construction.
 */
package app.ui.tasks;

import android.view.View;

import com.drasabex.app.ui.DocumentViewerFragment;

public final class ExportSheetClickListener implements android.view.View.OnClickListener {

    public final int $r8$classId;
    public final com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    public final DocumentViewerFragment fragment;
    public final UiState state;

    /**
     * The three objects are stored as given. Their null checks happen only in onClick, so a null
     * shows up at the click and not here.
     */
    public ExportSheetClickListener(com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog, DocumentViewerFragment documentViewerFragment, UiState uiState, int i) {
        this.$r8$classId = i;
        this.bottomSheet = bottomSheetDialog;
        this.fragment = documentViewerFragment;
        this.state = uiState;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.$r8$classId;
        DocumentViewerFragment fragment = this.fragment;
        UiState uiState = this.state;
        androidx.appcompat.app.AppCompatDialog bottomSheet = this.bottomSheet;
        // The ShareCallback kind is not the button id: 0 gives 0, 1 gives 2, 2 gives 3, 3 gives 4,
        // and any other id gives 6.
        switch (i) {
            case 0:
                int i2 = DocumentViewerFragment.INITIAL_INT;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bottomSheet, "$bottomSheetDialog");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uiState, "$state");
                // Dismissing before launching means the sheet is already closed when the snackbar
                // or a chooser appears.
                bottomSheet.dismiss();
                fragment.showSnackbar(-1, "Preparing file…");
                DocumentViewModel viewModel = fragment.getViewModel();
                ShareCallback exportCallback = new ShareCallback(0, fragment, uiState);
                // getClass() throws NullPointerException if getViewModel returned null, which
                // stops the branch before any coroutine is launched.
                viewModel.getClass();
                // The coroutine runs in the view model's scope, so it is cancelled when that view
                // model is cleared, not when the fragment's view is destroyed. The lambda does not
                // use its scope argument.
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                        kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> UriResolveCoroutineKt.uriResolveCoroutine(viewModel, exportCallback, cont));
                return;
            case 1:
                int i3 = DocumentViewerFragment.INITIAL_INT;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bottomSheet, "$bottomSheetDialog");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uiState, "$state");
                bottomSheet.dismiss();
                // No coroutine is started here. The theme chooser receives ShareCallback kind 2,
                // and this listener does nothing more.
                fragment.showThemeChooser(new ShareCallback(2, fragment, uiState));
                return;
            case 2:
                int i4 = DocumentViewerFragment.INITIAL_INT;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bottomSheet, "$bottomSheetDialog");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uiState, "$state");
                bottomSheet.dismiss();
                fragment.showSnackbar(-1, "Preparing plain text…");
                DocumentViewModel viewModel2 = fragment.getViewModel();
                ShareCallback exportCallback2 = new ShareCallback(3, fragment, uiState);
                viewModel2.getClass();
                // Follows the same pattern as case 0, but the plain-text export coroutine does the
                // work and receives ShareCallback kind 3.
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel2), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                        kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> ExportTextCoroutineKt.exportTextCoroutine(viewModel2, exportCallback2, cont));
                return;
            case 3:
                int i5 = DocumentViewerFragment.INITIAL_INT;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bottomSheet, "$bottomSheetDialog");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uiState, "$state");
                bottomSheet.dismiss();
                // Like case 0, this runs uriResolveCoroutine, but with ShareCallback kind 4 and
                // without the preparing snackbar.
                DocumentViewModel viewModel3 = fragment.getViewModel();
                ShareCallback exportCallback3 = new ShareCallback(4, fragment, uiState);
                viewModel3.getClass();
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel3), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                        kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> UriResolveCoroutineKt.uriResolveCoroutine(viewModel3, exportCallback3, cont));
                return;
            default:
                int i6 = DocumentViewerFragment.INITIAL_INT;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bottomSheet, "$bottomSheetDialog");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uiState, "$state");
                bottomSheet.dismiss();
                // Ids of 4 and above, and negative ids, all open the capture-mode dialog with
                // ShareCallback kind 6.
                fragment.showCaptureModeDialog(new ShareCallback(6, fragment, uiState));
                return;
        }
    }
}
