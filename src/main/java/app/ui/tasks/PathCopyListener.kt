/*
 * Long-click listener that copies the breadcrumb path up to and including one segment to the
 * clipboard, then confirms with a toast and haptic feedback.
 */
package app.ui.tasks

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Toast
import com.drasabex.app.ui.BreadcrumbView

internal class PathCopyListener(
    private val breadcrumb: BreadcrumbView,
    private val segmentIndex: Int,
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // For path [a, b, c] and segmentIndex 1 this gives "a/b"; an index past the end yields the
        // whole path.
        val path = breadcrumb.path.take(segmentIndex + 1)
            .joinToString(separator = "/")
        val clipboard = breadcrumb.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("File path", path))
        Toast.makeText(breadcrumb.context, "Path copied: $path", Toast.LENGTH_SHORT).show()
        breadcrumb.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        return true
    }
}
