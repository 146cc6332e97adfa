/*
 * Opens the system print flow for the current document's web view, then records the title and
 * schedules a delayed follow-up on the web view. Both branches build the same job name, create the
 * WebView print adapter and call PrintManager.print. They differ only in the attributes passed,
 * the follow-up kind and the failure message.
 */
package app.ui.tasks

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import com.drasabex.app.ui.DocumentViewerFragment

/**
 * Opens the system print dialog for the rendered document. Kind 0 passes
 * default print attributes (PDF export), any other kind passes none.
 */
@Suppress("unused")
internal class PrintRunnable(
    private val kind: Int,
    private val fragment: DocumentViewerFragment,
    private val state: UiState,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Kind 0 passes default attributes and kind 1 passes none; the job name is "DrasaBex
                // - " plus the title.
                val jobName = "DrasaBex - " + (state as DocumentReady).title
                // state must be a DocumentReady and binding non-null. Otherwise the cast or the !!
                // throws here, outside the try, before print is reached.
                val printAdapter = fragment.binding!!.webView.createPrintDocumentAdapter(jobName)
                val printManager = fragment.requireContext().getSystemService(Context.PRINT_SERVICE) as PrintManager
                try {
                    printManager.print(jobName, printAdapter, PrintAttributes.Builder().build())
                    fragment.recordExportedTitle((state as DocumentReady).title)
                    // Runs only if print returned without throwing; the DelayedScrollRunnable with
                    // kind 3 here, or kind 4 below, is posted to the web view after 2000 ms.
                    fragment.binding!!.webView.postDelayed(
                        DelayedScrollRunnable(fragment, kind = 3), 2000L
                    )
                } catch (e: Exception) {
                    // On failure the title is not recorded and no follow-up is posted; the find
                    // bar is closed instead.
                    fragment.showSnackbar(-1, "Failed to open PDF generator")
                    fragment.closeFindBar()
                }
            }
            else -> {
                val jobName = "DrasaBex - " + (state as DocumentReady).title
                val printManager = fragment.requireContext().getSystemService(Context.PRINT_SERVICE) as PrintManager
                val printAdapter = fragment.binding!!.webView.createPrintDocumentAdapter(jobName)
                try {
                    printManager.print(jobName, printAdapter, null)
                    fragment.recordExportedTitle((state as DocumentReady).title)
                    fragment.binding!!.webView.postDelayed(
                        DelayedScrollRunnable(fragment, kind = 4), 2000L
                    )
                } catch (e: Exception) {
                    fragment.showSnackbar(-1, "Failed to open print dialog")
                    fragment.closeFindBar()
                }
            }
        }
    }
}
