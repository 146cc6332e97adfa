/*
 * Re-renders the open document's markdown to HTML with a given theme and swaps the result into the
 * view model's ready state. It reads the file through the storage manager and builds render
 * options from preferences. It replaces the HTML only when the status is already DocumentReady,
 * keeping that state's other fields. The onRendered callback runs only after that swap, and any
 * failure leaves the state untouched.
 */
package app.ui.tasks

import com.drasabex.app.data.FontSize
import com.drasabex.app.data.RenderOptions
import com.drasabex.app.data.Theme

class DocumentRenderCoroutine(private val viewModel: DocumentViewModel, private val theme: Theme, private val onRendered: Function0<Unit>) {
    suspend fun run() {
        val uri = viewModel.documentUri ?: return
        try {
            // getOrThrow turns a failed read into an exception, which the outer catch turns into a
            // silent return.
            val markdown = viewModel.storageManager.readFile(uri).getOrThrow()
            // Without loaded preferences the font size falls back to MEDIUM.
            val options = RenderOptions(true, true, theme = theme, fontSize = viewModel.preferences?.fontSize ?: FontSize.MEDIUM)
            val html = app.cloud.HtmlDocumentBuilder(viewModel.markdownRenderer as app.cloud.AssetReader, markdown, options).build()
            try {
                val localToc = viewModel.statusState.value
                // For any status other than DocumentReady nothing is written and onRendered is not
                // called.
                if (localToc is DocumentReady) {
                    viewModel.statusState.value = DocumentReady(html, localToc.title, localToc.hasToc, localToc.showTocDefault, localToc.isReload)
                    onRendered()
                }
            } catch (e: Exception) {
            }
            return
        } catch (e: Exception) {
            return
        }
    }
}
