/*
 * Handles each message the document WebView posts and turns it into fragment or view-model work.
 * After a render it restores the scroll position, and it opens the diagram, link, image, bookmark
 * and highlight dialogs. It also switches immersive fullscreen on and off and updates the find
 * counter. emit runs one branch of a when for each message kind, and kinds with an empty branch or
 * none are ignored. ScrollPercentChanged writes viewModel.zoomLevel, and RenderComplete with its
 * delayed re-apply reads it back. All UI work goes through the captured fragment, whose
 * requireContext and requireActivity throw while it is not attached.
 */
package app.ui.tasks

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.net.toUri
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.drasabex.app.R
import com.drasabex.app.data.Theme
import com.drasabex.app.data.WebViewCommand
import com.drasabex.app.data.WebViewMessage
import com.drasabex.app.ui.DocumentViewerFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

/** Handles the messages posted by the document WebView. */
class WebViewMessageCollector(
    private val fragment: DocumentViewerFragment,
) : FlowCollector<WebViewMessage> {

    override suspend fun emit(message: WebViewMessage) {
        when (message) {
            is WebViewMessage.RenderComplete -> {
                // The rendered page fades in and the loading view goes (DocumentViewerAction's last kind).
                fragment.binding.webView.post(DocumentViewerAction(fragment, 6))
                // Bookmark highlights are applied again after every completed render, before any
                // scroll position is restored.
                fragment.applyBookmarkHighlights()
                // savedZoom is read and cleared at once, so a saved value serves one render only;
                // a negative saved value is dropped without being used.
                val savedZoom = fragment.viewModel.savedZoom
                fragment.viewModel.savedZoom = null
                // Restore order: a non-negative savedZoom wins and also becomes zoomLevel;
                // otherwise a positive zoomLevel is sent as a percent; otherwise a positive
                // scrollPosition is sent as a position. Example: savedZoom null, zoomLevel 0,
                // scrollPosition 800 sends SetScrollPosition(800).
                if (savedZoom != null && savedZoom >= 0.0f) {
                    fragment.viewModel.zoomLevel = savedZoom
                    fragment.webViewBridge.execute(WebViewCommand.SetScrollPercent(savedZoom))
                } else if (fragment.viewModel.zoomLevel > 0.0f) {
                    fragment.webViewBridge.execute(WebViewCommand.SetScrollPercent(fragment.viewModel.zoomLevel))
                } else if (fragment.scrollPosition > 0) {
                    fragment.webViewBridge.execute(WebViewCommand.SetScrollPosition(fragment.scrollPosition))
                }
                // The percent is sent again 150 ms later, reading zoomLevel at that moment, so a
                // ScrollPercentChanged that arrived in between is the value applied; zero or below
                // sends nothing.
                fragment.binding.webView.postDelayed({
                    val currentZoom = fragment.viewModel.zoomLevel
                    if (currentZoom > 0.0f) {
                        fragment.webViewBridge.execute(WebViewCommand.SetScrollPercent(currentZoom))
                    }
                }, 150)
            }

            is WebViewMessage.RenderError -> {
                val m = message as WebViewMessage.RenderError
                // Unlike RenderComplete, no DocumentViewerAction is posted here; the error text is
                // only shown in a long snackbar.
                fragment.showSnackbar(Snackbar.LENGTH_LONG, "Render error: ${m.error}")
            }

            is WebViewMessage.DiagramLongPressed -> {
                val m = message as WebViewMessage.DiagramLongPressed
                // svgContent is captured by every sheet option below, so each one acts on the
                // diagram that was long-pressed.
                val svgContent = m.svgContent
                // A new BottomSheetDialog is built for each long press.
                val bottomSheetDialog = BottomSheetDialog(fragment.requireContext())
                val diagramDensity = fragment.resources.displayMetrics.density
                // isDark is passed to each sheet option; an explicit theme decides directly, while
                // SYSTEM checks whether the configuration's night bits equal UI_MODE_NIGHT_YES.
                val isDark = when (fragment.viewModel.currentTheme()) {
                    Theme.DARK -> true
                    Theme.LIGHT -> false
                    Theme.SYSTEM -> (fragment.requireContext().resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
                }
                // The sheet is built in code: a 40x4 dp centered handle, a bold title, then three
                // options. Each dp size is multiplied by density and truncated, e.g. 12 dp at
                // density 2.75 gives 33 px.
                val container = LinearLayout(fragment.requireContext()).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(0, (12 * diagramDensity).toInt(), 0, (16 * diagramDensity).toInt())
                    addView(View(fragment.requireContext()).apply {
                        layoutParams = LinearLayout.LayoutParams((40 * diagramDensity).toInt(), (4 * diagramDensity).toInt()).apply { gravity = android.view.Gravity.CENTER_HORIZONTAL; topMargin = (4 * diagramDensity).toInt(); bottomMargin = (12 * diagramDensity).toInt() }
                        setBackgroundResource(R.drawable.toc_dot_bg)
                    })
                    addView(TextView(fragment.requireContext()).apply {
                        text = "Diagram"
                        textSize = 18f
                        setTypeface(typeface, android.graphics.Typeface.BOLD)
                        setPadding((24 * diagramDensity).toInt(), (4 * diagramDensity).toInt(), (24 * diagramDensity).toInt(), (12 * diagramDensity).toInt())
                    })
                    // Every option gets the same dialog and isDark; View Fullscreen calls
                    // showDiagramFullscreen with the captured SVG, while download and share pass
                    // DelayedDialogAction with first argument 0 and 1.
                    fragment.addSheetOption(this, diagramDensity, bottomSheetDialog, isDark, R.drawable.ic_fullscreen_doc, "View Fullscreen") {
                        fragment.showDiagramFullscreen(svgContent)
                    }
                    // Download and share open the diagram dialog, which saves or shares its image once it has drawn.
                    fragment.addSheetOption(this, diagramDensity, bottomSheetDialog, isDark, R.drawable.ic_export, "Download Image", DelayedDialogAction(0, fragment, svgContent, isDark))
                    fragment.addSheetOption(this, diagramDensity, bottomSheetDialog, isDark, R.drawable.ic_share, "Share Image", DelayedDialogAction(1, fragment, svgContent, isDark))
                }
                bottomSheetDialog.setContentView(container)
                val sheetHeight = (600 * fragment.resources.displayMetrics.density).toInt()
                // The sheet container is looked up after setContentView; it opens expanded,
                // skipCollapsed means a downward drag hides it instead of collapsing it, and its
                // height is capped at 600 dp, e.g. 1200 px at density 2.
                bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)?.let { sheet ->
                    val behavior = BottomSheetBehavior.from(sheet)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    behavior.skipCollapsed = true
                    behavior.maxHeight = sheetHeight
                }
                bottomSheetDialog.show()
            }

            is WebViewMessage.DiagramFullscreenOpened -> {
                val m = message as WebViewMessage.DiagramFullscreenOpened
                // An exception from showDiagramFullscreen is caught, logged under TAG and shown in
                // a snackbar, so it does not propagate out of emit and end the flow collection.
                try {
                    fragment.showDiagramFullscreen(m.svgContent)
                } catch (e: Exception) {
                    Log.e(TAG, "Error showing fullscreen dialog", e)
                    fragment.showSnackbar(Snackbar.LENGTH_LONG, "Error opening fullscreen: ${e.message}")
                }
            }

            is WebViewMessage.DiagramFullscreenClosed -> { }

            is WebViewMessage.FullscreenStateChanged -> {
                val m = message as WebViewMessage.FullscreenStateChanged
                fragment.binding.let { binding ->
                    if (m.isFullscreen) {
                        // Entering fullscreen hides the toolbar and app bar and locks the drawer
                        // closed so it cannot be swiped open over the document.
                        binding.toolbar.visibility = View.GONE
                        binding.appBar.visibility = View.GONE
                        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        // Go full edge-to-edge immersive
                        fragment.requireActivity().window?.let { window ->
                            WindowCompat.setDecorFitsSystemWindows(window, false)
                            // System bars are hidden; with BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                            // an edge swipe shows them for a while without leaving immersive mode.
                            val controller = WindowInsetsControllerCompat(window, window.decorView)
                            controller.hide(WindowInsetsCompat.Type.systemBars())
                            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                        }
                    } else {
                        // Leaving fullscreen undoes the entry steps: toolbar shown, drawer
                        // unlocked, decor fitting restored and system bars shown again.
                        binding.toolbar.visibility = View.VISIBLE
                        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                        // The app bar is brought back only while the viewer's bars are shown;
                        // otherwise it stays hidden after fullscreen ends.
                        if (fragment.barsVisible) {
                            binding.appBar.visibility = View.VISIBLE
                        }
                        fragment.requireActivity().window?.let { window ->
                            WindowCompat.setDecorFitsSystemWindows(window, true)
                            WindowInsetsControllerCompat(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
                        }
                    }
                }
            }

            is WebViewMessage.LinkClicked -> {
                val m = message as WebViewMessage.LinkClicked
                val url = m.url
                if (url.contains("#") && (url.startsWith("file://") || url.startsWith("about:"))) {
                    // In-document anchor link: scroll to the target element
                    val scrollTarget = url.substringAfter("#")
                    // JSONObject.quote turns the id into a quoted JavaScript string literal; the
                    // page scrolls smoothly so the element sits 120 px below the viewport top,
                    // clamped at 0, and an unknown id does nothing.
                    val js = "(function(){ var el = document.getElementById(${JSONObject.quote(scrollTarget)}); if(el){ var y = el.getBoundingClientRect().top + window.pageYOffset - 120; window.scrollTo({top: Math.max(0,y), behavior:'smooth'}); } })()"
                    fragment.binding.webView.evaluateJavascript(js, null)
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Web links are not opened straight away; a dialog shows the URL and offers
                    // Open, Copy Link or Cancel.
                    MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle("Link Options")
                        .setMessage(url)
                        .setPositiveButton("Open") { _, _ ->
                            try {
                                // If no activity can handle the view intent, startActivity throws,
                                // and the message is shown in a short snackbar.
                                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                fragment.startActivity(browserIntent)
                            } catch (e: Exception) {
                                fragment.showSnackbar(Snackbar.LENGTH_SHORT, "Could not open link: ${e.message}")
                            }
                        }
                        .setNeutralButton("Copy Link") { _, _ ->
                            val clipboard = fragment.requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                            // The URL goes on the clipboard as plain text with the label URL.
                            clipboard.setPrimaryClip(android.content.ClipData.newPlainText("URL", url))
                            fragment.showSnackbar(Snackbar.LENGTH_SHORT, "Link copied to clipboard")
                        }
                        .setNegativeButton("Cancel", null)
                        .show()
                } else {
                    // Links with any other scheme, such as mailto:, are only shown in a snackbar.
                    fragment.showSnackbar(Snackbar.LENGTH_SHORT, "Link: $url")
                }
            }

            is WebViewMessage.ImageClicked -> {
                val m = message as WebViewMessage.ImageClicked
                val imgUrl = m.src
                if (imgUrl.startsWith("data:")) {
                    try {
                        // The data URI is split at its first comma: the header picks the extension
                        // and the rest is Base64-decoded. Example: data:image/png;base64,... gives
                        // png, and a header naming none of png, gif, webp or svg gives jpg. A URI
                        // without a comma opens nothing and shows no message.
                        val commaIndex = imgUrl.indexOf(',')
                        if (commaIndex >= 0) {
                            val header = imgUrl.substring(0, commaIndex)
                            val data = imgUrl.substring(commaIndex + 1)
                            val bytes = Base64.decode(data, Base64.DEFAULT)
                            val ext = when {
                                header.contains("png") -> "png"
                                header.contains("gif") -> "gif"
                                header.contains("webp") -> "webp"
                                header.contains("svg") -> "svg"
                                else -> "jpg"
                            }
                            // Bytes are written under cacheDir/media_cache with the current
                            // millisecond time in the name, so taps at different milliseconds get
                            // separate files; mkdirs creates the folder on first use, and any
                            // decode or write failure lands in the catch.
                            val tmpFile = File(fragment.requireContext().cacheDir, "media_cache/inline_image_${System.currentTimeMillis()}.$ext").also { it.parentFile?.mkdirs(); it.writeBytes(bytes) }
                            fragment.openMediaViewer(Uri.fromFile(tmpFile), "image.$ext")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to decode data URI image", e)
                        fragment.showSnackbar(Snackbar.LENGTH_SHORT, "Failed to open image")
                    }
                } else if (imgUrl.startsWith("file://")) {
                    // The display name is the last path segment, or image when the URI has none.
                    val uri = imgUrl.toUri()
                    fragment.openMediaViewer(uri, uri.lastPathSegment ?: "image")
                } else if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
                    // Downloaded into the media cache once, then opened in the media viewer.
                    fragment.viewLifecycleOwner.lifecycleScope.launch { fullscreenImageLoader(fragment, imgUrl) }
                } else if (imgUrl.startsWith("drasabex-image://")) {
                    // Taken from the open document's provider, then opened in the media viewer.
                    fragment.viewLifecycleOwner.lifecycleScope.launch { FullscreenImageOpener(fragment, imgUrl) }
                } else {
                    fragment.showSnackbar(Snackbar.LENGTH_SHORT, "Image: $imgUrl")
                }
            }

            is WebViewMessage.HeadingClicked -> { }

            is WebViewMessage.TextSelectionChanged -> {
                val m = message as WebViewMessage.TextSelectionChanged
                // The selection action bar is visible exactly while hasSelection is true.
                fragment.binding.let { binding ->
                    if (m.hasSelection) {
                        binding.selectionActions.visibility = View.VISIBLE
                    } else {
                        binding.selectionActions.visibility = View.GONE
                    }
                }
            }

            is WebViewMessage.BookmarkPositionReceived -> {
                val m = message as WebViewMessage.BookmarkPositionReceived
                // The note field sits in a FrameLayout padded 24 dp at the sides and 16 dp on top;
                // the heading id and text and the scroll percent come from the message.
                val dialogLayout = FrameLayout(fragment.requireContext())
                val dialogNoteInput = TextInputEditText(fragment.requireContext())
                dialogNoteInput.hint = "Optional note"
                val dpPadding = (24 * fragment.resources.displayMetrics.density).toInt()
                dialogLayout.setPadding(dpPadding, (16 * fragment.resources.displayMetrics.density).toInt(), dpPadding, 0)
                dialogLayout.addView(dialogNoteInput)

                // nearText is empty without a heading; with headingText Intro the message reads
                // Bookmark this position near 'Intro'?
                val nearText = if (m.headingText != null) " near '${m.headingText}'" else ""
                MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle("Add Bookmark")
                    .setMessage("Bookmark this position$nearText?")
                    .setView(dialogLayout)
                    // The note is read when Save is tapped; the bookmark is stored for the open document.
                    .setPositiveButton("Save", BookmarkSaveClickListener(dialogNoteInput, fragment, m.headingId, m.headingText, m.scrollPercent))
                    .setNegativeButton("Cancel", null)
                    .show()
            }

            is WebViewMessage.TextSelectionBookmarkRequested -> {
                // Same note dialog as for a bookmark position, but the selected text with its
                // prefix and suffix, heading and scroll percent go to HighlightSaveListener.
                val m = message as WebViewMessage.TextSelectionBookmarkRequested
                val dialogLayout = FrameLayout(fragment.requireContext())
                val dialogNoteInput = TextInputEditText(fragment.requireContext())
                dialogNoteInput.hint = "Optional note"
                val dpPadding = (24 * fragment.resources.displayMetrics.density).toInt()
                dialogLayout.setPadding(dpPadding, (16 * fragment.resources.displayMetrics.density).toInt(), dpPadding, 0)
                dialogLayout.addView(dialogNoteInput)

                MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle("Save Highlight")
                    .setMessage("Save this text selection as a bookmark?")
                    .setView(dialogLayout)
                    // Saves the highlight and paints it in the page at once.
                    .setPositiveButton("Save", HighlightSaveListener(dialogNoteInput, fragment, m.selectedText, m.textPrefix, m.textSuffix, m.headingId, m.headingText, m.scrollPercent))
                    .setNegativeButton("Cancel", null)
                    .show()
            }

            is WebViewMessage.ScrollPercentChanged -> {
                val m = message as WebViewMessage.ScrollPercentChanged
                // zoomLevel keeps the latest scroll percent reported by the page; RenderComplete
                // and its delayed re-apply read it to restore the position.
                fragment.viewModel.zoomLevel = m.percent
            }

            is WebViewMessage.FindResult -> {
                val m = message as WebViewMessage.FindResult
                // currentMatch is zero-based, so match 2 of 5 shows 3/5. With no matches the
                // counter shows 0/0 only while the find field has text, and stays blank for an
                // empty query.
                if (m.totalMatches > 0) {
                    fragment.binding.findCount.text = "${m.currentMatch + 1}/${m.totalMatches}"
                } else {
                    val query = fragment.binding.findInput.text?.toString() ?: ""
                    fragment.binding.findCount.text = if (query.isNotEmpty()) "0/0" else ""
                }
                // Navigation buttons are updated for every result, zero matches included.
                fragment.updateFindNavButtons(m.totalMatches)
            }

            else -> { }
        }
    }

    /**
     * TAG labels the log lines for the fullscreen and inline-image failures above.
     */
    companion object {
        private const val TAG = "DocumentViewer"
    }
}
