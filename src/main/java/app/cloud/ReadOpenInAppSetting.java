/*
 * Reads the open_media_in_app flag as a suspend block of two parameters that never suspends.
 * invoke builds a fresh copy through create and runs it at once. When the flag has never been
 * stored, the result is true.
 */
package app.cloud;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReadOpenInAppSetting extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Boolean>, Object> {
    public final PreferencesManager preferencesManager;

    public ReadOpenInAppSetting(PreferencesManager preferencesManager, Continuation continuation) {
        super(2, continuation);
        this.preferencesManager = preferencesManager;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Boolean> continuation) {
        return ((ReadOpenInAppSetting) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The primitive is boxed because the block's declared result type is Boolean.
        return Boolean.valueOf(this.preferencesManager.getPrefs().getBoolean("open_media_in_app", true));
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        // Only the manager is copied into the new instance.
        return new ReadOpenInAppSetting(this.preferencesManager, continuation);
    }
}
