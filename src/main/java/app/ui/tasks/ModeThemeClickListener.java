/*
 * Click handler shared by two pickers. Ids 0 and 1 report a mode choice of true and false, while
 * id 2 and any other id report Theme.LIGHT and Theme.DARK. Every branch dismisses the dialog
 * before invoking the callback.
 */
package app.ui.tasks;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.drasabex.app.data.Theme;
import com.drasabex.app.ui.DocumentViewerFragment;

public final class ModeThemeClickListener implements View.OnClickListener {
    public final int $id;
    public final AlertDialog dialog;
    /**
     * Receives the selection: a Boolean for ids 0 and 1 and a Theme otherwise, so the callback
     * must accept the value type of the branch it is wired to.
     */
    public final kotlin.jvm.functions.Function1 onSelected;

    public ModeThemeClickListener(AlertDialog alertDialog, kotlin.jvm.functions.Function1 function1, int i) {
        this.$id = i;
        dialog = alertDialog;
        onSelected = function1;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog $dialog = dialog;
        kotlin.jvm.functions.Function1 $onModeSelected = onSelected;
        switch ($id) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($dialog, "$dialog");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($onModeSelected, "$onModeSelected");
                $dialog.dismiss();
                $onModeSelected.invoke(Boolean.TRUE);
                break;
            case 1:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($dialog, "$dialog");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($onModeSelected, "$onModeSelected");
                $dialog.dismiss();
                $onModeSelected.invoke(Boolean.FALSE);
                break;
            case 2:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($dialog, "$dialog");
                // Only the name in the null-check message differs from the mode branches; the same
                // field holds the theme callback.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($onModeSelected, "$onThemeSelected");
                $dialog.dismiss();
                $onModeSelected.invoke(Theme.LIGHT);
                break;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($dialog, "$dialog");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter($onModeSelected, "$onThemeSelected");
                $dialog.dismiss();
                $onModeSelected.invoke(Theme.DARK);
                break;
        }
    }
}
