/*
 * Suspend block that saves a chosen FontSize under the font_size key of PreferencesManager's
 * preferences and then asks the manager to refresh. create copies the manager and size into a new
 * instance, and invoke runs it straight away without suspending.
 */
package app.cloud;

import kotlin.Unit;
import com.drasabex.app.data.FontSize;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SetFontSizeLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FontSize $fontSize;
    public final PreferencesManager this$0;

    public SetFontSizeLambda(PreferencesManager preferencesManager, FontSize fontSize, Continuation continuation) {
        super(2, continuation);
        this.this$0 = preferencesManager;
        this.$fontSize = fontSize;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SetFontSizeLambda(this.this$0, this.$fontSize, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Always yields Unit, whatever invokeSuspend returns.
        SetFontSizeLambda setFontSizeLambda = (SetFontSizeLambda) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        setFontSizeLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        // Stores the constant's name() string, so the saved text matches the enum constant's
        // identifier exactly.
        this.this$0.getPrefs().edit().putString("font_size", this.$fontSize.name()).apply();
        // Refresh runs only after the edit has been applied.
        this.this$0.refreshPreferences();
        return Unit.INSTANCE;
    }
}
