/*
 * One listener object per viewer button, with the index fixed at construction choosing its branch
 * in onClick. Each click reads the fragment's binding and view model anew. Most branches hand off
 * to the fragment, to the view model, or to the page's JavaScript. The star and share branches
 * also build helper objects: a coroutine with FileInfoLoader, and a bottom sheet whose rows run
 * ExportSheetClickListener.
 */
package app.ui.tasks

import android.content.Context
import android.content.res.Configuration
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.drasabex.app.R
import com.drasabex.app.ui.DocumentViewerFragment
import kotlinx.coroutines.launch

/**
 * The viewer's buttons, by index: 0 find, 1 bookmarks, 2 share, 3 star, 4 contents,
 * 5 close find, 6 match case, 7 next match, 8 previous match, 9 retry, 10 cancel loading,
 * 11 back, 12 scroll to top, 13 bookmark the selection.
 */
class DocumentViewerClickListener(
    private val fragment: DocumentViewerFragment,
    private val index: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val binding = fragment.binding
        when (index) {
            0 -> {
                binding.findBar.isVisible = true
                binding.findEditText.requestFocus()
                // Focus goes to the field first, so the keyboard that showSoftInput asks for types
                // into the find field.
                val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(binding.findEditText, InputMethodManager.SHOW_IMPLICIT)
            }
            // A selection is bookmarked at once; without one the bookmarks sheet opens.
            1 -> binding.webView.evaluateJavascript("(function(){var s=window.getSelection();return s?s.toString():'';})()", BookmarkCallback(fragment, 0))
            // The share sheet: row i runs ExportSheetClickListener kind i (the image row is its default branch).
            2 -> {
                // Sharing needs a DocumentReady status; while loading or after an error the branch
                // shows a snackbar and returns, building no sheet.
                val state = fragment.viewModel.status.value as? DocumentReady ?: return fragment.showSnackbar(-1, "No document to share")
                val sheet = BottomSheetDialog(fragment.requireContext())
                // The density and dark-mode flag are passed to every addSheetOption call, so all
                // rows are built alike.
                val density = fragment.resources.displayMetrics.density
                val isDark = (fragment.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                val container = LinearLayout(fragment.requireContext()).apply { orientation = LinearLayout.VERTICAL }
                // Position in this list is the export kind: "Share as HTML" is i = 1, so it runs
                // ExportSheetClickListener kind 1, and reordering the pairs changes which export a
                // row runs.
                listOf(R.drawable.ic_markdown to "Share Markdown File", R.drawable.ic_html to "Share as HTML", R.drawable.ic_file to "Share as Text File",
                    R.drawable.ic_share to "Share as Plain Text", R.drawable.ic_image to "Share as Image").forEachIndexed { i, (icon, label) ->
                    fragment.addSheetOption(container, density, sheet, isDark, icon, label) { ExportSheetClickListener(sheet, fragment, state, i).onClick(v) }
                }
                sheet.setContentView(container)
                sheet.show()
            }
            // The star toggles through FileInfoLoader (the view model's loadingState is the starred flag, whose collector sets the icon).
            3 -> {
                // Without a document uri there is nothing to star. The name falls back from the
                // ready document's title to the uri's last path segment, then to "Document".
                val uri = fragment.viewModel.documentUri ?: return
                val name = (fragment.viewModel.status.value as? DocumentReady)?.title ?: uri.lastPathSegment ?: "Document"
                fragment.lifecycleScope.launch {
                    // Starred under the provider in use, as the browser stars it.
                    val provider = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO,
                        app.cloud.ReadStorageProviderAction(fragment.viewModel.preferencesManager, null) as suspend kotlinx.coroutines.CoroutineScope.() -> String?) ?: "LOCAL"
                    // FileInfoLoader is built and invoked at once, still inside the coroutine,
                    // after the provider read on the IO dispatcher has returned.
                    FileInfoLoader(fragment.viewModel, uri, name, provider)()
                }
            }
            4 -> binding.drawerLayout.openDrawer(GravityCompat.END)
            5 -> fragment.closeFindBar()
            6 -> {
                // Toggling dims the button to half alpha when off. The search then reruns with the
                // current text, null text counting as empty, so the matches follow the new case
                // rule.
                fragment.caseSensitive = !fragment.caseSensitive
                binding.findCaseSensitive.alpha = if (fragment.caseSensitive) 1f else 0.5f
                fragment.findInPage(binding.findEditText.text?.toString() ?: "")
            }
            // The guard turns the click into a no-op while the page has not defined
            // DrasaBexBridge.
            7 -> binding.webView.evaluateJavascript("if(window.DrasaBexBridge)window.DrasaBexBridge.navigateFindMatch('next');", null)
            8 -> binding.webView.evaluateJavascript("if(window.DrasaBexBridge)window.DrasaBexBridge.navigateFindMatch('prev');", null)
            9 -> fragment.viewModel.reloadDocument()
            10 -> {
                // loadJob may be null, in which case nothing is cancelled, but the status still
                // becomes the cancelled error.
                fragment.viewModel.loadJob?.cancel()
                fragment.viewModel.statusState.value = ErrorState("Loading cancelled")
            }
            11 -> fragment.findNavController().navigateUp()
            12 -> {
                // Two scrolls are reset: the page's window, smoothly, and the WebView's own
                // offset.
                binding.webView.evaluateJavascript("window.scrollTo({top: 0, behavior: 'smooth'})", null)
                binding.webView.scrollTo(0, 0)
            }
            13 -> BookmarkSelectionRequest(fragment).invoke()
        }
    }
}
