/*
 * Coroutine body that shows a short Snackbar on the fragment's view reporting a failed save with
 * the exception's message. create copies the fragment and the exception into a new instance for
 * the given continuation, and invoke creates that instance and runs it once. Nothing suspends, and
 * it returns Unit.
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

public final class ShowSaveFailedContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Exception error;
    public final MediaViewerFragment fragment;

    public ShowSaveFailedContinuation(MediaViewerFragment fragment, Exception error, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ShowSaveFailedContinuation(this.fragment, this.error, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShowSaveFailedContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSingletons = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        // Duration -1 is Snackbar.LENGTH_SHORT; a null message is joined as the text "null", and
        // requireView throws IllegalStateException when the fragment has no view.
        Snackbar notice = Snackbar.make(this.fragment.requireView(), "Failed to save: " + this.error.getMessage(), -1);
        notice.show();
        return Unit.INSTANCE;
    }
}
