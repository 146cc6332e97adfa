/*
 * Suspend lambda that reads the starred-list sort order from the PreferencesManager's prefs and
 * never suspends. DATE_DESC is used as the default.
 */
package app.cloud;

import android.content.SharedPreferences;

public final class ReadStarredSortOrderAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final PreferencesManager storage;

    public ReadStarredSortOrderAction(PreferencesManager owner, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.storage = owner;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new ReadStarredSortOrderAction(this.storage, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ReadStarredSortOrderAction) create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(result);
        SharedPreferences p = storage.getPrefs();
        String v = p.getString("starred_sort_order", "DATE_DESC");
        // getString is declared nullable, so the value is checked again. DATE_DESC covers a null
        // result as well as a missing key. Any other stored string, even an unrecognised one, is
        // returned unchanged.
        return v != null ? v : "DATE_DESC";
    }
}
