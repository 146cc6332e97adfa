/*
 * Reads the document at a Uri through the storage manager, returning its Result.
 */
package app.ui.tasks

import android.net.Uri

internal suspend fun DocumentViewModel.uriFetch(uri: Uri): Result<String> {
        return storageManager.readFile(uri)
}
