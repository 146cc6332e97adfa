/*
 * Opens a starred file from its list row. Images and PDFs are first copied locally through the
 * provider's storage manager. They are then shown in the in-app media viewer or handed to an
 * external app, as the open-in-app preference decides. Other files go to the in-app document
 * viewer with their original URI.
 */
package app.ui.tasks

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import app.cloud.ReadOpenInAppSetting
import com.drasabex.app.data.StarredFileEntry
import com.drasabex.app.ui.StarredFilesFragment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OpenStarredFileCoroutine(
    private val entry: StarredFileEntry,
    private val fragment: StarredFilesFragment,
    private val anchorView: View,
) {
    suspend fun execute() {
        // The whole lowercased name is the fallback when there is no dot, so "Report.PDF" gives
        // "pdf", while "README" gives "readme" and takes the document path.
        val ext = entry.name.lowercase().substringAfterLast('.', entry.name.lowercase())
        val isImageOrPdf = ext in setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "pdf")

        // The preference is read on the IO dispatcher and cast to Boolean; it matters only for
        // images and PDFs.
        val openInApp = withContext(Dispatchers.IO) { ReadOpenInAppSetting(fragment.preferencesManager, null).invokeSuspend(Unit) as Boolean }

        val extras = Bundle()
        extras.putString("file_uri", entry.uri.toString())
        extras.putString("file_name", entry.name)

        if (isImageOrPdf) {
            // Get a local copy through the provider's storage manager
            val source =
                when (entry.provider) {
                    "GITLAB" -> fragment.gitlabStorageManager
                    "GITHUB" -> fragment.githubStorageManager
                    "ONEDRIVE" -> fragment.onedriveStorageManager
                    "DROPBOX" -> fragment.dropboxStorageManager
                    else -> fragment.localStorageManager
                }
            // A failed copy shows a message and returns from execute itself, since getOrElse is
            // inline.
            val localUri =
                source.openStream(entry.uri).getOrElse {
                    fragment.showMessage("Failed to load file for viewing")
                    return
                }

            if (openInApp) {
                val previewExtras = Bundle()
                // The preview gets the local copy's URI rather than the starred entry's.
                previewExtras.putString("file_uri", localUri.toString())
                previewExtras.putString("file_name", entry.name)
                val contentView =
                    fragment
                        .requireActivity()
                        .findViewById<ViewGroup>(android.R.id.content)
                app.util.CoroutineLauncher.postWithTransition(
                    anchorView,
                    contentView,
                    OpenMediaViewerAction(fragment, previewExtras),
                )
            } else {
                val mimeType =
                    if (entry.name.lowercase().endsWith(".pdf")) "application/pdf" else "image/*"
                // The authority must match the app's declared FileProvider, and a local copy
                // without a file path makes the assertion throw.
                val fileUri =
                    FileProvider.getUriForFile(
                        fragment.requireContext(),
                        fragment.requireContext().packageName + ".fileprovider",
                        File(localUri.path!!),
                    )
                val intent =
                    Intent(android.content.Intent.ACTION_VIEW).apply {
                        setDataAndType(fileUri, mimeType)
                        // Grants the receiving app read access to this content URI.
                        addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                try {
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    fragment.showMessage("No app found to open this file")
                }
            }
        } else {
            val contentView =
                fragment
                    .requireActivity()
                    .findViewById<ViewGroup>(android.R.id.content)
            app.util.CoroutineLauncher.postWithTransition(
                anchorView,
                contentView,
                OpenDocumentAction(fragment, extras),
            )
        }
    }
}
