/*
 * A coroutine body that asks a FileBrowserViewModel to update its file list once and then
 * completes. It never suspends, so a single invokeSuspend call does all its work.
 */
package app.ui.tasks;

public final class RepositoryRefreshCoroutine2 extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final FileBrowserViewModel repository;

    public RepositoryRefreshCoroutine2(FileBrowserViewModel fileBrowserViewModel, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.repository = fileBrowserViewModel;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new RepositoryRefreshCoroutine2(this.repository, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RepositoryRefreshCoroutine2 refreshCoroutine = (RepositoryRefreshCoroutine2) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        refreshCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        // Any exception from updateFileList is not caught here and fails the coroutine.
        this.repository.updateFileList();
        return kotlin.Unit.INSTANCE;
    }
}
