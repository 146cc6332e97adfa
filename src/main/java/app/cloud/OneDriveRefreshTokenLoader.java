/*
 * Suspend block that reads the OneDrive refresh token string from the token store's preferences
 * and returns it, with no suspension point in between. Each run gets its own instance through
 * create, and invoke runs it at once.
 */
package app.cloud;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;

public final class OneDriveRefreshTokenLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OneDriveTokenStore store;

    public OneDriveRefreshTokenLoader(OneDriveTokenStore store, Continuation continuation) {
        super(2, continuation);
        this.store = store;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new OneDriveRefreshTokenLoader(store, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((OneDriveRefreshTokenLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Returns null when no token has been saved, so callers must handle the absent case.
        return this.store.prefs.getString("onedrive_refresh_token", null);
    }
}
