package app.cloud;

import android.content.SharedPreferences;

/**
 * Coroutine body that writes one set of OneDrive tokens to the store's preferences; each run gets
 * a fresh copy through create.
 */
public final class SaveOneDriveTokens extends g5.i_2 implements n5.p_2 {
    public final OneDriveTokenStore tokenStore;
    public final String accessToken;
    public final long expiresIn;
    public final String refreshToken;
    public final String accountId;

    public SaveOneDriveTokens(OneDriveTokenStore tokenStore, String accessToken, long expiresIn, String refreshToken, String accountId, e5.e_2 completion) {
        super(2, completion);
        this.tokenStore = tokenStore;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.refreshToken = refreshToken;
        this.accountId = accountId;
    }

    @Override
    public final e5.e_2 create(Object value, e5.e_2 completion) {
        return new SaveOneDriveTokens(tokenStore, accessToken, expiresIn, this.refreshToken, accountId, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        SaveOneDriveTokens saver = (SaveOneDriveTokens) create((x5.b0_2) value, (e5.e_2) completion);
        a5.m_2 unit = a5.m_2.a;
        saver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        f5.a_2 coroutineSuspended = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(value);
        // The timestamp is taken at write time, so expiry can be judged later from timestamp plus
        // expires-in rather than from when the token was issued.
        SharedPreferences.Editor editor = tokenStore.prefs.edit().putString("onedrive_access_token", accessToken)
                .putLong("onedrive_token_timestamp", System.currentTimeMillis()).putLong("onedrive_expires_in", expiresIn);
        String refreshToken = this.refreshToken;
        // A null refresh token or account id leaves the stored value untouched instead of clearing
        // it.
        if (refreshToken != null) {
            editor.putString("onedrive_refresh_token", refreshToken);
        }
        String accountId = this.accountId;
        if (accountId != null) {
            editor.putString("onedrive_account_id", accountId);
        }
        // apply writes asynchronously, so a read right after this may still see the old values in
        // memory only if another process reads the file.
        editor.apply();
        return a5.m_2.a;
    }
}
