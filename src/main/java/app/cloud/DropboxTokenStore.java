/*
 * Opens the encrypted preferences file that holds Dropbox tokens, under an AES-256-GCM master key.
 * If opening fails, the constructor empties the plain preferences file of the same name, deletes
 * its XML backing file and builds the store again; a failure on that second attempt is not caught
 * locally. prefs is the handle that the Dropbox token actions read and write.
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

public final class DropboxTokenStore {
    public final MasterKey masterKey;
    public final SharedPreferences prefs;

    public DropboxTokenStore(Context context) {
      // Kotlin declares no checked exceptions: a key-store failure reaches the caller unchanged.
      try {
        final MasterKey masterKey = new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
        this.masterKey = masterKey;
        SharedPreferences create;
        try {
            create = EncryptedSharedPreferences.create(context,
                    "dropbox_tokens",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (final Exception e) {
            // the encrypted store cannot be opened: wipe it and create it again
            Log.w("DropboxTokenStore", "Encrypted prefs corrupted, resetting: " + e.getMessage());
            // Mode 0 is private mode. Clearing through the API first empties any cached in-memory
            // copy of the file as well.
            SharedPreferences sharedPreferences = context.getSharedPreferences("dropbox_tokens", 0);
            sharedPreferences.edit().clear().apply();
            try {
                // The path is the app data directory plus shared_prefs. A failed delete is ignored
                // so that the second create still runs.
                new File(context.getFilesDir().getParent(), "shared_prefs/dropbox_tokens.xml").delete();
            } catch (Exception ignored) {
            }
            create = EncryptedSharedPreferences.create(
                    context,
                    "dropbox_tokens",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        }
        // prefs holds either the first store or the rebuilt one, so later readers never need to
        // know a reset happened.
        this.prefs = create;
      } catch (GeneralSecurityException | IOException e) {
        throw sneakyThrow(e);
      }
    }

    /**
     * The unchecked generic cast lets a checked exception be thrown without being declared. The
     * RuntimeException return type exists only so callers can write throw in front of the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
