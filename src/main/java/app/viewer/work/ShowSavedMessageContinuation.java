package app.viewer.work;

import com.drasabex.app.ui.viewer.MediaViewerFragment;

import n5.p_2;

import x5.b0_2;

/**
 * Coroutine body that shows a short confirmation once saving finishes.
 */
public final class ShowSavedMessageContinuation extends g5.i_2 implements p_2 {
    public final MediaViewerFragment fragment;

    public ShowSavedMessageContinuation(MediaViewerFragment fragment, e5.e_2 continuation) {
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override
    public final e5.e_2 create(Object obj, e5.e_2 continuation) {
        return new ShowSavedMessageContinuation(this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShowSavedMessageContinuation) create((b0_2) obj, (e5.e_2) obj2)).invokeSuspend(a5.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        f5.a_2 coroutineSingletons = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(obj);
        // requireView throws if the fragment has no view, so this must run while the view exists;
        // -1 is the short duration.
        m1.q_2.g(this.fragment.requireView(), "Saved to Downloads", -1).h();
        return a5.m_2.a;
    }
}
