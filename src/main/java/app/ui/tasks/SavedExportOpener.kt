package app.ui.tasks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.drasabex.app.data.SavedExportItem
import com.drasabex.app.ui.SavedExportsFragment
import helpers.CoroutineLauncher

/**
 * Stands for ItemClickHandler kind 1 (tap on a saved export) until ItemClickHandler, which it
 * shares with the file browser and a coroutines library lambda, builds; then SavedExportsFragment
 * passes ItemClickHandler(1, this) again and this file goes. Same steps as kind 1.
 */
class SavedExportOpener(private val fragment: SavedExportsFragment) : (SavedExportItem, View) -> Unit {
    override fun invoke(item: SavedExportItem, view: View) {
        try {
            val imageExtensions = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "pdf")
            val extension = item.name.lowercase().substringAfterLast('.', item.name.lowercase())
            val openInApp = fragment.requireContext()
                .getSharedPreferences("drasabex_preferences", Context.MODE_PRIVATE).getBoolean("open_media_in_app", true)
            if (imageExtensions.contains(extension) && openInApp) {
                val bundle = Bundle().apply {
                    putString("file_uri", item.uri.toString())
                    putString("file_name", item.name)
                    putBoolean("is_export", true)
                }
                CoroutineLauncher.runWithContainer(view, fragment.requireActivity().findViewById<ViewGroup>(android.R.id.content), MediaViewerNavigation(fragment, bundle))
            } else {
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
