package app.ui.tasks;

/**
 * Refreshes the repository's file list once and returns straight away.
 */
public final class RepositoryRefreshCoroutine2 extends g5.i_2 implements n5.p_2 {
    public final FileBrowserViewModel repository;

    public RepositoryRefreshCoroutine2(FileBrowserViewModel fileBrowserViewModel, e5.e_2 continuation) {
        super(2, continuation);
        this.repository = fileBrowserViewModel;
    }

    @Override
    public final e5.e_2 create(Object obj, e5.e_2 continuation) {
        return new RepositoryRefreshCoroutine2(this.repository, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RepositoryRefreshCoroutine2 refreshCoroutine = (RepositoryRefreshCoroutine2) create((x5.b0_2) obj, (e5.e_2) obj2);
        a5.m_2 unit = a5.m_2.a;
        // The result of invokeSuspend is ignored and Unit is returned in its place.
        refreshCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        f5.a_2 coroutineSingletons = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(obj);
        this.repository.updateFileList();
        return a5.m_2.a;
    }
}
