package app.viewer.work;

import android.net.Uri;

import com.drasabex.app.ui.viewer.MediaViewerFragment;

import n5.p_2;

import x5.b0_2;

/**
 * Coroutine body that opens a local PDF by URI on the fragment and reports any failure as an error
 * message.
 */
public final class OpenPdfUriContinuation extends g5.i_2 implements p_2 {
    public final String fileName;
    public final MediaViewerFragment fragment;
    public final Uri uri;

    public OpenPdfUriContinuation(MediaViewerFragment fragment, Uri uri, String fileName, e5.e_2 continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.uri = uri;
        this.fileName = fileName;
    }

    @Override
    public final e5.e_2 create(Object obj, e5.e_2 continuation) {
        e5.e_2 continuation2 = continuation;
        return new OpenPdfUriContinuation(this.fragment, this.uri, this.fileName, continuation2);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invocation builds a new instance via create, so the captured uri and name are
        // reused per run.
        return ((OpenPdfUriContinuation) create((b0_2) obj, (e5.e_2) obj2)).invokeSuspend(a5.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        MediaViewerFragment fragment = this.fragment;
        f5.a_2 coroutineSingletons = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R($result);
        try {
            Uri localUri = this.uri;
            MediaViewerFragment.showLocalFile(fragment, localUri, this.fileName);
        } catch (Exception e) {
            String error = e.getMessage();
            // getMessage can be null, so a generic text replaces it.
            if (error == null) {
                error = "An unexpected error occurred";
            }
            fragment.showError(error);
        }
        return a5.m_2.a;
    }
}
