/*
 * Routes the result of a share or export step to the matching Android share sheet, choosing the
 * behaviour by kind. Kinds 0 and 4 receive text, kinds 1, 3 and 5 receive a Uri, kind 2 receives a
 * Theme to export as HTML, and any other kind receives a Boolean that opens the theme chooser.
 * Every share uses an ACTION_SEND chooser with the document title as subject, so state must be a
 * DocumentReady when a share runs.
 */
package app.ui.tasks

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import com.drasabex.app.data.Theme
import com.drasabex.app.ui.DocumentViewerFragment
import java.io.File
import kotlinx.coroutines.launch

internal class ShareCallback(
    private val kind: Int,
    private val fragment: DocumentViewerFragment,
    private val state: UiState,
) : (Any?) -> Unit {
    /**
     * arg is cast to the type its kind expects, so a mismatched type throws ClassCastException;
     * kind 2 and the default branch also throw on null.
     */
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> shareText(arg as String?)
            1 -> shareFile(arg as Uri?)
            2 -> {
                val theme = arg as Theme
                fragment.showSnackbar(-1, "Preparing HTML…")
                val vm = fragment.viewModel
                // The export reports back through a new ShareCallback of kind 1: a Uri it is given
                // is shared as text/html, and null shows the HTML failure snackbar.
                val shareCb = ShareCallback(kind = 1, fragment, state)
                // Launched in viewModelScope, so the export is tied to the view model's lifetime
                // rather than the fragment's.
                vm.viewModelScope.launch { exportHtmlCoroutine(vm, theme, shareCb) }
            }
            3 -> shareFile(arg as Uri?)
            4 -> shareText(arg as String?)
            5 -> shareFile(arg as Uri?)
            else -> {
                val wrapText = arg as Boolean
                // The Boolean is passed on unchanged as wrapText to the CaptureThemeCallback that
                // showThemeChooser receives.
                val themeCb = CaptureThemeCallback(fragment, wrapText, state)
                fragment.showThemeChooser(themeCb)
            }
        }
    }

    /**
     * Grants the receiving app read permission on the Uri. The MIME type and chooser title depend
     * on kind: 1 is HTML, 3 is plain text and any other kind is a PNG image.
     */
    private fun shareFile(uri: Uri?) {
        when (kind) {
            1 -> {
                if (uri != null) {
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/html"
                        putExtra(Intent.EXTRA_SUBJECT, (state as DocumentReady).title)
                        putExtra(Intent.EXTRA_STREAM, uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    fragment.startActivity(Intent.createChooser(shareIntent, "Share HTML via"))
                } else {
                    fragment.showSnackbar(-1, "Failed to prepare HTML")
                }
            }
            3 -> {
                if (uri != null) {
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, (state as DocumentReady).title)
                        putExtra(Intent.EXTRA_STREAM, uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    fragment.startActivity(Intent.createChooser(shareIntent, "Share Text via"))
                } else {
                    fragment.showSnackbar(-1, "Failed to prepare text file")
                }
            }
            else -> {
                // Runs before the null check, so the document is reloaded even when the capture
                // failed.
                fragment.viewModel.reloadDocument()
                if (uri != null) {
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "image/png"
                        putExtra(Intent.EXTRA_SUBJECT, (state as DocumentReady).title)
                        putExtra(Intent.EXTRA_STREAM, uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    fragment.startActivity(Intent.createChooser(shareIntent, "Share Image via"))
                } else {
                    fragment.showSnackbar(-1, "Failed to capture image")
                }
            }
        }
    }

    /**
     * Kind 0 writes the Markdown to a cached file and shares it as a stream; any other kind sends
     * the text inline.
     */
    private fun shareText(text: String?) {
        when (kind) {
            0 -> {
                val markdown = text
                if (markdown != null) {
                    val title = (state as DocumentReady).title
                    try {
                        // Adds .md unless the title already ends with it in any letter case:
                        // "notes" becomes "notes.md", while "README.MD" stays as is.
                        val filename = if (title.endsWith(".md", ignoreCase = true)) title else "$title.md"
                        val cacheDir = File(fragment.requireContext().cacheDir, "media_cache")
                        cacheDir.mkdirs()
                        val tempFile = File(cacheDir, filename)
                        // A later share of a document with the same title overwrites this file in
                        // media_cache.
                        tempFile.writeText(markdown)

                        // The authority is the package name plus ".fileprovider". If it or the
                        // media_cache path is not configured, getUriForFile throws and the catch
                        // turns that into a snackbar.
                        val uri = FileProvider.getUriForFile(
                            fragment.requireContext(),
                            "${fragment.requireContext().packageName}.fileprovider",
                            tempFile,
                        )

                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/markdown"
                            putExtra(Intent.EXTRA_SUBJECT, title)
                            putExtra(Intent.EXTRA_STREAM, uri)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        fragment.startActivity(Intent.createChooser(shareIntent, "Share Markdown via"))
                    } catch (e: Exception) {
                        fragment.showSnackbar(-1, "Failed to prepare file for sharing")
                    }
                } else {
                    fragment.showSnackbar(-1, "Failed to read document")
                }
            }
            else -> {
                val captureText = text
                if (captureText != null) {
                    // Inline text travels in EXTRA_TEXT with no stream, so no URI permission flag
                    // is added.
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, (state as DocumentReady).title)
                        putExtra(Intent.EXTRA_TEXT, captureText)
                    }
                    fragment.startActivity(Intent.createChooser(shareIntent, "Share Text via"))
                } else {
                    fragment.showSnackbar(-1, "Failed to read document")
                }
            }
        }
    }
}
