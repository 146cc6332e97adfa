package app.ui.tasks

import com.drasabex.app.data.Theme
import com.drasabex.app.ui.DocumentViewerFragment

/** Shows a progress message and captures the document image in the chosen [Theme]. */
internal class CaptureThemeCallback(private val fragment: DocumentViewerFragment, private val includeImage: Boolean, private val callback: UiState) : (Theme) -> Unit {
    override fun invoke(theme: Theme) {
        // Passing -1 as the first argument shows the progress message before the capture starts,
        // because the capture result arrives later in a callback.
        fragment.showSnackbar(-1, "Capturing document image…")
        // The capture waits for the page to be rendered again, so the image is in the chosen theme.
        fragment.viewModel.applyTheme(theme, DelayedDocumentAction(fragment, includeImage, callback, 1))
    }
}
