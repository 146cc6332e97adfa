/*
 * Shares a starred file from any supported storage. It picks the storage manager by type name,
 * gets a local copy, copies that into the app's media_cache folder and offers it through a
 * FileProvider content Uri. Each failure shows a message, except a copy whose Uri has no path,
 * which returns silently.
 */
package app.ui.tasks

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.drasabex.app.data.StarredFileEntry
import com.drasabex.app.ui.StarredFilesFragment
import java.io.File

/**
 * Fetches a starred file through the storage manager of its source, copies
 * it into the share cache and opens the share chooser. Failures are reported
 * through the fragment.
 */
internal suspend fun shareStarredFileCoroutine(
    storageType: String,
    fragment: StarredFilesFragment,
    entry: StarredFileEntry,
) {
    try {
        // Any unrecognised type name falls back to local storage.
        val storage = when (storageType) {
            "github" -> fragment.githubStorageManager
            "gitlab" -> fragment.gitlabStorageManager
            "dropbox" -> fragment.dropboxStorageManager
            "onedrive" -> fragment.onedriveStorageManager
            else -> fragment.localStorageManager
        }

        // Download file to cache
        val uri: Uri? = storage.openStream(entry.uri).getOrNull()
        // A null result covers both a failed Result and a missing copy.
        if (uri == null) {
            fragment.showMessage("Failed to prepare file for sharing")
            return
        }

        val file = File(uri.path ?: return)
        if (!file.exists()) {
            fragment.showMessage("Failed to download file")
            return
        }

        // Copy to share directory
        val shareDir = File(fragment.requireContext().cacheDir, "media_cache")
        // The mkdirs result is ignored; an existing folder is fine.
        shareDir.mkdirs()
        val shareFile = File(shareDir, entry.name)
        // The canonical prefix check rejects names that resolve outside media_cache. For example,
        // "../prefs.xml" resolves to cacheDir/prefs.xml, which lacks the prefix.
        if (!shareFile.canonicalPath.startsWith(shareDir.canonicalPath + File.separator)) {
            fragment.showMessage("Failed to prepare file for sharing")
            return
        }
        // A share of another file with the same name replaces the earlier copy.
        file.copyTo(shareFile, overwrite = true)

        // Get content URI for sharing
        val contentUri = FileProvider.getUriForFile(fragment.requireContext(),
            "${fragment.requireContext().packageName}.fileprovider", shareFile)

        // The MIME type comes from the file name, not the content.
        val mimeType = StarredFilesFragment.getMimeType(entry.name)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_SUBJECT, entry.name)
            putExtra(Intent.EXTRA_STREAM, contentUri)
            // The grant lets the receiving app read the FileProvider Uri.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        fragment.startActivity(Intent.createChooser(shareIntent, "Share File"))

    } catch (e: Exception) {
        // getUriForFile throws for paths the provider does not cover, which lands here; a null
        // message prints as "null".
        fragment.showMessage("Failed to share file: ${e.message}")
    }
}
