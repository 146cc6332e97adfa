/*
 * Takes the saved Dropbox code verifier out of DropboxTokenStore's preferences. It returns the
 * stored value, or null, and removes the key, so a second call returns null until a new verifier
 * is saved.
 */
package app.cloud;

import android.content.SharedPreferences;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DropboxCodeVerifierQuery extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DropboxTokenStore store;

    public DropboxCodeVerifierQuery(DropboxTokenStore dropboxTokenStore0, Continuation continuation0) {
        super(2, continuation0);
        this.store = dropboxTokenStore0;
    }

    @Override
    public final Continuation create(Object object0, Continuation continuation0) {
        return new DropboxCodeVerifierQuery(this.store, continuation0);
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        // A new copy per invoke keeps each caller's continuation separate; the scope is only cast.
        return ((DropboxCodeVerifierQuery)this.create(((CoroutineScope)object0), ((Continuation)object1))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        CoroutineSingletons coroutineSingletons0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(object0);
        DropboxTokenStore dropboxTokenStore0 = this.store;
        SharedPreferences sharedPreferences0 = dropboxTokenStore0.prefs;
        // The value is read before the removal is queued, so the caller still receives it.
        String s = sharedPreferences0.getString("dropbox_code_verifier", null);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so later reads in this process already see the key gone.
        sharedPreferences0.edit().remove("dropbox_code_verifier").apply();
        return s;
    }
}
