/*
 * Renders one page on the IO dispatcher, then caches the bitmap by page index and shows it. A null
 * render changes nothing, and the caller's dispatcher must allow view updates.
 */
package app.viewer.work

import android.graphics.Bitmap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadBitmap(holder: PdfPageViewHolder, pageIndex: Int, cache: PdfPageAdapter) {
	val bitmap: Bitmap? = withContext(Dispatchers.IO, RenderPageContinuation(pageIndex, holder, holder.adapter, null) as suspend CoroutineScope.() -> Bitmap?)
	if (bitmap != null) {
		cache.bitmapCache.put(pageIndex, bitmap)
		holder.pageImage.setImageBitmap(bitmap)
	}
}
