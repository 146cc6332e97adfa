/*
 * Runs one of three DiagramDialog actions, picked by the mode fixed at construction, so one
 * Runnable type serves dismissing and both export variants.
 */
package app.ui.tasks;

public final class DialogRunnable implements Runnable {
    public final int mode;
    public final DiagramDialog dialog;

    public DialogRunnable(DiagramDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Mode 0 dismisses, mode 1 exports with false, and every other value, such as 2 or -1,
        // exports with true.
        switch (mode) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "this$0");
                dialog.dismiss();
                return;
            case 1:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.exportDiagram(false);
                return;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.exportDiagram(true);
                return;
        }
    }
}
