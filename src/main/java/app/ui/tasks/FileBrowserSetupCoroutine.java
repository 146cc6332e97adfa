/*
 * A coroutine body for a FileBrowserFragment that starts two sibling coroutines,
 * FileBrowserCollector3 and FileBrowserLoadCoroutine, in the scope it is given. It then returns
 * without waiting for either of them.
 */
package app.ui.tasks;

import com.drasabex.app.ui.FileBrowserFragment;

public final class FileBrowserSetupCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public Object L$0;
    public final FileBrowserFragment this$0;

    public FileBrowserSetupCoroutine(FileBrowserFragment fileBrowserFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = fileBrowserFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        FileBrowserSetupCoroutine fileBrowserSetupCoroutine = new FileBrowserSetupCoroutine(this.this$0, continuation);
        // The scope passed to invoke is kept in L$0, because invokeSuspend receives only the start
        // value and needs the scope to launch into.
        fileBrowserSetupCoroutine.L$0 = obj;
        return fileBrowserSetupCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FileBrowserSetupCoroutine fileBrowserSetupCoroutine = (FileBrowserSetupCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // The body never suspends, so the return value of invokeSuspend is dropped and Unit is
        // returned.
        fileBrowserSetupCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSingletons = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(obj);
        kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) this.L$0;
        // Both launches use DEFAULT start in the same scope, so the two run concurrently and are
        // cancelled together when that scope is cancelled. Neither one is awaited here.
        kotlinx.coroutines.BuildersKt.launch(coroutineScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new FileBrowserCollector3(this.this$0, null));
        kotlinx.coroutines.BuildersKt.launch(coroutineScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new FileBrowserLoadCoroutine(this.this$0, null));
        return kotlin.Unit.INSTANCE;
    }
}
