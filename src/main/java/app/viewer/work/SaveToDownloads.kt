/*
 * Copies the content behind a URI into Downloads under DrasaBex/Images, then reports the outcome
 * on the main thread.
 */
package app.viewer.work

import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import com.drasabex.app.ui.viewer.MediaViewerFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveToDownloads(fragment: MediaViewerFragment, uri: Uri, fileName: String, ) {
	try {
		// The whole source is read into memory. A null stream returns silently without showing any
		// message.
		val bytes = fragment.requireContext().contentResolver.openInputStream(uri)?.let { input -> input.readBytes().also { input.close() } }
		if (bytes == null) return

		val contentValues = ContentValues().apply {
			put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
			// The MIME type depends only on the extension: ".pdf" in any case gives
			// application/pdf, and everything else gets image/png.
			put(MediaStore.MediaColumns.MIME_TYPE, if (fileName.endsWith(".pdf", ignoreCase = true)) "application/pdf" else "image/png")
			put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/DrasaBex/Images")
		}

		// A null insert result skips writing and shows no message.
		fragment.requireContext().contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
			?.let { newUri ->
				fragment.requireContext().contentResolver.openOutputStream(newUri)?.use { os ->
					os.write(bytes)
				}

				withContext(Dispatchers.Main, ShowSavedMessageContinuation(fragment, null) as suspend CoroutineScope.() -> Unit)
			}
	} catch (e: Exception) {
		// Any exception, including requireContext on a detached fragment, ends up here.
		withContext(Dispatchers.Main, ShowSaveFailedContinuation(fragment, e, null) as suspend CoroutineScope.() -> Unit)
	}
}
