/*
 * Saves the chosen syntax-highlighting theme as a suspend block that never suspends. Choosing a
 * theme also switches highlighting on in the same edit, and the manager then refreshes its
 * preferences so the change becomes visible. invoke runs a fresh copy made by create and returns
 * Unit.
 */
package app.cloud;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SaveSyntaxThemeAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final PreferencesManager preferencesManager;
    public final String syntaxTheme;

    public SaveSyntaxThemeAction(PreferencesManager preferencesManager, String str, Continuation continuation) {
        super(2, continuation);
        this.preferencesManager = preferencesManager;
        this.syntaxTheme = str;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        SaveSyntaxThemeAction action = (SaveSyntaxThemeAction) create(coroutineScope, continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        PreferencesManager preferencesManager = this.preferencesManager;
        // Both keys go into one editor and one apply, so readers never see the new theme while
        // highlighting is still off.
        preferencesManager.getPrefs().edit().putString("syntax_theme", this.syntaxTheme).putBoolean("enable_syntax_highlighting", true).apply();
        // This runs after apply, whose in-memory update is immediate, so the refresh reads the new
        // values.
        this.preferencesManager.refreshPreferences();
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new SaveSyntaxThemeAction(this.preferencesManager, this.syntaxTheme, continuation);
    }
}
