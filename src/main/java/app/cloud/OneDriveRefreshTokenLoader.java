package app.cloud;

import concurrency.CoroutineScope;
import continuations.Continuation;
import core.Unit;
import coroutines.SuspendLambda;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import results.CoroutineResults;

/**
 * Coroutine body that reads the stored OneDrive refresh token from preferences. It runs to
 * completion without suspending.
 */
public final class OneDriveRefreshTokenLoader extends SuspendLambda implements Function2 {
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
        CoroutineResults.throwOnFailure(obj);
        // Returns null when no refresh token has been saved, so callers must handle a missing
        // token.
        return this.store.prefs.getString("onedrive_refresh_token", null);
    }
}
