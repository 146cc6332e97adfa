package app.ui.tasks;

import android.content.DialogInterface;

import androidx.lifecycle.ViewModelKt;

import com.drasabex.app.ui.DocumentViewerFragment;

/**
 * Dialog choice handler: type 0 sets the code (syntax) theme, 1 sets the font family, and any other
 * type sets the diagram (Mermaid) theme.
 */
public final class ThemeChoiceListener implements DialogInterface.OnClickListener {
    /**
     * Each choice reads the selected string by the clicked index, launches the matching save on
     * the view model's scope, and dismisses the dialog at once without waiting for the save. A
     * font change goes through loadAndRefresh, while both theme changes wrap the value in a
     * preferences action passed to saveSetting with true.
     */
    public final int type;
    public final DocumentViewerFragment fragment;
    /**
     * Choice strings indexed by the dialog's which argument; their order must match the shown
     * items, and an index past the end throws.
     */
    public final String[] values;

    public ThemeChoiceListener(DocumentViewerFragment documentViewerFragment, String[] strArr, int type) {
        this.type = type;
        this.fragment = documentViewerFragment;
        this.values = strArr;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int type = this.type;
        String[] values = this.values;
        DocumentViewerFragment documentViewerFragment = this.fragment;
        switch (type) {
            case 0: {
                int mode = DocumentViewerFragment.INITIAL_INT;
                DocumentViewModel viewModel = documentViewerFragment.getViewModel();
                // The string is read before launch, so the pending save uses this value even if
                // the array later changes.
                String theme = values[which];
                kotlinx.coroutines.BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> viewModel.saveSetting(new app.cloud.SaveSyntaxThemeAction(viewModel.getPreferencesManager(), theme, null), true, cont));
                // The job lives on the view model's scope, so it keeps running after the dialog
                // closes, until the view model is cleared.
                dialogInterface.dismiss();
                return;
            }
            case 1: {
                int mode = DocumentViewerFragment.INITIAL_INT;
                DocumentViewModel viewModel = documentViewerFragment.getViewModel();
                String fontFamily = values[which];
                // Unlike the theme branches, this one passes only the view model and the chosen
                // font, with no preferences action.
                kotlinx.coroutines.BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> LoadAndRefreshKt.loadAndRefresh(viewModel, fontFamily, cont));
                dialogInterface.dismiss();
                return;
            }
            default: {
                int mode = DocumentViewerFragment.INITIAL_INT;
                DocumentViewModel viewModel = documentViewerFragment.getViewModel();
                String theme = values[which];
                kotlinx.coroutines.BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> viewModel.saveSetting(new app.cloud.SetMermaidThemeAction(viewModel.getPreferencesManager(), theme, null), true, cont));
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
