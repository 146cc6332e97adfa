/*
 * Suspends while passing each value of the view model's toc flow to a DocumentViewerFlowCollector.
 */
package app.ui.tasks

import com.drasabex.app.ui.DocumentViewerFragment

class DocumentStateCollector(private val fragment: DocumentViewerFragment) {
    suspend fun run() {
        fragment.viewModel.toc.collect(DocumentViewerFlowCollector(fragment, 4))
    }
}
