/*
 * Forwards every state the view model's state holder emits to onDocumentState.
 */
package app.ui.tasks

import com.drasabex.app.ui.DocumentViewerFragment

suspend fun DocumentViewerFragment.documentStateObserver() {
    viewModel.stateHolder.state.collect { state -> onDocumentState(state) }
}
