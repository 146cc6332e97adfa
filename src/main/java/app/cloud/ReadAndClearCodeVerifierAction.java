package app.cloud;

import android.content.SharedPreferences;

public final class ReadAndClearCodeVerifierAction extends g5.i_2 implements n5.p_2 {
    public final OneDriveTokenStore storage;

    public ReadAndClearCodeVerifierAction(OneDriveTokenStore owner, e5.e_2 continuation) {
        super(2, continuation);
        this.storage = owner;
    }

    @Override
    public final e5.e_2 create(Object value, e5.e_2 continuation) {
        return new ReadAndClearCodeVerifierAction(this.storage, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ReadAndClearCodeVerifierAction) create(scope, (e5.e_2) completion)).invokeSuspend(a5.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        f5.a_2 suspended = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(result);
        SharedPreferences p = storage.prefs;
        // The verifier is read once and then removed, so a second call returns null.
        String v = p.getString("onedrive_code_verifier", null);
        SharedPreferences p2 = storage.prefs;
        // Removal is applied asynchronously but the value is already captured.
        p2.edit().remove("onedrive_code_verifier").apply();
        return v;
    }
}
