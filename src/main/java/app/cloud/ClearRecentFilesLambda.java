/*
 * Suspend block that deletes the recent_files entry from PreferencesManager's preferences. create
 * builds a fresh instance bound to the same manager and continuation, invoke runs it at once, and
 * invokeSuspend does the removal without ever suspending.
 */
package app.cloud;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ClearRecentFilesLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PreferencesManager this$0;

    public ClearRecentFilesLambda(PreferencesManager preferencesManager, Continuation continuation) {
        super(2, continuation);
        this.this$0 = preferencesManager;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ClearRecentFilesLambda(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // invoke discards whatever invokeSuspend returns and always yields Unit; the scope
        // argument is only cast.
        ClearRecentFilesLambda clearRecentFilesLambda = (ClearRecentFilesLambda) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        clearRecentFilesLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the block was resumed with a failure, so the removal runs only on a normal
        // start.
        kotlin.ResultKt.throwOnFailure(obj);
        this.this$0.getPrefs().edit().remove("recent_files").apply();
        return Unit.INSTANCE;
    }
}
