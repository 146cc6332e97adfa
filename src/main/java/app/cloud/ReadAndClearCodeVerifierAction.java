/*
 * Suspend lambda that hands out the stored OneDrive code verifier once and then deletes it, so a
 * later call finds nothing. It works on the shared prefs of OneDriveTokenStore and never suspends.
 */
package app.cloud;

import android.content.SharedPreferences;

public final class ReadAndClearCodeVerifierAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final OneDriveTokenStore storage;

    public ReadAndClearCodeVerifierAction(OneDriveTokenStore owner, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.storage = owner;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new ReadAndClearCodeVerifierAction(this.storage, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ReadAndClearCodeVerifierAction) create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(result);
        SharedPreferences p = storage.prefs;
        // The value must be read before the removal below; in the other order the result would
        // always be null.
        String v = p.getString("onedrive_code_verifier", null);
        SharedPreferences p2 = storage.prefs;
        // The removal runs even when no verifier was stored, which leaves the preferences
        // unchanged.
        p2.edit().remove("onedrive_code_verifier").apply();
        // Null when the key was never written or was already consumed by an earlier call.
        return v;
    }
}
