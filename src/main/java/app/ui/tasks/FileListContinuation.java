/*
 * Saves the locals of the file browser view model's suspending buildGitLabBreadcrumbs across
 * suspension points, and re-enters that method when resumed.
 */
package app.ui.tasks;

import android.net.Uri;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FileListContinuation extends ContinuationImpl {
    public String query;
    public Object result;
    public final FileBrowserViewModel repository;
    public Uri uri;
    public List files;
    public int label;
    public List selectedFiles;

    public FileListContinuation(FileBrowserViewModel fileBrowserViewModel, Continuation continuation) {
        super(continuation);
        this.repository = fileBrowserViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this object as a frame being resumed. The re-entered
        // method then continues with the result stored just above instead of starting a new call.
        this.label |= Integer.MIN_VALUE;
        return this.repository.buildGitLabBreadcrumbs(null, null, null, this);
    }
}
