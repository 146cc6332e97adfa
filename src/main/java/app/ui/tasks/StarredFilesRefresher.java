/*
 * Coroutine body that reloads the starred files list by calling the fragment's loader once; it
 * does no other work and never suspends.
 */
package app.ui.tasks;

import com.drasabex.app.ui.StarredFilesFragment;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class StarredFilesRefresher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Fragment whose list is reloaded; it stays referenced until the coroutine finishes.
     */
    public final StarredFilesFragment this$0;

    public StarredFilesRefresher(StarredFilesFragment starredFilesFragment, Continuation continuation) {
        super(2, continuation);
        this.this$0 = starredFilesFragment;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new StarredFilesRefresher(this.this$0, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        StarredFilesRefresher starredFilesRefresher = (StarredFilesRefresher) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The result of invokeSuspend is discarded and Unit is returned, which holds because the
        // body always finishes without suspending.
        starredFilesRefresher.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure passed in on resume before the fragment is touched.
        ResultKt.throwOnFailure(obj);
        this.this$0.loadStarredFiles();
        return Unit.INSTANCE;
    }
}
