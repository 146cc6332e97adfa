/*
 * Deletes each saved export through the content resolver and counts into the caller's IntRef only
 * deletions that removed at least one row.
 */
package app.ui.tasks

import com.drasabex.app.ui.SavedExportsFragment
import kotlin.jvm.internal.Ref

internal suspend fun deleteSavedExports(fragment: SavedExportsFragment, deletedCount: Ref.IntRef) {
    for (export in fragment.allExports) {
        val deleted = fragment.requireContext().contentResolver.delete(export.uri, null, null)
        if (deleted > 0) deletedCount.element += 1
    }
}
