/*
 * Fills the document info panel's size, modified-time and path fields from the view model's file
 * info. When no info is available, it shows dashes and the fragment's file_uri argument instead.
 */
package app.ui.tasks

import android.view.View
import android.widget.TextView
import com.drasabex.app.R
import com.drasabex.app.data.FileInfo
import com.drasabex.app.ui.DocumentViewerFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal suspend fun loadDocumentInfo(fragment: DocumentViewerFragment, view: View) {
    val info: FileInfo? = fragment.viewModel.loadFileInfo()
    if (info != null) {
        val size = info.size
        // Sizes use 1024-based units. For example, 1536 bytes is under 1048576, so it shows as 1.5
        // KB.
        view.findViewById<TextView>(R.id.infoFileSize).text = when {
            size < 1024L -> "$size B"
            size < 1048576L -> "%.1f KB".format(size / 1024.0)
            size < 1073741824L -> "%.1f MB".format(size / 1048576.0)
            else -> "%.1f GB".format(size / 1073741824.0)
        }
        // A zero or negative timestamp is treated as unknown and shown as a dash.
        view.findViewById<TextView>(R.id.infoLastModified).text =
            if (info.lastModified > 0)
                SimpleDateFormat("d MMM yyyy, h:mm a", Locale.getDefault())
                    .format(Date(info.lastModified))
            else "—"
        // A blank path falls back to the URI's string form.
        val pathDisplay = info.path.ifBlank { info.uri.toString() }
        view.findViewById<TextView>(R.id.infoFilePath).text = pathDisplay
    } else {
        view.findViewById<TextView>(R.id.infoFileSize).text = "—"
        view.findViewById<TextView>(R.id.infoLastModified).text = "—"
        view.findViewById<TextView>(R.id.infoFilePath).text =
            fragment.arguments?.getString("file_uri") ?: "—"
    }
}
