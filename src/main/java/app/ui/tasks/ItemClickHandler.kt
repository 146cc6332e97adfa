/*
 * Adapts list-row taps to a single callback: kind 0 passes the tapped view and file to the browser
 * fragment, while kind 1 opens a saved export either in the app's media viewer or through a system
 * chooser. Both arguments arrive as Any? and are cast per kind, so callers must pass them in the
 * order that branch expects.
 */
package app.ui.tasks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.drasabex.app.data.FileInfo
import com.drasabex.app.data.SavedExportItem
import com.drasabex.app.ui.FileBrowserFragment
import com.drasabex.app.ui.SavedExportsFragment
import helpers.CoroutineLauncher

/**
 * Two-argument callback whose behaviour is chosen by [kind]: 0 a file browser row tapped, 1 a
 * saved export tapped (its other kind was kotlinx.coroutines' own flow-context check).
 */
class ItemClickHandler(
    private val kind: Int,
    private val fragment: Any
) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        // Any kind besides 0 and 1 does nothing and still returns Unit.
        when (kind) {
            0 -> {
                val v = first as View
                val file = second as FileInfo
                (fragment as FileBrowserFragment).onFileClicked(v, file)
            }
            // The item comes first and the view second here, the reverse of kind 0.
            1 -> {
                val item = first as SavedExportItem
                val view = second as View
                val fragment = fragment as SavedExportsFragment
                try {
                    // 1. Check if it is a supported media type
                    val imageExtensions = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "pdf")
                    // The whole lowercased name is the fallback when there is no dot, so
                    // "Chart.PNG" gives "png" and is supported, while "notes" stays "notes" and is
                    // not.
                    val extension = item.name.lowercase().substringAfterLast('.', item.name.lowercase())
                    val isSupported = imageExtensions.contains(extension)
                    
                    // 2. Check preference
                    val prefs = fragment.requireContext().getSharedPreferences(
                        "drasabex_preferences", Context.MODE_PRIVATE
                    )
                    // With no stored value, opening in the app is on.
                    val openInApp = prefs.getBoolean("open_media_in_app", true)

                    if (isSupported && openInApp) {
                        val bundle = Bundle().apply {
                            putString("file_uri", item.uri.toString())
                            putString("file_name", item.name)
                            putBoolean("is_export", true)
                        }
                        CoroutineLauncher.runWithContainer(view, fragment.requireActivity().findViewById<ViewGroup>(android.R.id.content), MediaViewerNavigation(fragment, bundle))
                    } else {
                        // Unsupported types, or the preference turned off, go to an external app,
                        // and the read grant lets that app open the export's URI.
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(item.uri, item.mimeType)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        fragment.startActivity(Intent.createChooser(intent, "Open with"))
                    }
                } catch (e: Exception) {
                    fragment.showSnackbar("No app found to open this file")
                }
            }
        }
        return Unit
    }
}
