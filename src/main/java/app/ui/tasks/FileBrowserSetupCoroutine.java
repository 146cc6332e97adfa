package app.ui.tasks;

import com.drasabex.app.ui.FileBrowserFragment;

/**
 * Starts two child coroutines in the given scope, one collector and one loader; they run side by
 * side and neither waits for the other.
 */
public final class FileBrowserSetupCoroutine extends g5.i_2 implements n5.p_2 {
    public Object L$0;
    public final FileBrowserFragment this$0;

    public FileBrowserSetupCoroutine(FileBrowserFragment fileBrowserFragment, e5.e_2 continuation) {
        super(2, continuation);
        this.this$0 = fileBrowserFragment;
    }

    @Override
    public final e5.e_2 create(Object obj, e5.e_2 continuation) {
        FileBrowserSetupCoroutine fileBrowserSetupCoroutine = new FileBrowserSetupCoroutine(this.this$0, continuation);
        // The scope passed to create is kept so that invokeSuspend can launch the children in it.
        fileBrowserSetupCoroutine.L$0 = obj;
        return fileBrowserSetupCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FileBrowserSetupCoroutine fileBrowserSetupCoroutine = (FileBrowserSetupCoroutine) create((x5.b0_2) obj, (e5.e_2) obj2);
        a5.m_2 unit = a5.m_2.a;
        fileBrowserSetupCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        f5.a_2 coroutineSingletons = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(obj);
        x5.b0_2 coroutineScope = (x5.b0_2) this.L$0;
        a0.a_2.K(coroutineScope, null, new FileBrowserCollector3(this.this$0, null), 3);
        a0.a_2.K(coroutineScope, null, new FileBrowserLoadCoroutine(this.this$0, null), 3);
        return a5.m_2.a;
    }
}
