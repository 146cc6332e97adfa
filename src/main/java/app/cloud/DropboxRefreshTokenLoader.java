/*
 * Reads the stored Dropbox refresh token from the encrypted token store, packaged as a suspend
 * block of two parameters so a coroutine builder such as withContext can run it. invoke builds a
 * fresh copy through create and runs its body at once. The body never suspends and returns the
 * saved string, or null when no refresh token has been stored.
 */
package app.cloud;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DropboxRefreshTokenLoader extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super String>, Object> {
    public final DropboxTokenStore tokenStore;

    public DropboxRefreshTokenLoader(DropboxTokenStore dropboxTokenStore, Continuation continuation) {
        super(2, continuation);
        this.tokenStore = dropboxTokenStore;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super String> continuation) {
        return ((DropboxRefreshTokenLoader) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure handed in as the resume value is rethrown here, before any preference read
        // happens.
        ResultKt.throwOnFailure(obj);
        return this.tokenStore.prefs.getString("dropbox_refresh_token", null);
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        // Only the token store is carried over to the new instance; the scope argument is not
        // used.
        return new DropboxRefreshTokenLoader(this.tokenStore, continuation);
    }
}
