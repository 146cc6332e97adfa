package app.ui.tasks

import com.drasabex.app.data.Theme
import com.drasabex.app.ui.DocumentViewerFragment

/** Shows a progress message and captures the document image in the chosen [Theme]. */
internal class CaptureThemeCallback(private val fragment: DocumentViewerFragment, private val includeImage: Boolean, private val callback: UiState) : (Theme) -> Unit {
    override fun invoke(theme: Theme) {
        // Passing -1 as the first argument shows the progress message before the capture starts,
        // because the capture result arrives later in a callback.
        fragment.showSnackbar(-1, "Capturing document image…")
        // The print or export waits for the captured image path, so it always uses the image in
        // the chosen theme.
        fragment.viewModel.applyTheme(theme) { imagePath -> fragment.doPrintOrExport(includeImage, imagePath, callback) }
    }
}
