/*
 * Draws one frame of an animated transition that morphs a full-size page into, or out of, a source
 * rectangle. Each draw renders the page into a reusable offscreen bitmap, clipped to a rounded
 * rectangle, using either the live content view or a snapshot bitmap. It then warps that bitmap
 * through an 81-row by 41-column vertex mesh whose rows shrink toward the rectangle at different
 * speeds. The progress field drives everything; reversed flips its direction, and the dimmed
 * backdrop and the final fade follow the same fraction.
 */
package app.ui.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.drasabex.app.R;
import kotlin.jvm.internal.Intrinsics;

public final class PageCurlView extends View {
    /**
     * Offscreen frame, created on the first draw at width by height and reused for every later
     * frame.
     */
    public Bitmap cachedBitmap;
    public final int color;
    public final int height;
    public final View contentView;
    public final Bitmap overlayBitmap;
    public final Paint paint;
    /**
     * Read on each draw; this class never writes it.
     */
    public float progress;
    public final boolean reversed;
    public final Bitmap snapshotBitmap;
    public final Rect srcRect;
    public final int width;

    public PageCurlView(Context context, Bitmap bitmap, View view, Rect rect, int width, int height, boolean reversed, int color) {
        super(context);
        Intrinsics.checkNotNullParameter(rect, "srcRect");
        this.snapshotBitmap = bitmap;
        this.overlayBitmap = null;
        this.contentView = view;
        this.srcRect = rect;
        this.width = width;
        this.height = height;
        this.reversed = reversed;
        this.color = color;
        // Flags 3 are ANTI_ALIAS and FILTER_BITMAP, which smooth the stretched mesh.
        this.paint = new Paint(3);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        int widthPx = this.width;
        float viewWidth = widthPx;
        int heightPx = this.height;
        float viewHeight = heightPx;
        Bitmap bitmap = this.overlayBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, (Paint) null);
        }
        float fraction = this.progress;
        if (this.reversed) {
            fraction = 1 - fraction;
        }
        float remaining = 1 - fraction;
        // Backdrop alpha falls from 100 to 0 as the fraction rises; for example, fraction 0.25
        // gives alpha 75.
        canvas.drawColor(Color.argb((int) (100 * remaining), 0, 0, 0));
        float alpha = 1.0f;
        // Fades only in the last fifth: fraction 0.9 gives 1 - 0.1/0.2 = 0.5, which is paint alpha
        // 127.
        if (fraction > 0.8f) {
            float fade = 1.0f - (fraction - 0.8f) / 0.2f;
            alpha = fade < 0.0f ? 0.0f : fade > 1.0f ? 1.0f : fade;
        }
        Paint paint = this.paint;
        paint.setAlpha((int) (alpha * 255));
        if (this.cachedBitmap == null) {
            this.cachedBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        }
        Bitmap frameBitmap = this.cachedBitmap;
        Intrinsics.checkNotNull(frameBitmap);
        Canvas frameCanvas = new Canvas(frameBitmap);
        // The bitmap is reused between frames, so it must be cleared, or the previous frame shows
        // outside the new rounded clip.
        frameCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        float density = getContext().getResources().getDisplayMetrics().density;
        // Corner radius blends from 32dp at fraction 0 to 16dp at fraction 1; at fraction 0.5 it
        // is 24dp.
        float cornerRadius = 16.0f * density * fraction + density * 32.0f * remaining;
        Path path = new Path();
        path.addRoundRect(new RectF(0.0f, 0.0f, viewWidth, viewHeight), cornerRadius, cornerRadius, Path.Direction.CW);
        frameCanvas.clipPath(path);
        frameCanvas.drawColor(this.color);
        View view = this.contentView;
        if (view != null) {
            View loadingView = view.findViewById(R.id.loadingStateView);
            // A visible loading view is hidden only while the content is drawn into the frame,
            // then restored, so it stays out of the captured image.
            boolean hideLoading = loadingView != null && loadingView.getVisibility() == 0;
            if (!hideLoading || loadingView == null) {
                hideLoading = false;
            } else {
                loadingView.setVisibility(4);
            }
            view.draw(frameCanvas);
            if (hideLoading && loadingView != null) {
                loadingView.setVisibility(0);
            }
        } else {
            Bitmap snapshot = this.snapshotBitmap;
            if (snapshot != null) {
                frameCanvas.drawBitmap(snapshot, 0.0f, 0.0f, null);
            }
        }
        // 41 x 81 mesh vertices morphing the page between the full view and the source rectangle
        float[] mesh = new float[41 * 81 * 2];
        Rect rect = this.srcRect;
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float rectHeight = rect.bottom - top;
        // Height and width are floored at 1, so a degenerate rectangle still gives a nonzero
        // target.
        if (rectHeight < 1.0f) {
            rectHeight = 1.0f;
        }
        float rectWidth = right - left;
        if (rectWidth < 1.0f) {
            rectWidth = 1.0f;
        }
        // Picks which edge moves faster. Since x^0.8 exceeds x^1.2 for 0<x<1, a rectangle in the
        // upper half makes the top row lead and the bottom lag, and the reverse holds in the lower
        // half. At fraction 0.5, powFast is about 0.574 and powSlow about 0.435.
        boolean inUpperHalf = centerY < viewHeight / 2.0f;
        float powSlow = (float) Math.pow(fraction, 1.2d);
        float powFast = (float) Math.pow(fraction, 0.8d);
        float rowStart = inUpperHalf ? powFast : powSlow;
        float rowEnd = inUpperHalf ? powSlow : powFast;
        for (int row = 0; row <= 80; row++) {
            float rowFraction = row / 80.0f;
            float rowProgress = (rowEnd - rowStart) * rowFraction + rowStart;
            float fullY = rowFraction * viewHeight;
            // Each row slides from its full-view position toward its matching position inside the
            // rectangle: rowProgress 0 keeps fullY, and 1 gives top + rowFraction * rectHeight.
            float y = fullY + (rowFraction * rectHeight + top - fullY) * rowProgress;
            // The 2.5 power makes width and horizontal center lag the vertical motion; rowProgress
            // 0.5 moves them only about 18% of the way.
            float widthProgress = (float) Math.pow(rowProgress, 2.5d);
            float rowWidth = (rectWidth - viewWidth) * widthProgress + viewWidth;
            float halfViewWidth = viewWidth / 2.0f;
            float rowCenterX = (centerX - halfViewWidth) * widthProgress + halfViewWidth;
            float halfRowWidth = rowWidth / 2.0f;
            float rowLeft = rowCenterX - halfRowWidth;
            float rowRight = rowCenterX + halfRowWidth;
            for (int column = 0; column <= 40; column++) {
                float x = (rowRight - rowLeft) * (column / 40.0f) + rowLeft;
                // Vertices are stored row by row, 41 per row, as x,y pairs.
                int offset = ((row * 41) + column) * 2;
                mesh[offset] = x;
                mesh[offset + 1] = y;
            }
        }
        Bitmap meshBitmap = this.cachedBitmap;
        Intrinsics.checkNotNull(meshBitmap);
        // drawBitmapMesh takes cell counts (40 by 80), one fewer than the vertex counts; the paint
        // carries the fade alpha.
        canvas.drawBitmapMesh(meshBitmap, 40, 80, mesh, 0, null, 0, paint);
    }
}
