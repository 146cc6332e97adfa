/*
 * Keeps a GitLab access token in encrypted shared preferences backed by an AES-256-GCM master key.
 * The constructor opens the encrypted store, wiping and recreating it when opening fails. It then
 * moves any token found in the older plain preferences file into that store. getAccessToken and
 * saveAccessToken read and write its access_token entry.
 */
package app.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class GitLabTokenStore {
    public final MasterKey masterKey;
    public final SharedPreferences preferences;

    public GitLabTokenStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        MasterKey build;
        try {
            // A failure to build the master key is rethrown unchecked and aborts construction;
            // there is no reset path for it.
            build = new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        this.masterKey = build;
        SharedPreferences encryptedPrefs;
        try {
            MasterKey masterKey = this.masterKey;
            encryptedPrefs = EncryptedSharedPreferences.create(context, "gitlab_secure_prefs", masterKey, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            Intrinsics.checkNotNull(encryptedPrefs);
        } catch (Exception e) {
            // Recovery clears both the secure and the legacy plain preferences in memory and
            // deletes their XML files, then opens the encrypted store once more; if that second
            // attempt also fails, its exception escapes.
            Log.w("GitLabTokenStore", "Encrypted prefs corrupted, resetting: " + e.getMessage());
            SharedPreferences.Editor edit = context.getSharedPreferences("gitlab_secure_prefs", 0).edit();
            edit.clear();
            edit.apply();
            try {
                // getFilesDir().getParent() is the app's data folder, whose shared_prefs subfolder
                // holds the XML file behind each SharedPreferences name.
                new File(context.getFilesDir().getParent(), "shared_prefs/gitlab_secure_prefs.xml").delete();
            } catch (Exception unused) {
            }
            try {
                // Because the legacy preferences are wiped here, the migration below finds no
                // token after a reset.
                SharedPreferences.Editor edit2 = context.getSharedPreferences("gitlab_auth_prefs", 0).edit();
                edit2.clear();
                edit2.apply();
                new File(context.getFilesDir().getParent(), "shared_prefs/gitlab_auth_prefs.xml").delete();
            } catch (Exception unused2) {
            }
            MasterKey masterKey2 = this.masterKey;
            try {
                encryptedPrefs = EncryptedSharedPreferences.create(context, "gitlab_secure_prefs", masterKey2, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (Exception e2) {
                throw sneakyThrow(e2);
            }
            Intrinsics.checkNotNull(encryptedPrefs);
        }
        this.preferences = encryptedPrefs;
        // Moves a token left in the old plain preferences into the encrypted store.
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("gitlab_auth_prefs", 0);
            String string = sharedPreferences.getString("access_token", null);
            String string2 = sharedPreferences.getString("username", null);
            // Only a present token triggers migration. The username is copied with it even when
            // null, and the legacy store is then cleared and its file deleted, so later
            // constructions find nothing to copy.
            if (string != null) {
                this.preferences.edit().putString("access_token", string).putString("username", string2).apply();
                SharedPreferences.Editor edit3 = sharedPreferences.edit();
                edit3.clear();
                edit3.apply();
                new File(context.getFilesDir().getParent(), "shared_prefs/gitlab_auth_prefs.xml").delete();
            }
        } catch (Exception unused3) {
        }
    }

    /** The stored personal access token, or null. */
    public final String getAccessToken() {
        return this.preferences.getString("access_token", null);
    }

    public final void saveAccessToken(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        // apply is asynchronous: the new token is visible to getAccessToken at once but reaches
        // disk later.
        this.preferences.edit().putString("access_token", token).apply();
    }

    // Passes a checked exception on unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
