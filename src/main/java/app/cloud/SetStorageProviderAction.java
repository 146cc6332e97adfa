/*
 * Stores the chosen provider name under storage_provider in PreferencesManager's preferences as a
 * one-step suspend block. Unlike the theme and line-number actions, it does not call
 * refreshPreferences afterwards.
 */
package app.cloud;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// CLOUD PROVIDER PREFERENCES
public final class SetStorageProviderAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PreferencesManager store;
    /**
     * Saved exactly as given; LastDirectoryByProviderQuery recognises only the upper-case names,
     * such as GITHUB or DROPBOX.
     */
    public final String $cloudProviderType;

    public SetStorageProviderAction(PreferencesManager preferencesManager0, String s, Continuation continuation0) {
        super(2, continuation0);
        this.store = preferencesManager0;
        this.$cloudProviderType = s;
    }

    @Override
    public final Continuation create(Object object0, Continuation continuation0) {
        return new SetStorageProviderAction(this.store, this.$cloudProviderType, continuation0);
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        return ((SetStorageProviderAction)this.create(((CoroutineScope)object0), ((Continuation)object1))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        CoroutineSingletons coroutineSingletons0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(object0);
        // apply() returns before the value reaches disk, but reads in this process see it at once.
        this.store.getPrefs().edit().putString("storage_provider", this.$cloudProviderType).apply();
        return Unit.INSTANCE;
    }
}
