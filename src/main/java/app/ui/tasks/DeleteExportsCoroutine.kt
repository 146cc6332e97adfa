/*
 * Shows the loading view, deletes saved exports on the IO dispatcher, then reports the count and
 * reloads the list. If any exception is thrown, an error message is shown instead and the list is
 * reloaded the same way.
 */
package app.ui.tasks

import android.view.View
import com.drasabex.app.ui.SavedExportsFragment
import kotlin.jvm.internal.Ref.IntRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteExportsCoroutine(
    private val fragment: SavedExportsFragment,
) {
    suspend operator fun invoke() {
        try {
            // An IntRef lets deleteSavedExports, running inside withContext, hand back how many
            // files it removed.
            val deletedCount = IntRef()
            fragment.loadingContainer.visibility = View.VISIBLE
            fragment.emptyContainer.visibility = View.GONE
            fragment.swipeRefreshLayout.visibility = View.GONE
            withContext(Dispatchers.IO) { deleteSavedExports(fragment, deletedCount) }
            val count = deletedCount.element
            // Snackbars appear only while the fragment still has a view.
            if (fragment.view != null) {
                fragment.showSnackbar("Deleted $count files")
            }
            fragment.loadExports()
        } catch (e: Exception) {
            if (fragment.view != null) {
                fragment.showSnackbar("Error deleting files: ${e.message}")
            }
            fragment.loadExports()
        }
    }
}
