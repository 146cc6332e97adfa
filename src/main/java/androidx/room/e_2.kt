package androidx.room

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import com.google.android.material.navigation.NavigationView
import com.drasabex.app.R
import com.drasabex.app.data.FileInfo
import com.drasabex.app.ui.DocumentViewerFragment
import com.drasabex.app.ui.FileBrowserFragment
import com.drasabex.app.ui.SelectableWebView
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import app.ui.tasks.DiagramDialog
import app.ui.tasks.ThumbnailViewHolder
import java.util.concurrent.Callable
import java.util.concurrent.Executor

/**
 * Runnable that performs one of several deferred tasks, chosen by [kind],
 * on the three values it was created with.
 */
public class e_2(
    @JvmField public val first: Any?,
    @JvmField public val second: Any?,
    @JvmField public val third: Any?,
    @JvmField public val kind: Int
) : Runnable {

    /**
     * Argument order differs from the primary constructor: the dialog is stored in first and the
     * string in second, and the kind is always 10.
     */
    constructor(base64: String, dialog: DiagramDialog, webView: WebView) : this(dialog, base64, webView, 10)

    /**
     * Each kind casts first, second and third to fixed types, so a mismatched triple fails here
     * with ClassCastException rather than at construction.
     */
    override fun run() {
        when (kind) {
            4 -> {
                val callable = this.first as Callable<*>
                val executor = this.second as Executor
                val source = this.third as TaskCompletionSource<Any?>
                // A failure from call() or from attaching the listener is recorded on source.task
                // instead of being thrown on the executor thread.
                try {
                    (callable.call() as Task<*>).addOnCompleteListener(executor) { t -> if (t.isSuccessful) source.setResult(t.result) else if (t.exception != null) source.setException(t.exception!!) }
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            10 -> {
                val base64 = this.second as String
                val dialog = this.first as DiagramDialog
                val webView: View = this.third as WebView
                try {
                    // Strips everything up to and including "base64,", as in a data URL; without
                    // that marker the whole string is decoded. Malformed input throws and lands in
                    // the catch below.
                    val bytes = Base64.decode(base64.substringAfter("base64,", base64), Base64.DEFAULT)
                    // Returns null for bytes that are not a decodable image.
                    val bitmap: Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    if (bitmap != null) {
                        DiagramDialog.saveImage(dialog, bitmap, dialog.exporting)
                        // The bitmap is recycled as soon as saveImage returns, so it must not be
                        // kept beyond that call.
                        bitmap.recycle()
                    } else {
                        Toast.makeText(webView.context, "Failed to decode image", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Log.e("DiagramFullscreenDialog", "deliverImageData error", e)
                    Toast.makeText(webView.context, "Error saving image", Toast.LENGTH_SHORT).show()
                }
            }
            12 -> {
                val holder = this.first as ThumbnailViewHolder
                val view = this.second as View
                val fileInfo = this.third as FileInfo
                holder.onItemClick.invoke(view, fileInfo)
            }
        }
    }
}
