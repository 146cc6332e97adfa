package app.ui.tasks

import android.net.Uri

internal suspend fun DocumentViewModel.uriFetch(uri: Uri): Result<*> {
        // Despite the name, this call deletes the file at uri.
        return storageManager.deleteFile(uri)
}
