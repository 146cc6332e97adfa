/*
 * Coroutine body that writes one OneDrive token set into OneDriveTokenStore's preferences through
 * a single editor. The access token, its expiry value and the current wall-clock time in
 * milliseconds are always written. The refresh token and account id are written only when
 * non-null.
 */
package app.cloud;

import android.content.SharedPreferences;

public final class SaveOneDriveTokens extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final OneDriveTokenStore tokenStore;
    public final String accessToken;
    public final long expiresIn;
    public final String refreshToken;
    public final String accountId;

    public SaveOneDriveTokens(OneDriveTokenStore tokenStore, String accessToken, long expiresIn, String refreshToken, String accountId, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.tokenStore = tokenStore;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.refreshToken = refreshToken;
        this.accountId = accountId;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        // create copies all five values into a fresh instance and does not keep the scope value.
        return new SaveOneDriveTokens(tokenStore, accessToken, expiresIn, this.refreshToken, accountId, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        // invoke runs the save to completion and returns Unit, discarding invokeSuspend's own
        // return value.
        SaveOneDriveTokens saver = (SaveOneDriveTokens) create((kotlinx.coroutines.CoroutineScope) value, (kotlin.coroutines.Continuation) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        saver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        Object coroutineSuspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(value);
        // The timestamp is taken when this body runs, not when the token was issued.
        SharedPreferences.Editor editor = tokenStore.prefs.edit().putString("onedrive_access_token", accessToken)
                .putLong("onedrive_token_timestamp", System.currentTimeMillis()).putLong("onedrive_expires_in", expiresIn);
        String refreshToken = this.refreshToken;
        // A null refresh token or account id leaves any earlier stored value in place rather than
        // removing it. For example, a save without a new refresh token keeps the old one.
        if (refreshToken != null) {
            editor.putString("onedrive_refresh_token", refreshToken);
        }
        String accountId = this.accountId;
        if (accountId != null) {
            editor.putString("onedrive_account_id", accountId);
        }
        // apply updates memory at once and writes to disk in the background, so this body never
        // blocks on file I/O and sees no write failure.
        editor.apply();
        return kotlin.Unit.INSTANCE;
    }
}
