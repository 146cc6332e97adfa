/*
 * Cancels the held coroutine Job when the dialog it listens to is cancelled. Both kind values make
 * the same cancel call with a null cause, so the Job gets a default CancellationException.
 */
package app.ui.tasks;

import android.content.DialogInterface;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobImpl;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final Job callback;

    public final int kind;

    public DialogCancelListener(Job job, int n) {
        this.kind = n;
        this.callback = job;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        int n = this.kind;
        Job job = this.callback;
        switch (n) {
            case 0:
                job.cancel(null);
                return;
            default:
                job.cancel(null);
                return;
        }
    }
}
