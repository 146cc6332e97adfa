/*
 * Turns document state changes into view updates. A loaded state renders its markdown, and an
 * error state loads a small HTML page with the message into the WebView. Loading, closed and
 * initial states change nothing. The function suspends until the flow ends or its coroutine is
 * cancelled.
 */
package app.ui.tasks

import com.drasabex.app.ui.DocumentViewerFragment

suspend fun collectDocumentState(fragment: DocumentViewerFragment) {
    fragment.viewModel.documentState.collect { state ->
        when (state) {
            is DocumentLoadedState -> fragment.renderDocument(state.markdown)
            DocumentLoadingState -> {}
            is DocumentErrorState -> {
                fragment.binding.webView.loadDataWithBaseURL(
                    null,
                    "<html><body style='padding: 16px;'><p>Failed to load document: ${state.message.escapeHtml()}</p></body></html>",
                    "text/html",
                    "utf-8",
                    null
                )
            }
            DocumentClosedState -> {}
            DocumentInitialState -> {}
        }
    }
}
