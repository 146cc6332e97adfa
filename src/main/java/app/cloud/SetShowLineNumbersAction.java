/*
 * Stores the show_line_numbers flag in PreferencesManager's preferences, then reloads the
 * manager's values so the change takes effect. The block finishes in one step and returns Unit.
 */
package app.cloud;

import android.content.SharedPreferences;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SetShowLineNumbersAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PreferencesManager store;
    public final boolean show;

    public SetShowLineNumbersAction(PreferencesManager preferencesManager0, boolean z, Continuation continuation0) {
        super(2, continuation0);
        this.store = preferencesManager0;
        this.show = z;
    }

    @Override
    public final Continuation create(Object object0, Continuation continuation0) {
        return new SetShowLineNumbersAction(this.store, this.show, continuation0);
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        // Each invoke creates a new copy carrying the same flag and runs it immediately.
        return ((SetShowLineNumbersAction)this.create(((CoroutineScope)object0), ((Continuation)object1))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        CoroutineSingletons coroutineSingletons0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(object0);
        PreferencesManager preferencesManager0 = this.store;
        SharedPreferences.Editor sharedPreferences$Editor0 = preferencesManager0.getPrefs().edit();
        sharedPreferences$Editor0.putBoolean("show_line_numbers", this.show);
        // apply() updates the in-memory preferences right away and writes to disk in the
        // background.
        sharedPreferences$Editor0.apply();
        // The reload comes after apply(), so it reads the new value of the flag.
        preferencesManager0.refreshPreferences();
        return Unit.INSTANCE;
    }
}
