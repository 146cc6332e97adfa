/*
 * Persists the code line-wrapping flag as a one-shot coroutine body. invoke builds a fresh copy
 * bound to the caller's continuation through create, then runs invokeSuspend once, which writes
 * the boolean and asks the PreferencesManager to refresh. It never suspends and always finishes
 * with Unit.
 */
package app.cloud;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;

public final class CodeWrapPrefSaver extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean $wrapLines;
    public final PreferencesManager this$0;

    public CodeWrapPrefSaver(PreferencesManager preferencesManager, boolean z, Continuation continuation) {
        super(2, continuation);
        this.this$0 = preferencesManager;
        this.$wrapLines = z;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new CodeWrapPrefSaver(this.this$0, this.$wrapLines, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((CodeWrapPrefSaver) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // apply updates the in-memory preferences at once and writes to disk later, so
        // refreshPreferences on the next line already sees the new value.
        this.this$0.getPrefs().edit().putBoolean("code_line_wrapping", this.$wrapLines).apply();
        this.this$0.refreshPreferences();
        return Unit.INSTANCE;
    }
}
