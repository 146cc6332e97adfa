/*
 * Wraps PreferencesManager.currentUser as a suspend block of two parameters for coroutine
 * builders. invoke makes a fresh instance through create and runs the body straight away. The body
 * rethrows a failed resume value and otherwise returns the current user at once, without ever
 * suspending.
 */
package app.cloud;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class GetCurrentUserAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super String>, Object> {
    public final PreferencesManager preferencesManager;

    public GetCurrentUserAction(PreferencesManager preferencesManager, Continuation continuation) {
        super(2, continuation);
        this.preferencesManager = preferencesManager;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super String> continuation) {
        return ((GetCurrentUserAction) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The value comes back directly, with no dispatcher switch inside this block, so it runs
        // on whatever thread the caller's builder chose.
        return this.preferencesManager.currentUser();
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        // Only the manager is copied; the scope argument is not used.
        return new GetCurrentUserAction(this.preferencesManager, continuation);
    }
}
