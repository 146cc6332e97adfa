/*
 * Resumes FileBrowserViewModel.fetchFileInfo after suspension: it stores the resumed value and
 * re-enters that method with itself as continuation.
 */
package app.ui.tasks;

public final class ResumeContinuation2 extends g5.c_2 {

    public int label;

    public Object result;

    public final FileBrowserViewModel owner;

    public ResumeContinuation2(FileBrowserViewModel owner, e5.e_2 c) {
        super(c);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object fileInfo2 = owner.fetchFileInfo(null, this);
        // A suspension marker is returned as is; any other value is wrapped in a5.i_2.
        return fileInfo2 == f5.a_2.COROUTINE_SUSPENDED ? fileInfo2 : new a5.i_2(fileInfo2);
    }
}
