/*
 * Saves the chosen view mode as a suspend block that never suspends. The mode is stored as the
 * enum constant's name, and the manager then refreshes its preferences. invoke runs a fresh copy
 * made by create, ignores the body's result and returns Unit.
 */
package app.cloud;

import com.drasabex.app.data.ViewMode;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SaveViewModeAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final PreferencesManager preferencesManager;
    public final ViewMode viewMode;

    public SaveViewModeAction(PreferencesManager preferencesManager, ViewMode viewMode, Continuation continuation) {
        super(2, continuation);
        this.preferencesManager = preferencesManager;
        this.viewMode = viewMode;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        SaveViewModeAction action = (SaveViewModeAction) create(coroutineScope, continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        PreferencesManager preferencesManager = this.preferencesManager;
        // Storing name() ties the saved value to the constant's spelling. A null viewMode would
        // throw here before anything is written.
        preferencesManager.getPrefs().edit().putString("view_mode", this.viewMode.name()).apply();
        // Runs after apply, whose in-memory change is immediate, so the refresh sees the new mode.
        this.preferencesManager.refreshPreferences();
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new SaveViewModeAction(this.preferencesManager, this.viewMode, continuation);
    }
}
