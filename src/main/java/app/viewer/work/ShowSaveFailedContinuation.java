package app.viewer.work;

import com.drasabex.app.ui.viewer.MediaViewerFragment;

import n5.p_2;

import x5.b0_2;

/**
 * Coroutine body that shows a short message describing why saving failed.
 */
public final class ShowSaveFailedContinuation extends g5.i_2 implements p_2 {
    public final Exception error;
    public final MediaViewerFragment fragment;

    public ShowSaveFailedContinuation(MediaViewerFragment fragment, Exception error, e5.e_2 continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public final e5.e_2 create(Object obj, e5.e_2 continuation) {
        return new ShowSaveFailedContinuation(this.fragment, this.error, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShowSaveFailedContinuation) create((b0_2) obj, (e5.e_2) obj2)).invokeSuspend(a5.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        f5.a_2 coroutineSingletons = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(obj);
        // A null exception message is concatenated as the text "null".
        m1.q_2 notice = m1.q_2.g(this.fragment.requireView(), "Failed to save: " + this.error.getMessage(), -1);
        notice.h();
        return a5.m_2.a;
    }
}
