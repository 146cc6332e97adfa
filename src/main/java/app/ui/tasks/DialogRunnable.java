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
        switch (mode) {
            case 0:
                s3.b.j(dialog, "this$0");
                dialog.dismiss();
                return;
            case 1:
                s3.b.j(dialog, "$dialog");
                dialog.complete(false);
                return;
            default:
                s3.b.j(dialog, "$dialog");
                dialog.complete(true);
                return;
        }
    }
}
