/*
 * Sends clicks from three controls of a DiagramDialog through one listener, with $r8$classId,
 * fixed at construction, choosing the action: closing the dialog, or exporting the diagram with a
 * false or a true flag.
 */
package app.ui.tasks;

import android.view.View;

public final class BottomSheetClickListener implements android.view.View.OnClickListener {

    public final int $r8$classId;
    public final DiagramDialog dialog;

    public BottomSheetClickListener(DiagramDialog diagramDialog, int i) {
        this.$r8$classId = i;
        this.dialog = diagramDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // 0 dismisses, 1 calls exportDiagram(false), and every other value, not just 2, calls
        // exportDiagram(true).
        switch (this.$r8$classId) {
            case 0:
                DiagramDialog diagramDialog = this.dialog;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(diagramDialog, "this$0");
                diagramDialog.dismiss();
                break;
            case 1:
                DiagramDialog diagramDialog2 = this.dialog;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(diagramDialog2, "this$0");
                diagramDialog2.exportDiagram(false);
                break;
            default:
                DiagramDialog diagramDialog3 = this.dialog;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(diagramDialog3, "this$0");
                diagramDialog3.exportDiagram(true);
                break;
        }
    }
}
