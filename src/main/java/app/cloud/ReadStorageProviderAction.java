package app.cloud;

import android.content.SharedPreferences;

public final class ReadStorageProviderAction extends g5.i_2 implements n5.p_2 {
    public final PreferencesManager storage;

    public ReadStorageProviderAction(PreferencesManager owner, e5.e_2 continuation) {
        super(2, continuation);
        this.storage = owner;
    }

    @Override
    public final e5.e_2 create(Object value, e5.e_2 continuation) {
        return new ReadStorageProviderAction(this.storage, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ReadStorageProviderAction) create(scope, (e5.e_2) completion)).invokeSuspend(a5.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        f5.a_2 suspended = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(result);
        SharedPreferences p = storage.prefs;
        // Returns null when no storage provider has been chosen.
        return p.getString("storage_provider", null);
    }
}
