/*
 * Suspend lambda that returns the saved storage provider name from the PreferencesManager's prefs,
 * or null when none is saved. It never suspends and writes nothing.
 */
package app.cloud;

import android.content.SharedPreferences;

public final class ReadStorageProviderAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final PreferencesManager storage;

    public ReadStorageProviderAction(PreferencesManager owner, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.storage = owner;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new ReadStorageProviderAction(this.storage, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ReadStorageProviderAction) create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(result);
        SharedPreferences p = storage.getPrefs();
        return p.getString("storage_provider", null);
    }
}
