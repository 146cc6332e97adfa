/*
 * Suspend block that reports whether the saved OneDrive token counts as expired, based on the
 * stored "onedrive_token_timestamp" and the current clock.
 */
package app.cloud;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;

public final class OneDriveTokenExpiryCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OneDriveTokenStore settings;

    public OneDriveTokenExpiryCheck(OneDriveTokenStore settings, Continuation continuation) {
        super(2, continuation);
        this.settings = settings;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new OneDriveTokenExpiryCheck(settings, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((OneDriveTokenExpiryCheck) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        long timestamp = this.settings.prefs.getLong("onedrive_token_timestamp", 0L);
        // A missing timestamp reads as 0 and counts as expired.
        if (timestamp == 0L) {
            return Boolean.TRUE;
        }
        // True once 3,300,000 ms (55 minutes) have passed: saved at 1,000,000 and checked at
        // 4,300,000 gives true; checked at 4,000,000 gives false.
        return Boolean.valueOf(System.currentTimeMillis() - timestamp >= 3300000L);
    }
}
