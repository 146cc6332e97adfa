/*
 * Produces a Bitmap of a PDF's first page from a content Uri, inside a coroutine body.
 * invokeSuspend first asks the renderer's content resolver for a read-only file descriptor and
 * renders it with ThumbnailGenerator2.renderPdfFirstPage. If that descriptor cannot be opened, it
 * copies the document into a temporary file in the cache directory, renders from a descriptor on
 * that file and deletes the file. In the fallback path ordinary exceptions are logged and give
 * null. Errors from rendering the direct descriptor, and non-Exception throwables in either path,
 * propagate to the caller.
 */
package app.cloud;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Objects;

public final class PdfThumbnailGenerator extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Holds the value handed to create. invokeSuspend casts it to CoroutineScope, so it must be a
     * scope or null.
     */
    public Object pendingInput;
    public final Uri uri;
    /**
     * Supplies the Context behind the content resolver and cache directory, and is the first
     * argument to renderPdfFirstPage.
     */
    public final ThumbnailGenerator2 renderer;

    public PdfThumbnailGenerator(Uri uri, ThumbnailGenerator2 renderer, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.uri = uri;
        this.renderer = renderer;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object pendingInput, kotlin.coroutines.Continuation completion) {
        PdfThumbnailGenerator generator = new PdfThumbnailGenerator(uri, renderer, completion);
        generator.pendingInput = pendingInput;
        return generator;
    }

    /**
     * No call inside invokeSuspend suspends, so invoke returns the finished Bitmap or null
     * directly, or throws.
     */
    @Override
    public final Object invoke(Object value, Object completion) {
        return ((PdfThumbnailGenerator) create((kotlinx.coroutines.CoroutineScope) value, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        try {
            ThumbnailGenerator2 renderer = this.renderer;
            Object coroutineSuspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
            kotlin.ResultKt.throwOnFailure(value);
            kotlinx.coroutines.CoroutineScope pendingInput = (kotlinx.coroutines.CoroutineScope) this.pendingInput;
            Uri uri = this.uri;
            uri.getScheme();
            Objects.toString(uri);
            File file = null;
            Object result = null;
            ParcelFileDescriptor descriptor;
            // Mode "r" asks for read-only access. A SecurityException and any other Exception are
            // both reduced to a warning and a null descriptor, which selects the temp-file path
            // below.
            try {
                descriptor = renderer.context.getContentResolver().openFileDescriptor(uri, "r");
            } catch (SecurityException error) {
                String message = error.getMessage();
                Log.w("ThumbnailGenerator",
                        "generatePdfThumbnail: openFileDescriptor denied for " + uri + " (" + message
                        + "), falling back to temp-file copy");
                descriptor = null;
            } catch (Exception error) {
                String message = error.getMessage();
                Log.w("ThumbnailGenerator",
                        "generatePdfThumbnail: openFileDescriptor failed for " + uri + " (" + message
                        + "), falling back to temp-file copy");
                descriptor = null;
            }
            // Direct path: the descriptor is closed on success and on failure. On failure,
            // closeFinally gets the render error, so a failing close is added as suppressed rather
            // than replacing it, and the render error is rethrown uncaught.
            if (descriptor != null) {
                Bitmap bitmap;
                try {
                    bitmap = ThumbnailGenerator2.renderPdfFirstPage(renderer, descriptor);
                } catch (Throwable error) {
                    try {
                        throw error;
                    } finally {
                        kotlin.io.CloseableKt.closeFinally(descriptor, error);
                    }
                }
                kotlin.io.CloseableKt.closeFinally(descriptor, null);
                return bitmap;
            }
            // No direct descriptor: copy the document into a temporary file and render that
            Objects.toString(uri);
            Throwable fatal;
            outer: {
                inner: {
                    Throwable failure;
                    copyFailed: {
                        InputStream stream;
                        try {
                            // A null stream ends the call with null before any temp file exists.
                            stream = renderer.context.getContentResolver().openInputStream(uri);
                            if (stream == null) {
                                Log.e("ThumbnailGenerator",
                                        "generatePdfThumbnail: openInputStream returned null for " + uri);
                                return null;
                            }
                            // The temp file lives in the cache directory with a pdf_thumb_ prefix
                            // and .pdf suffix, and file stays null until this succeeds. Exceptions
                            // from opening or creating go to the logged failure path. Other
                            // throwables skip logging and are rethrown.
                            file = File.createTempFile("pdf_thumb_", ".pdf", renderer.context.getCacheDir());
                        } catch (Exception error) {
                            failure = error;
                            break copyFailed;
                        } catch (Throwable error) {
                            fatal = error;
                            break outer;
                        }
                        streamCopy: {
                            Throwable copyError;
                            copyOut: {
                                FileOutputStream stream1;
                                try {
                                    stream1 = new FileOutputStream(file);
                                } catch (Throwable error) {
                                    copyError = error;
                                    break copyOut;
                                }
                                // Copies in 8192-byte chunks. A copy error is passed to
                                // closeFinally as cause, so a failing close of the output stream
                                // is suppressed behind it.
                                try {
                                    kotlin.io.ByteStreamsKt.copyTo(stream, stream1, 8192);
                                } catch (Throwable error) {
                                    try {
                                        throw error;
                                    } catch (Throwable closeFailure) {
                                        try {
                                            kotlin.io.CloseableKt.closeFinally(stream1, error);
                                            throw closeFailure;
                                        } catch (Throwable e6) {
                                            copyError = e6;
                                            break copyOut;
                                        }
                                    }
                                }
                                try {
                                    kotlin.io.CloseableKt.closeFinally(stream1, null);
                                } catch (Throwable error) {
                                    copyError = error;
                                    break copyOut;
                                }
                                ParcelFileDescriptor descriptor1;
                                try {
                                    try {
                                        // The input stream is closed here only after the copy and
                                        // the output close succeed. On a copy or write failure it
                                        // is closed further down, with that error as cause.
                                        kotlin.io.CloseableKt.closeFinally(stream, null);
                                        file.length();
                                        descriptor1 = ParcelFileDescriptor.open(file, 268435456);
                                    } catch (Exception error) {
                                        failure = error;
                                        break streamCopy;
                                    }
                                } catch (Throwable error) {
                                    fatal = error;
                                    break inner;
                                }
                                Bitmap bitmap;
                                // Unlike the direct path, a render Exception here is caught. The
                                // descriptor is closed with the error as cause and the error joins
                                // the logged failure path, so the call returns null.
                                try {
                                    kotlin.jvm.internal.Intrinsics.checkNotNull(descriptor1);
                                    bitmap = ThumbnailGenerator2.renderPdfFirstPage(renderer, descriptor1);
                                } catch (Throwable error) {
                                    try {
                                        throw error;
                                    } catch (Throwable closeFailure) {
                                        try {
                                            try {
                                                kotlin.io.CloseableKt.closeFinally(descriptor1, error);
                                                throw closeFailure;
                                            } catch (Exception e6) {
                                                failure = e6;
                                                break streamCopy;
                                            }
                                        } catch (Throwable e6) {
                                            fatal = e6;
                                            break inner;
                                        }
                                    }
                                }
                                try {
                                    try {
                                        kotlin.io.CloseableKt.closeFinally(descriptor1, null);
                                    } catch (Exception error) {
                                        failure = error;
                                        break streamCopy;
                                    }
                                } catch (Throwable error) {
                                    fatal = error;
                                    break inner;
                                }
                                // On success the temp file is deleted only after both the output
                                // stream and the descriptor are closed.
                                file.delete();
                                return bitmap;
                            }
                            // Failures while opening, writing or closing the output stream land
                            // here. The input stream is closed with that error as cause; an
                            // Exception then becomes the logged failure and any other throwable
                            // becomes fatal.
                            try {
                                throw copyError;
                            } catch (Throwable error) {
                                try {
                                    try {
                                        kotlin.io.CloseableKt.closeFinally(stream, copyError);
                                        throw error;
                                    } catch (Exception e4) {
                                        failure = e4;
                                    }
                                } catch (Throwable e4) {
                                    fatal = e4;
                                    break inner;
                                }
                            }
                        }
                        try {} catch (Throwable error) {
                            fatal = error;
                            break inner;
                        }
                    }
                    // The log names the exception class and message, as in "FAILED for <uri> —
                    // IOException: <message>". The temp file is removed if it was created, and
                    // null is returned.
                    try {
                        String simpleName = failure.getClass().getSimpleName();
                        String message = failure.getMessage();
                        Log.e("ThumbnailGenerator",
                                "generatePdfThumbnail: FAILED for " + uri + " — " + simpleName + ": " + message, failure);
                    } catch (Throwable error) {
                        fatal = error;
                        break inner;
                    }
                    if (file != null) {
                        file.delete();
                    }
                    return result;
                }
                // result is reused as a flag: it is set to the temp file only on jumps to inner,
                // so the fatal handler deletes that file. A jump to outer leaves it null, and file
                // is still null at that point.
                result = file;
            }
            if (result != null) {
                file.delete();
            }
            throw fatal;
        } catch (Throwable throwable) {
            // Every throwable, checked or not, leaves through rethrow unchanged.
            throw rethrow(throwable);
        }
    }

    /**
     * Throws the given throwable without wrapping; the unchecked cast to T lets a checked
     * exception escape undeclared, and the RuntimeException return is never produced.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
