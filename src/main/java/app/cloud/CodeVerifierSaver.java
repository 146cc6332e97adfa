/*
 * Suspend block that writes a code verifier string into the OneDrive token store's preferences
 * under "onedrive_code_verifier". create copies both captured values into a fresh instance for
 * each run, and invoke runs that instance at once and returns Unit.
 */
package app.cloud;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;

public final class CodeVerifierSaver extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OneDriveTokenStore settings;
    public final String codeVerifier;

    public CodeVerifierSaver(OneDriveTokenStore settings, String str, Continuation continuation) {
        super(2, continuation);
        this.settings = settings;
        this.codeVerifier = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CodeVerifierSaver(settings, codeVerifier, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CodeVerifierSaver saver = (CodeVerifierSaver) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        saver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the incoming value carries a failure; otherwise the body runs straight
        // through with no suspension point.
        ResultKt.throwOnFailure(obj);
        // apply() queues the disk write and returns without waiting, so the value is readable in
        // memory at once but may not yet be on disk.
        this.settings.prefs.edit().putString("onedrive_code_verifier", this.codeVerifier).apply();
        return Unit.INSTANCE;
    }
}
