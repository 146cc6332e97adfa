package app.ui.tasks;

import android.content.DialogInterface;

import kotlinx.coroutines.Job;

/** Cancel listeners of the app, chosen by kind. Kind 1: cancelling the GitHub code dialog stops its polling job. */
public final class JobCancelListener implements DialogInterface.OnCancelListener {
    public final Job job;
    public final int kind;

    public JobCancelListener(Job job, int kind) {
        this.job = job;
        this.kind = kind;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        job.cancel(null);
    }
}
