/*
 * Handles one row action on a saved export. The kind fixed at construction decides whether a press
 * shares the file through the system chooser or opens a confirmation dialog whose Delete button
 * hands the item to a separate listener.
 */
package app.ui.tasks

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import com.drasabex.app.data.SavedExportItem
import com.drasabex.app.ui.SavedExportsFragment

/** Row actions for a saved export: kind 0 shares the file, any other kind
 * asks before deleting it. */
class SavedExportActionLambda(
    private val fragment: SavedExportsFragment,
    private val kind: Int,
) : (SavedExportItem) -> Unit {
    override operator fun invoke(item: SavedExportItem) {
        when (kind) {
            0 -> { // Share
                try {
                    // The stream extra carries the stored Uri and its MIME type, so the receiving
                    // app decides how to open it.
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = item.mimeType
                        putExtra(Intent.EXTRA_STREAM, item.uri)
                        // Without this flag the chosen app could not read the content Uri.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    // The chooser is shown even if the user has set a default app for this type.
                    fragment.startActivity(
                        Intent.createChooser(shareIntent, "Share via"),
                    )
                } catch (e: Exception) {
                    // Once the fragment's view is gone there is nowhere to show a snackbar, so the
                    // failure is dropped.
                    if (fragment.view != null) {
                        fragment.showSnackbar("Failed to share file")
                    }
                }
            }
            else -> { // Delete with confirmation
                // requireContext throws if the fragment is detached. Nothing is removed here; a
                // null Cancel listener just closes the dialog.
                MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle("Delete Export")
                    .setMessage("Delete \"${item.name}\"? This cannot be undone.")
                    .setPositiveButton("Delete", DialogActionListener(6, fragment, item))
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        }
    }
}
