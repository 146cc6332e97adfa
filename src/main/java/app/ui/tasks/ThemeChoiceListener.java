package app.ui.tasks;

import android.content.DialogInterface;

import androidx.lifecycle.ViewModelKt;

import a0.CoroutineLauncher;
import com.drasabex.app.ui.DocumentViewerFragment;

/**
 * Dialog choice handler: type 0 sets the theme, 1 sets the font family, and any other type sets
 * the diagram theme.
 */
public final class ThemeChoiceListener implements DialogInterface.OnClickListener {
    public final int type;
    public final DocumentViewerFragment fragment;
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
                int mode = DocumentViewerFragment.defaultMode;
                DocumentViewModel viewModel = documentViewerFragment.getViewModel();
                // which indexes values directly, so values must be in the same order as the dialog
                // items.
                String theme = values[which];
                // The change runs in the view model scope, so it continues after the dialog is
                // dismissed.
                CoroutineLauncher.launch(ViewModelKt.getViewModelScope(viewModel), null, new SetThemeJob(viewModel, theme, null), 3);
                dialogInterface.dismiss();
                return;
            }
            case 1: {
                int mode = DocumentViewerFragment.defaultMode;
                DocumentViewModel viewModel = documentViewerFragment.getViewModel();
                String fontFamily = values[which];
                CoroutineLauncher.launch(ViewModelKt.getViewModelScope(viewModel), null, new SetFontFamilyJob(viewModel, fontFamily, null), 3);
                dialogInterface.dismiss();
                return;
            }
            default: {
                int mode = DocumentViewerFragment.defaultMode;
                DocumentViewModel viewModel = documentViewerFragment.getViewModel();
                String theme = values[which];
                CoroutineLauncher.launch(ViewModelKt.getViewModelScope(viewModel), null, new SetDiagramThemeJob(viewModel, theme, null), 3);
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
