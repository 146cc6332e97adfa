/*
 * Decides whether the stored Dropbox access token should count as expired, as a suspend block that
 * never suspends. When both a save timestamp and a lifetime are stored, it compares the clock
 * against the expiry minus a five-minute margin. When either is missing, only the absence of an
 * access token makes it expired.
 */
package app.cloud;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class IsDropboxTokenExpired extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Boolean>, Object> {
    public final DropboxTokenStore tokenStore;

    public IsDropboxTokenExpired(DropboxTokenStore dropboxTokenStore, Continuation continuation) {
        super(2, continuation);
        this.tokenStore = dropboxTokenStore;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Boolean> continuation) {
        return ((IsDropboxTokenExpired) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The timestamp is milliseconds since the epoch, taken when the tokens were saved. The
        // lifetime is in seconds, which is why it is multiplied by 1000 below.
        long timestamp = this.tokenStore.prefs.getLong("dropbox_token_timestamp", 0L);
        long expiresIn = this.tokenStore.prefs.getLong("dropbox_expires_in", 0L);
        // Example: timestamp 1,000,000 ms with expiresIn 3600 gives 3,600,000 + 1,000,000 −
        // 300,000 = 4,300,000. Any clock reading above that value returns true.
        if (timestamp != 0 && expiresIn != 0) {
            // counts as expired five minutes before the lifetime ends
            if (System.currentTimeMillis() > (expiresIn * 1000) + timestamp - 300000) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        } else if (this.tokenStore.prefs.getString("dropbox_access_token", null) == null) {
            // No lifetime is recorded and no token is stored, so a new token has to be obtained.
            return Boolean.TRUE;
        } else {
            // A token stored without lifetime data is treated as still valid.
            return Boolean.FALSE;
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new IsDropboxTokenExpired(this.tokenStore, continuation);
    }
}
