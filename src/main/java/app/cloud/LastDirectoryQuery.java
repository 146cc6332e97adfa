/*
 * Reads the single last_directory preference, which does not depend on the provider, and returns
 * it as a Uri, or null if it was never saved. LastDirectoryByProviderQuery keeps per-provider
 * values under separate keys.
 */
package app.cloud;

import android.net.Uri;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LastDirectoryQuery extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PreferencesManager store;

    public LastDirectoryQuery(PreferencesManager preferencesManager0, Continuation continuation0) {
        super(2, continuation0);
        this.store = preferencesManager0;
    }

    @Override
    public final Continuation create(Object object0, Continuation continuation0) {
        return new LastDirectoryQuery(this.store, continuation0);
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        // Each invoke builds a new copy for the given continuation and runs it in one step.
        return ((LastDirectoryQuery)this.create(((CoroutineScope)object0), ((Continuation)object1))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        CoroutineSingletons coroutineSingletons0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(object0);
        String s = this.store.getPrefs().getString("last_directory", null);
        // A missing key gives null instead of a Uri; a saved string is parsed without any check.
        return s == null ? null : Uri.parse(s);
    }
}
