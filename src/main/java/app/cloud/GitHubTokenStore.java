/*
 * Keeps GitHub credentials in an encrypted preferences file, using the same open-or-reset
 * construction as the Dropbox store. getToken reads prefs directly, and loadAsync runs a query
 * block on the IO dispatcher. saveToken and saveUsername build their write actions with a null
 * continuation and call invokeSuspend themselves, so those writes run on the calling thread.
 */
package app.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import kotlin.coroutines.Continuation;

public final class GitHubTokenStore {
    public final MasterKey masterKey;
    public final SharedPreferences prefs;

    public GitHubTokenStore(Context context) {
      // Kotlin declares no checked exceptions: a key-store failure reaches the caller unchanged.
      try {
        final MasterKey masterKey = new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
        this.masterKey = masterKey;
        SharedPreferences create;
        try {
            create = EncryptedSharedPreferences.create(context,
                    "github_tokens",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (final Exception e) {
            // the encrypted store cannot be opened: wipe it and create it again
            Log.w("GitHubTokenStore", "Encrypted prefs corrupted, resetting: " + e.getMessage());
            // Mode 0 is private mode. This clear empties the plain file and its cached copy before
            // the file itself is deleted.
            SharedPreferences sharedPreferences = context.getSharedPreferences("github_tokens", 0);
            sharedPreferences.edit().clear().apply();
            try {
                // Failures while deleting are swallowed so that the encrypted store is still
                // re-created below.
                new File(context.getFilesDir().getParent(), "shared_prefs/github_tokens.xml").delete();
            } catch (Exception ignored) {
            }
            create = EncryptedSharedPreferences.create(
                    context,
                    "github_tokens",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        }
        // From here on, every reader and writer of the GitHub keys uses this single handle.
        this.prefs = create;
      } catch (GeneralSecurityException | IOException e) {
        throw sneakyThrow(e);
      }
    }

    /**
     * Lets the checked key-store exceptions leave a constructor that declares none. The declared
     * return value is never produced, because the method always throws.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * withContext moves the query onto Dispatchers.IO. It returns either the finished value or the
     * suspended marker, and in the second case the result is delivered later through the given
     * continuation.
     */
    public final Object loadAsync(Continuation<Object> continuation) {
        kotlinx.coroutines.CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getIO();
        return kotlinx.coroutines.BuildersKt.withContext(dispatcher, new GithubAccessTokenQuery(GitHubTokenStore.this, null), continuation);
    }

    /** The stored access token, or null. */
    public final String getToken() {
        // When the key is absent, the null default is returned.
        return prefs.getString("github_access_token", null);
    }

    public final void saveToken(String token) {
        // Because the continuation is null and invokeSuspend is called directly, the action runs
        // synchronously in this method.
        new SaveGithubTokenAction(this, token, null).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    public final void saveUsername(String username) {
        // The username is written with apply, so it is visible to reads at once and reaches disk
        // in the background.
        new SaveGithubUsernameAction(this, username, null).invokeSuspend(kotlin.Unit.INSTANCE);
    }
}
