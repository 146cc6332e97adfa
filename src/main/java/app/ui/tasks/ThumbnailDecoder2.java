/*
 * Decodes a scaled-down preview bitmap of an image for a file-browser row by reading the source
 * twice. The first read gets only the image's dimensions, and the second gets the pixels at a
 * reduced sample size. openStream opens either a plain file path or a content URI through the
 * row's content resolver, and invokeSuspend drives both reads. Any exception is logged with the
 * file's name and produces a null result, as does a missing second stream.
 */
package app.ui.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.android.material.card.MaterialCardView;
import com.drasabex.app.data.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class ThumbnailDecoder2 extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FileInfo info;
    public final ThumbnailViewHolder2 holder;
    public final Uri uri;

    public ThumbnailDecoder2(Uri uri, FileInfo fileInfo,
                             ThumbnailViewHolder2 thumbnailViewHolder2,
                             Continuation continuation) {
        super(2, continuation);
        this.uri = uri;
        this.info = fileInfo;
        this.holder = thumbnailViewHolder2;
    }

    /**
     * Returns null only for a file URI that has no path. Every other scheme goes to the content
     * resolver, which throws FileNotFoundException when the content cannot be opened.
     */
    public static final InputStream openStream(String str, Uri uri,
                                               ThumbnailViewHolder2 thumbnailViewHolder2)
            throws FileNotFoundException {
        if (Intrinsics.areEqual(str, "file")) {
            String path = uri.getPath();
            if (path != null) {
                return new FileInputStream(new File(path));
            }
            return null;
        }
        return thumbnailViewHolder2.binding.root.getContext().getContentResolver()
                .openInputStream(uri);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ThumbnailDecoder2(this.uri, this.info, this.holder, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ThumbnailDecoder2) create((CoroutineScope) obj, (Continuation) obj2))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        try {
            Uri uri = this.uri;
            String scheme = uri.getScheme();
            // A URI with no scheme gets an empty string. That is not "file", so it is routed to
            // the content resolver.
            if (scheme == null) {
                scheme = "";
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. If the
            // stream is null or the data is not a decodable image, both stay zero or negative, the
            // scaling loop is skipped and the sample size remains 1.
            options.inJustDecodeBounds = true;
            InputStream boundsStream = openStream(scheme, uri, this.holder);
            if (boundsStream != null) {
                try {
                    BitmapFactory.decodeStream(boundsStream, null, options);
                } catch (Throwable t) {
                    // closeFinally closes the stream and, if closing also fails, attaches that
                    // failure to the original throwable before it is rethrown.
                    CloseableKt.closeFinally(boundsStream, t);
                    throw t;
                }
                CloseableKt.closeFinally(boundsStream, null);
            }
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            int sampleSize = 1;
            // Finds the largest power of two that keeps both halves at least 512 after division.
            // For 4000x3000 the halves are 2000 and 1500. Size 1 passes and becomes 2, then 1000
            // and 750 pass and it becomes 4, then 500 fails, so it stops at 4 and decodes about
            // 1000x750. For 600x100 the halves 300 and 50 fail at once, so it stays 1.
            if (outWidth > 512 || outHeight > 512) {
                int halfWidth = outWidth / 2;
                int halfHeight = outHeight / 2;
                while (halfWidth / sampleSize >= 512 && halfHeight / sampleSize >= 512) {
                    sampleSize *= 2;
                }
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = sampleSize;
            // A second stream is opened because the bounds pass already consumed and closed the
            // first one.
            InputStream stream = openStream(scheme, uri, this.holder);
            if (stream == null) {
                return null;
            }
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(stream, null, options2);
            } catch (Throwable t) {
                CloseableKt.closeFinally(stream, t);
                throw t;
            }
            CloseableKt.closeFinally(stream, null);
            return bitmap;
        } catch (Exception e) {
            // Only Exceptions reach this catch; Errors such as OutOfMemoryError from the decode
            // propagate.
            Log.e("FileBrowserAdapter", "Failed to decode image: " + this.info.getName(),
                    e);
            return null;
        }
    }
}
