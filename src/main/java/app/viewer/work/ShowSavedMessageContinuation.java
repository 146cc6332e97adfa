/*
 * Coroutine body that shows a fixed "Saved to Downloads" Snackbar on the fragment's view. create
 * copies the fragment into a new instance for the given continuation, and invoke creates and runs
 * it once; nothing suspends and it returns Unit.
 */
package app.viewer.work;

import com.drasabex.app.ui.viewer.MediaViewerFragment;

import com.google.android.material.snackbar.Snackbar;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ShowSavedMessageContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MediaViewerFragment fragment;

    public ShowSavedMessageContinuation(MediaViewerFragment fragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ShowSavedMessageContinuation(this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShowSavedMessageContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSingletons = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        // Duration -1 is Snackbar.LENGTH_SHORT; requireView throws IllegalStateException if the
        // fragment's view does not exist yet or was destroyed.
        Snackbar.make(this.fragment.requireView(), "Saved to Downloads", -1).show();
        return Unit.INSTANCE;
    }
}
