/*
 * Saves the content width string to preferences inside a coroutine, along the same create, invoke
 * and invokeSuspend path. A fresh instance carries the captured manager and width, writes the
 * width, then triggers a preferences refresh, returning Unit without suspending.
 */
package app.cloud;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;

public final class ContentWidthSaver extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $width;
    public final PreferencesManager this$0;

    public ContentWidthSaver(PreferencesManager preferencesManager, String str, Continuation continuation) {
        super(2, continuation);
        this.this$0 = preferencesManager;
        this.$width = str;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new ContentWidthSaver(this.this$0, this.$width, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((ContentWidthSaver) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // With a null width, SharedPreferences treats putString as removing the content_width key;
        // apply makes the change visible in memory before refreshPreferences runs.
        this.this$0.getPrefs().edit().putString("content_width", this.$width).apply();
        this.this$0.refreshPreferences();
        return Unit.INSTANCE;
    }
}
