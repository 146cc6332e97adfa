/*
 * Opens the "onedrive_tokens_v2" SharedPreferences file in private mode, the store that
 * SaveOneDriveTokens writes OneDrive token values into.
 */
package app.cloud;

import android.content.Context;
import android.content.SharedPreferences;

public final class OneDriveTokenStore {
    public final SharedPreferences prefs;

    public OneDriveTokenStore(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        prefs = context.getSharedPreferences("onedrive_tokens_v2", 0);
    }
}
