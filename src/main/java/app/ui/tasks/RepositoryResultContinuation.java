/*
 * Resumes FileBrowserViewModel.searchStorage with this object as the continuation, passing null
 * for its other two arguments.
 */
package app.ui.tasks;

public final class RepositoryResultContinuation extends g5.c_2 {
    public Object result;
    public int label;
    public final FileBrowserViewModel repository;

    public RepositoryResultContinuation(FileBrowserViewModel fileBrowserViewModel, e5.e_2 continuation) {
        super(continuation);
        this.repository = fileBrowserViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object searchResult = this.repository.searchStorage(null, null, this);
        // The value f5.a_2.COROUTINE_SUSPENDED is returned unchanged; any other value comes back
        // wrapped in a new a5.i_2.
        return searchResult == f5.a_2.COROUTINE_SUSPENDED ? searchResult : new a5.i_2(searchResult);
    }
}
