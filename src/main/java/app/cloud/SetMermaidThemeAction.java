/*
 * Saves a Mermaid theme name and also sets enable_mermaid to true, so choosing a theme enables
 * diagrams. It then has PreferencesManager reload its values. The whole block runs in one step and
 * returns Unit.
 */
package app.cloud;

import android.content.SharedPreferences;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SetMermaidThemeAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PreferencesManager store;
    public final String theme;

    public SetMermaidThemeAction(PreferencesManager preferencesManager0, String s, Continuation continuation0) {
        super(2, continuation0);
        this.store = preferencesManager0;
        this.theme = s;
    }

    @Override
    public final Continuation create(Object object0, Continuation continuation0) {
        return new SetMermaidThemeAction(this.store, this.theme, continuation0);
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        // Each invoke builds a new copy with the same store and theme and runs it straight away.
        return ((SetMermaidThemeAction)this.create(((CoroutineScope)object0), ((Continuation)object1))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        CoroutineSingletons coroutineSingletons0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(object0);
        PreferencesManager preferencesManager0 = this.store;
        SharedPreferences sharedPreferences0 = preferencesManager0.getPrefs();
        SharedPreferences.Editor sharedPreferences$Editor0 = sharedPreferences0.edit();
        sharedPreferences$Editor0.putString("mermaid_theme", this.theme);
        // Selecting any theme turns Mermaid rendering on, even if it was off before.
        sharedPreferences$Editor0.putBoolean("enable_mermaid", true);
        // A single apply() stores both keys together.
        sharedPreferences$Editor0.apply();
        // This reload runs after apply(); apply updates the in-memory preferences at once, so the
        // reload already sees the new theme.
        preferencesManager0.refreshPreferences();
        return Unit.INSTANCE;
    }
}
