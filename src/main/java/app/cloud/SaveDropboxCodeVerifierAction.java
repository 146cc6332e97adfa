/*
 * Stores a Dropbox code verifier in the encrypted token store as a suspend block. invoke creates a
 * fresh copy, runs its body directly and returns Unit itself rather than the body's return value.
 * The body never suspends, so the write is queued by the time invoke returns.
 */
package app.cloud;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SaveDropboxCodeVerifierAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final DropboxTokenStore tokenStore;
    public final String codeVerifier;

    public SaveDropboxCodeVerifierAction(DropboxTokenStore dropboxTokenStore, String str, Continuation continuation) {
        super(2, continuation);
        this.tokenStore = dropboxTokenStore;
        this.codeVerifier = str;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        SaveDropboxCodeVerifierAction action = (SaveDropboxCodeVerifierAction) create(coroutineScope, continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // Passing a null verifier to putString removes the key instead of storing a value.
        this.tokenStore.prefs.edit().putString("dropbox_code_verifier", this.codeVerifier).apply();
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        // The verifier string is carried into the copy that invoke runs.
        return new SaveDropboxCodeVerifierAction(this.tokenStore, this.codeVerifier, continuation);
    }
}
