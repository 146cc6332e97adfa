package app.ui.tasks

import android.net.Uri
import com.drasabex.app.ui.DocumentViewerFragment

internal class LoadCloudImageCall(
    private val fragment: DocumentViewerFragment,
    private val cloudUri: Uri,
) {
    /**
     * The storage manager's Result is returned unchanged; callers handle failure.
     */
    suspend fun execute(): Result<Uri> {
        return fragment.storageManagerDep.openStream(cloudUri)
    }
}
