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
        return fragment.contentSource.openStream(cloudUri)
    }

    /** Blocks the calling (WebView) thread for the local copy; null on failure. */
    fun load(): Uri? = kotlinx.coroutines.runBlocking { execute().getOrNull() }
}
