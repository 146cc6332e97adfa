/*
 * Suspend lambda that returns the stored OneDrive access token from the token store's prefs
 * without changing anything. It completes in one pass and never suspends.
 */
package app.cloud;

import android.content.SharedPreferences;

public final class ReadOneDriveAccessTokenAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final OneDriveTokenStore storage;

    public ReadOneDriveAccessTokenAction(OneDriveTokenStore owner, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.storage = owner;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new ReadOneDriveAccessTokenAction(this.storage, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ReadOneDriveAccessTokenAction) create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(result);
        SharedPreferences p = storage.prefs;
        // Null when no token is stored. The token is returned as stored; none of the timestamp or
        // expiry keys are consulted, so a stale token comes back unchanged.
        return p.getString("onedrive_access_token", null);
    }
}
