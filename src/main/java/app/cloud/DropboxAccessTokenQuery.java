/*
 * Reads the Dropbox access token saved in DropboxTokenStore's preferences under
 * dropbox_access_token and returns null when none is stored. Nothing in the block suspends, so it
 * completes in one invokeSuspend call on whichever dispatcher the caller chose.
 */
package app.cloud;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// ACCESS TOKEN HELPERS
public final class DropboxAccessTokenQuery extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DropboxTokenStore store;

    public DropboxAccessTokenQuery(DropboxTokenStore dropboxTokenStore0, Continuation continuation0) {
        super(2, continuation0);
        this.store = dropboxTokenStore0;
    }

    @Override
    public final Continuation create(Object object0, Continuation continuation0) {
        return new DropboxAccessTokenQuery(this.store, continuation0);
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        // Each invoke creates a new copy bound to the given continuation and runs it immediately;
        // the scope is only cast.
        return ((DropboxAccessTokenQuery)this.create(((CoroutineScope)object0), ((Continuation)object1))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        CoroutineSingletons coroutineSingletons0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(object0);
        // The value comes back directly as a String rather than the suspension marker.
        return this.store.prefs.getString("dropbox_access_token", null);
    }
}
