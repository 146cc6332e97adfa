/*
 * Records that the first launch is over, as a one-shot coroutine body. invoke creates a fresh copy
 * holding the PreferencesManager and runs invokeSuspend, which writes first_launch as false and
 * returns Unit without suspending.
 */
package app.cloud;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;

public final class FirstLaunchSaver extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PreferencesManager this$0;

    public FirstLaunchSaver(PreferencesManager preferencesManager, Continuation continuation) {
        super(2, continuation);
        this.this$0 = preferencesManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new FirstLaunchSaver(this.this$0, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((FirstLaunchSaver) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The value is always false, so running this again changes nothing; apply updates memory
        // at once and writes to disk in the background.
        this.this$0.getPrefs().edit().putBoolean("first_launch", false).apply();
        return Unit.INSTANCE;
    }
}
