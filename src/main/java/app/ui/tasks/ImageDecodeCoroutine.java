/*
 * Decodes a thumbnail bitmap from a URI in two passes. The first pass reads only the image bounds.
 * The second decodes with a power-of-two sample size that keeps both sides at about 512 px or more
 * instead of full resolution. openStream opens a fresh stream for each pass, reading file URIs
 * directly and all other URIs through the view holder's content resolver. Any exception is logged
 * with the item's name and yields null, as does a second stream that cannot be opened.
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

public final class ImageDecodeCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final Uri $uri;
    public final FileInfo $item;
    public final ThumbnailViewHolder viewHolder;

    public ImageDecodeCoroutine(Uri uri, FileInfo fileInfo, ThumbnailViewHolder thumbnailViewHolder, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$uri = uri;
        this.$item = fileInfo;
        this.viewHolder = thumbnailViewHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Bitmap bitmapDecodeStream;
        Object coroutineSingletons = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(obj);
        final ThumbnailViewHolder thumbnailViewHolder = this.viewHolder;
        Uri uri = this.$uri;
        try {
            String scheme = uri.getScheme();
            // A null scheme becomes the empty string, which sends it to the content resolver
            // branch in openStream.
            if (scheme == null) {
                scheme = "";
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            int i = 1;
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels. If the
            // first open returns null, those sizes are never filled in, and the sample size stays
            // 1.
            options.inJustDecodeBounds = true;
            InputStream closeableOpenStream = ImageDecodeCoroutine.openStream(scheme, uri, thumbnailViewHolder);
            if (closeableOpenStream != null) {
                try {
                    BitmapFactory.decodeStream(closeableOpenStream, null, options);
                } catch (Throwable th) {
                    kotlin.io.CloseableKt.closeFinally(closeableOpenStream, th);
                    throw th;
                }
                kotlin.io.CloseableKt.closeFinally(closeableOpenStream, null);
            }
            int i2 = options.outWidth;
            int i3 = options.outHeight;
            // Double the sample size while the halved bounds still reach 512px
            if (i2 > 512 || i3 > 512) {
                int i4 = i2 / 2;
                int i5 = i3 / 2;
                // For example, a 4000x3000 image halves to 2000x1500. The loop raises i from 1 to
                // 2 to 4 and stops there because 2000/4 is 500, so the bitmap decodes at about
                // 1000x750. Both halved sides must stay at 512 or more, so a 4000x600 image keeps
                // i at 1.
                while (i4 / i >= 512 && i5 / i >= 512) {
                    i *= 2;
                }
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = i;
            // A second stream is opened because the first was consumed and closed by the bounds
            // pass.
            InputStream closeableOpenStream2 = ImageDecodeCoroutine.openStream(scheme, uri, thumbnailViewHolder);
            if (closeableOpenStream2 == null) {
                return null;
            }
            try {
                bitmapDecodeStream = BitmapFactory.decodeStream(closeableOpenStream2, null, options2);
            } catch (Throwable th) {
                kotlin.io.CloseableKt.closeFinally(closeableOpenStream2, th);
                throw th;
            }
            kotlin.io.CloseableKt.closeFinally(closeableOpenStream2, null);
            return bitmapDecodeStream;
        } catch (Exception e) {
            Log.e("FileBrowserAdapter", "Failed to decode image: " + this.$item.getName(), e);
            return null;
        }
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        FileInfo fileInfo = this.$item;
        ThumbnailViewHolder thumbnailViewHolder = this.viewHolder;
        return new ImageDecodeCoroutine(this.$uri, fileInfo, thumbnailViewHolder, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ImageDecodeCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    /**
     * Only the exact scheme "file" is read from the path directly, and a file URI without a path
     * returns null.
     */
    public static final InputStream openStream(String str, Uri uri, ThumbnailViewHolder thumbnailViewHolder) throws FileNotFoundException {
        if (kotlin.jvm.internal.Intrinsics.areEqual(str, "file")) {
            String path = uri.getPath();
            if (path != null) {
                return new FileInputStream(new File(path));
            }
            return null;
        }
        return thumbnailViewHolder.binding.root.getContext().getContentResolver().openInputStream(uri);
    }
}
