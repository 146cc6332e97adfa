/*
 * Suspend block that reads the "first_launch" flag from the PreferencesManager's shared
 * preferences and returns it boxed as a Boolean. create makes a fresh instance per run with the
 * same manager, and invoke runs it at once.
 */
package app.cloud;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;

public final class FirstLaunchFlagReader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PreferencesManager repository;

    public FirstLaunchFlagReader(PreferencesManager repository, Continuation continuation) {
        super(2, continuation);
        this.repository = repository;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FirstLaunchFlagReader(repository, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FirstLaunchFlagReader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Defaults to true, so a key that was never written reads as a first launch.
        return Boolean.valueOf(this.repository.getPrefs().getBoolean("first_launch", true));
    }
}
