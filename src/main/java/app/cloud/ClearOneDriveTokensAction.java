/*
 * Suspend lambda that deletes the stored OneDrive token keys from the token store's
 * SharedPreferences. create builds a fresh copy bound to the same store for each new continuation.
 * invoke starts that copy with Unit. invokeSuspend does the removal in one pass and never returns
 * the suspended marker.
 */
package app.cloud;

import android.content.SharedPreferences;

/**
 * Removes the stored OneDrive tokens and account id.
 */
public final class ClearOneDriveTokensAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Token store whose prefs field is edited; it is shared with every copy made by create.
     */
    public final OneDriveTokenStore storage;

    public ClearOneDriveTokensAction(OneDriveTokenStore owner, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.storage = owner;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new ClearOneDriveTokensAction(this.storage, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ClearOneDriveTokensAction) create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(result);
        // One chained editor holds all five removals, so the single apply below commits them
        // together; keys that are not present are ignored.
        SharedPreferences.Editor editor = storage.prefs.edit();
        SharedPreferences.Editor editor2 = editor.remove("onedrive_access_token");
        SharedPreferences.Editor editor3 = editor2.remove("onedrive_refresh_token");
        SharedPreferences.Editor editor4 = editor3.remove("onedrive_token_timestamp");
        SharedPreferences.Editor editor5 = editor4.remove("onedrive_expires_in");
        SharedPreferences.Editor editor6 = editor5.remove("onedrive_account_id");
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // reporting no result.
        editor6.apply();
        return kotlin.Unit.INSTANCE;
    }
}
