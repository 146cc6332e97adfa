/*
 * Runs as a coroutine body that passes a URI and a display name to the fragment's static showMedia
 * and turns any exception into an on-screen error. create copies the captured fragment, URI and
 * name into a fresh instance for the given continuation, and invoke builds that instance and runs
 * invokeSuspend once with Unit. Nothing in the body suspends, so it finishes in one pass and
 * returns Unit whether showMedia succeeds or fails.
 */
package app.viewer.work;

import android.net.Uri;

import com.drasabex.app.ui.viewer.MediaViewerFragment;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class OpenPdfUriContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String fileName;
    public final MediaViewerFragment fragment;
    public final Uri uri;

    public OpenPdfUriContinuation(MediaViewerFragment fragment, Uri uri, String fileName, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.uri = uri;
        this.fileName = fileName;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Continuation continuation2 = continuation;
        return new OpenPdfUriContinuation(this.fragment, this.uri, this.fileName, continuation2);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((OpenPdfUriContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        MediaViewerFragment fragment = this.fragment;
        Object coroutineSingletons = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows at once if the resume value carries a failure, before showMedia is tried.
        ResultKt.throwOnFailure($result);
        try {
            Uri localUri = this.uri;
            MediaViewerFragment.showMedia(fragment, localUri, this.fileName);
        } catch (Exception e) {
            String error = e.getMessage();
            // An exception with a null message still produces a non-empty text, so showError
            // always gets a string.
            if (error == null) {
                error = "An unexpected error occurred";
            }
            fragment.showError(error);
        }
        return Unit.INSTANCE;
    }
}
