/*
 * Saves a Dropbox token response into the encrypted store in one editor batch. The access token,
 * the current time and the lifetime are written every time, and IsDropboxTokenExpired later
 * combines them. The refresh token and account id are written only when they are non-null, so
 * values saved earlier stay in place when a later response leaves them out.
 */
package app.cloud;

import android.content.SharedPreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SaveDropboxTokensAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final DropboxTokenStore tokenStore;
    public final String accessToken;
    public final long expiresIn;
    public final String refreshToken;
    public final String accountId;

    public SaveDropboxTokensAction(DropboxTokenStore dropboxTokenStore, String str, long j, String str2, String str3, Continuation continuation) {
        super(2, continuation);
        this.tokenStore = dropboxTokenStore;
        this.accessToken = str;
        this.expiresIn = j;
        this.refreshToken = str2;
        this.accountId = str3;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        SaveDropboxTokensAction action = (SaveDropboxTokensAction) create(coroutineScope, continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        SharedPreferences.Editor editor = this.tokenStore.prefs.edit().putString("dropbox_access_token", this.accessToken);
        // The save time is taken from the device clock here, in milliseconds.
        editor.putLong("dropbox_token_timestamp", System.currentTimeMillis());
        // The lifetime is stored as given and read back as seconds. A value of 0 makes the expiry
        // check fall back to whether a token is present.
        editor.putLong("dropbox_expires_in", this.expiresIn);
        String str = this.refreshToken;
        if (str != null) {
            editor.putString("dropbox_refresh_token", str);
        }
        String str2 = this.accountId;
        if (str2 != null) {
            editor.putString("dropbox_account_id", str2);
        }
        // A single apply publishes every field of the batch together.
        editor.apply();
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new SaveDropboxTokensAction(this.tokenStore, this.accessToken, this.expiresIn, this.refreshToken, this.accountId, continuation);
    }
}
