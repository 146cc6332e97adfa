/*
 * Returns the last_version_code preference boxed as an Integer, defaulting to 0 when the key is
 * missing, so a first run reads as version 0.
 */
package app.cloud;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LastVersionCodeQuery extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PreferencesManager store;

    public LastVersionCodeQuery(PreferencesManager preferencesManager0, Continuation continuation0) {
        super(2, continuation0);
        this.store = preferencesManager0;
    }

    @Override
    public final Continuation create(Object object0, Continuation continuation0) {
        return new LastVersionCodeQuery(this.store, continuation0);
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        // Each invoke creates a new copy bound to the given continuation and runs it immediately.
        return ((LastVersionCodeQuery)this.create(((CoroutineScope)object0), ((Continuation)object1))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        CoroutineSingletons coroutineSingletons0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(object0);
        // getInt throws ClassCastException if the key holds something other than an int; the
        // result is boxed because the block returns Object.
        return Integer.valueOf(this.store.getPrefs().getInt("last_version_code", 0));
    }
}
