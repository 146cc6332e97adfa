/*
 * Handles window insets and toolbar menu clicks for one DocumentViewerFragment, reading and
 * writing the fragment's binding, view model and view-state fields. Inset handling pads the app
 * bar, bottom bar, content and FAB away from the system bars. Menu actions either change the live
 * page by running JavaScript in the WebView and then save the choice through the view model, or
 * open a dialog or sheet whose listener applies the choice later. Every binding access uses !!, so
 * both callbacks need the fragment's view to still exist.
 */
package app.ui.tasks

import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.drasabex.app.R
import com.drasabex.app.data.FontSize
import com.drasabex.app.data.Theme
import com.drasabex.app.ui.DocumentViewerFragment
import kotlinx.coroutines.launch
import com.google.android.material.bottomsheet.BottomSheetDialog as ExportSheetDialog

/**
 * Keeps no state of its own beyond the fragment, so every decision reads the fragment's current
 * fields at call time.
 */
class DocumentViewerListener(val fragment: DocumentViewerFragment) : OnApplyWindowInsetsListener, Toolbar.OnMenuItemClickListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The top inset pads the app bar and the bottom inset pads the bottom bar, so both bars
        // can sit behind the system bars while keeping their content clear of them.
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val binding = fragment.binding!!
        binding.appBar.setPadding(0, systemBars.top, 0, 0)
        val binding2 = fragment.binding!!
        binding2.bottomBar.setPadding(0, 0, 0, systemBars.bottom)
        // With the bars shown the content and FAB are pushed above the bottom inset plus a fixed
        // gap. Otherwise the content padding is reset to zero, so leftover padding from an earlier
        // pass is cleared.
        if (fragment.barsVisible) {
            val binding3 = fragment.binding!!
            // The gap is 48dp in pixels; at density 2.0 with a 40px bottom inset the content gets
            // 40 + 96 = 136px of bottom padding.
            binding3.contentContainer.setPadding(0, 0, 0, systemBars.bottom + (48 * fragment.resources.displayMetrics.density).toInt())
            // The FAB sits 72dp above the inset, 24dp more than the content gap; the same example
            // gives 144 + 40 = 184px.
            val bottomMarginPx = (72 * fragment.resources.displayMetrics.density).toInt() + systemBars.bottom
            val binding4 = fragment.binding!!
            val lp = binding4.fab.layoutParams as CoordinatorLayout.LayoutParams
            lp.bottomMargin = bottomMarginPx
            val binding5 = fragment.binding!!
            binding5.fab.layoutParams = lp
        } else {
            val binding6 = fragment.binding!!
            binding6.contentContainer.setPadding(0, 0, 0, 0)
        }
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    /**
     * Returns true for every handled id, including print and info when the document is not ready,
     * and false for other ids so the click can be handled elsewhere.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_theme -> {
                val binding = fragment.binding!!
                // The scroll offset is stored before the view model is asked to re-render with the
                // new theme.
                fragment.scrollPosition = binding.webView.scrollY
                val currentTheme = fragment.viewModel.currentTheme()
                // True when the configuration's night-mode bits say the device is currently dark.
                val isSystemDark = (fragment.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
                // LIGHT and DARK swap; SYSTEM resolves to the opposite of the device mode, e.g.
                // SYSTEM on a dark device gives LIGHT.
                val nextTheme = when (currentTheme) {
                    Theme.LIGHT -> Theme.DARK
                    Theme.DARK -> Theme.LIGHT
                    Theme.SYSTEM -> if (isSystemDark) Theme.LIGHT else Theme.DARK
                }
                fragment.viewModel.reRenderAsFragment(nextTheme)
                val binding2 = fragment.binding!!
                fragment.updateThemeMenuItem(binding2.toolbar.menu.findItem(R.id.action_theme))
                return true
            }
            R.id.action_font_size -> {
                val binding = fragment.binding!!
                fragment.scrollPosition = binding.webView.scrollY
                val sizes = arrayOf("Small", "Medium", "Large", "Extra Large")
                // Missing preferences fall back to MEDIUM; each FontSize maps to its position in
                // sizes, e.g. LARGE checks the third entry.
                val currentSize = fragment.viewModel.preferences?.fontSize ?: FontSize.MEDIUM
                val checkedIndex = when (currentSize) {
                    FontSize.SMALL -> 0
                    FontSize.MEDIUM -> 1
                    FontSize.LARGE -> 2
                    FontSize.EXTRA_LARGE -> 3
                }
                MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle("Select Font Size")
                    .setSingleChoiceItems(sizes, checkedIndex, DocumentViewerDialogClickListener(fragment, 1))
                    .setNegativeButton("Cancel", null)
                    .show()
                return true
            }
            R.id.action_syntax_theme -> {
                val binding = fragment.binding!!
                fragment.scrollPosition = binding.webView.scrollY
                // Labels and values are parallel arrays matched by position, so an entry must be
                // added to or removed from both at the same index.
                val themeLabels = arrayOf("Auto (Matches App Theme)", "GitHub (Light)", "GitHub Dark", "Dracula", "Monokai", "Nord", "Atom One Dark", "Atom One Light", "Tokyo Night Dark", "VS 2015", "A11y Dark")
                val themeValues = arrayOf("auto", "github", "github-dark", "dracula", "monokai", "nord", "atom-one-dark", "atom-one-light", "tokyo-night-dark", "vs2015", "a11y-dark")
                val currentTheme = fragment.viewModel.preferences?.syntaxTheme ?: "auto"
                // A stored value that is not in themeValues gives -1, which is raised to 0, so the
                // Auto entry is checked instead of nothing.
                val pos = themeValues.indexOf(currentTheme).coerceAtLeast(0)
                MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle("Syntax Theme")
                    .setSingleChoiceItems(themeLabels, pos, ThemeChoiceListener(fragment, themeValues, 0))
                    .setNegativeButton("Cancel", null)
                    .show()
                return true
            }
            R.id.action_mermaid_theme -> {
                val binding = fragment.binding!!
                fragment.scrollPosition = binding.webView.scrollY
                // Same parallel-array pattern as the syntax theme, with five entries; an unknown
                // stored value again checks position 0.
                val themeLabels = arrayOf("Auto (Adapts to Light/Dark)", "Default (Light Optimized)", "Dark (Dark Optimized)", "Forest (Green Palette)", "Neutral (Grayscale)")
                val themeValues = arrayOf("auto", "default", "dark", "forest", "neutral")
                val currentTheme = fragment.viewModel.preferences?.mermaidTheme ?: "auto"
                val pos = themeValues.indexOf(currentTheme).coerceAtLeast(0)
                MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle("Mermaid Theme")
                    .setSingleChoiceItems(themeLabels, pos, ThemeChoiceListener(fragment, themeValues, 2))
                    .setNegativeButton("Cancel", null)
                    .show()
                return true
            }
            R.id.action_content_width -> {
                val widthLabels = arrayOf("Full Width", "Normal (720px)", "Narrow (580px)")
                val currentWidth = fragment.viewModel.preferences?.contentWidth ?: "full"
                // The stored values "normal" and "narrow" check positions 1 and 2; anything else,
                // including a null preference, checks Full Width.
                val checkedWidth = when (currentWidth) { "normal" -> 1; "narrow" -> 2; else -> 0 }
                MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle("Select Content Width")
                    .setSingleChoiceItems(widthLabels, checkedWidth, DocumentViewerDialogClickListener(fragment, 0))
                    .setNegativeButton("Cancel", null)
                    .show()
                return true
            }
            R.id.action_font_family -> {
                val binding = fragment.binding!!
                fragment.scrollPosition = binding.webView.scrollY
                // Thirteen labels pair by position with thirteen stored values; an unrecognised
                // stored font checks the first entry.
                val fontLabels = arrayOf("Sans-serif (Default)", "Serif (Classic)", "Monospace", "Roboto Condensed (Narrow)", "Inter (Premium Modern)", "Lora (Premium Book)", "Merriweather (Premium Screen)", "Nunito (Soft & Modern)", "Fira Code (Premium Code)", "JetBrains Mono (Premium Code)", "OpenDyslexic (Accessibility)", "Atkinson Hyperlegible (Accessibility)", "Comic Neue (Casual / ADHD)")
                val fontValues = arrayOf("sans-serif", "serif", "monospace", "sans-serif-condensed", "inter", "lora", "merriweather", "nunito", "fira-code", "jetbrains-mono", "opendyslexic", "atkinson", "comic-neue")
                val currentFont = fragment.viewModel.preferences?.fontFamily ?: "sans-serif"
                val pos = fontValues.indexOf(currentFont).coerceAtLeast(0)
                MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle("Font Family")
                    .setSingleChoiceItems(fontLabels, pos, ThemeChoiceListener(fragment, fontValues, 1))
                    .setNegativeButton("Cancel", null)
                    .show()
                return true
            }
            R.id.action_wrap_code -> {
                // The new state is the inverse of the check mark, and the item is updated first so
                // the menu shows the toggle before the page changes.
                val newState = !item.isChecked
                item.isChecked = newState
                // Both variants use !important so they override the page's normal code-block
                // rules; the unwrap variant restores pre spacing so long lines scroll instead of
                // breaking.
                val wrapCss = if (newState) {
                    "pre code { white-space: pre-wrap !important; word-break: break-all !important; overflow-wrap: break-word !important; }"
                } else {
                    "pre code { white-space: pre !important; word-break: normal !important; overflow-wrap: normal !important; }"
                }
                // One style element is reused by its id, so repeated toggles replace its text
                // instead of stacking rules; wrapCss sits inside single quotes and must contain
                // none itself.
                val js = """
                            var style = document.getElementById('dynamic-wrap-style');
                            if (!style) {
                                style = document.createElement('style');
                                style.id = 'dynamic-wrap-style';
                                document.head.appendChild(style);
                            }
                            style.textContent = '$wrapCss';
                        """.trimIndent()
                val binding2 = fragment.binding!!
                binding2.webView.evaluateJavascript(js, null)
                val vmWrap = fragment.viewModel
                // The choice is saved through refreshProvider in the view model's scope, which
                // outlives this fragment's view.
                vmWrap.viewModelScope.launch { vmWrap.refreshProvider(newState) }
                return true
            }
            R.id.action_line_numbers -> {
                val newState = !item.isChecked
                item.isChecked = newState
                // Enabling splits each code block's HTML on newlines, drops one trailing blank
                // line and wraps each line in a span that a CSS counter numbers, e.g. "a\nb\n"
                // becomes two numbered spans; an empty line becomes a single space so its span
                // keeps its height. Blocks that already contain .line spans are skipped, so
                // enabling twice does not nest spans. Disabling removes the style and joins the
                // spans' inner HTML back with newlines.
                val js = if (newState) {
                    """
                                (function() {
                                    // Add line-numbers CSS
                                    var style = document.getElementById('dynamic-linenumbers-style');
                                    if (!style) {
                                        style = document.createElement('style');
                                        style.id = 'dynamic-linenumbers-style';
                                        document.head.appendChild(style);
                                    }
                                    style.textContent = 'pre { counter-reset: line; } pre code .line { display: block; line-height: 1.5; } pre code .line::before { counter-increment: line; content: counter(line); display: inline-block; width: 2.5em; text-align: right; margin-right: 1.5em; color: #6e7681; user-select: none; border-right: 1px solid #444c56; padding-right: 0.5em; }';
                                    
                                    // Wrap existing code lines in <span class="line">
                                    document.querySelectorAll('pre code').forEach(function(block) {
                                        if (block.querySelector('.line')) return; // already wrapped
                                        var lines = block.innerHTML.split('\n');
                                        if (lines.length > 0 && lines[lines.length - 1].trim() === '') lines.pop();
                                        block.innerHTML = lines.map(function(line) { return '<span class="line">' + (line || ' ') + '</span>'; }).join('\n');
                                    });
                                })();
                            """.trimIndent()
                } else {
                    """
                                (function() {
                                    // Remove line-numbers CSS
                                    var style = document.getElementById('dynamic-linenumbers-style');
                                    if (style) style.remove();
                                    
                                    // Unwrap .line spans back to plain text
                                    document.querySelectorAll('pre code').forEach(function(block) {
                                        var lineSpans = block.querySelectorAll('.line');
                                        if (lineSpans.length === 0) return;
                                        var plainLines = [];
                                        lineSpans.forEach(function(span) { plainLines.push(span.innerHTML); });
                                        block.innerHTML = plainLines.join('\n');
                                    });
                                })();
                            """.trimIndent()
                }
                val binding2 = fragment.binding!!
                binding2.webView.evaluateJavascript(js, null)
                val vmLines = fragment.viewModel
                // The new state is saved through PreferenceWriter, launched in the view model's
                // scope in the same way as the wrap setting.
                vmLines.viewModelScope.launch { PreferenceWriter(vmLines, newState).run() }
                return true
            }
            R.id.action_export -> {
                // A new sheet is built on each click, and each export button gets its own
                // ExportOptionListener holding this dialog, the fragment and a different number.
                val dialog = ExportSheetDialog(fragment.requireContext())
                val sheetView = fragment.layoutInflater.inflate(R.layout.dialog_export_bottom_sheet, null)
                sheetView.findViewById<View>(R.id.btnExportPdf).setOnClickListener(ExportOptionListener(dialog, fragment, 2))
                sheetView.findViewById<View>(R.id.btnExportHtml).setOnClickListener(ExportOptionListener(dialog, fragment, 3))
                sheetView.findViewById<View>(R.id.btnExportPlainText).setOnClickListener(ExportOptionListener(dialog, fragment, 4))
                sheetView.findViewById<View>(R.id.btnExportImage).setOnClickListener(ExportOptionListener(dialog, fragment, 5))
                dialog.setContentView(sheetView)
                // The container is looked up after setContentView, which is where the sheet wraps
                // the content; if it is absent the sheet opens with its default behaviour.
                val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    // The sheet opens fully expanded, and skipCollapsed makes a downward drag
                    // dismiss it instead of stopping at the collapsed height; the peek height is
                    // 600dp, e.g. 1200px at density 2.0.
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    behavior.skipCollapsed = true
                    behavior.peekHeight = (600 * fragment.resources.displayMetrics.density).toInt()
                }
                dialog.show()
                return true
            }
            R.id.action_print -> {
                // Printing runs only when the status is DocumentReady; in any other state the
                // click is consumed with no effect.
                val currentStatus = fragment.viewModel.status.value
                if (currentStatus is DocumentReady) {
                    fragment.showSnackbar(-1, "Preparing to print...")
                    // Requests Theme.LIGHT, together with a DelayedFragmentAction built from the
                    // ready status.
                    fragment.viewModel.applyTheme(Theme.LIGHT, DelayedFragmentAction(1, fragment, currentStatus))
                }
                return true
            }
            R.id.action_document_info -> {
                val vm = fragment.viewModel
                val status = vm.status.value
                if (status is DocumentReady) {
                    val meta = vm.metadata
                    val source = vm.markdownSource
                    val view = fragment.layoutInflater.inflate(R.layout.dialog_document_info, null)
                    view.findViewById<TextView>(R.id.infoFileName).text = status.title
                    // Lines are counted from the raw markdown source, and a null source gives 0;
                    // lines() counts the empty text after a final newline, so "a\nb\n" gives 3.
                    val lineCount = source?.lines()?.size ?: 0
                    // Word and line counts use the locale's integer format, e.g. 12345 shows as
                    // 12,345 in an English locale; the other counts print plainly, and missing
                    // metadata shows 0.
                    view.findViewById<TextView>(R.id.infoWordCount).text = java.text.NumberFormat.getIntegerInstance().format(meta?.wordCount ?: 0)
                    view.findViewById<TextView>(R.id.infoReadTime).text = (meta?.estimatedReadingTime ?: 0).toString()
                    view.findViewById<TextView>(R.id.infoHeadingCount).text = (meta?.headingCount ?: 0).toString()
                    view.findViewById<TextView>(R.id.infoLineCount).text = java.text.NumberFormat.getIntegerInstance().format(lineCount)
                    view.findViewById<TextView>(R.id.infoImageCount).text = (meta?.imageCount ?: 0).toString()
                    view.findViewById<TextView>(R.id.infoDiagramCount).text = (meta?.mermaidDiagramCount ?: 0).toString()
                    // Encoding detection suspends, so it runs in the view lifecycle scope while
                    // the dialog is already showing, and the field fills in later; a view model
                    // that is not a DocumentViewModel, or a null result, shows UTF-8.
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        val encoding = (vm as? DocumentViewModel)?.detectFileEncoding() ?: "UTF-8"
                        view.findViewById<TextView>(R.id.infoEncoding).text = encoding
                        loadDocumentInfo(fragment, view)
                    }
                    MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle("Document Info")
                        .setView(view)
                        .setPositiveButton("Close", null)
                        .show()
                }
                return true
            }
            R.id.action_refresh -> {
                fragment.viewModel.reloadDocument()
                return true
            }
            R.id.action_app_settings -> {
                fragment.findNavController().navigate(R.id.settingsFragment)
                return true
            }
            R.id.action_keep_screen_on -> {
                val newState = !item.isChecked
                item.isChecked = newState
                // The window comes through activity, which is null when the fragment is detached;
                // then the flag is left unchanged but the setting below is still saved.
                val w = fragment.activity?.window
                w?.let { win ->
                    if (newState) {
                        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    } else {
                        win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
                val _vm = fragment.viewModel
                // The new state is saved off the main thread by running IoDispatchedLambda on
                // Dispatchers.IO within the view model's scope.
                _vm.viewModelScope.launch { kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO, IoDispatchedLambda(_vm, newState)) }
                return true
            }
            R.id.action_auto_scroll_toggle -> {
                val isEnabled = !item.isChecked
                item.isChecked = isEnabled
                // hadActiveFind follows the toggle; enabling calls launchFindJob, and disabling
                // cancels the stored findJob and sets it to null.
                fragment.hadActiveFind = isEnabled
                if (isEnabled) {
                    fragment.launchFindJob()
                } else {
                    fragment.findJob?.cancel()
                    fragment.findJob = null
                }
                return true
            }
            R.id.action_auto_scroll_speed -> {
                val labels = arrayOf("Very Slow", "Slow", "Normal", "Fast", "Very Fast")
                // speeds is parallel to labels; matching fragment.zoomLevel uses exact float
                // equality, so 0.5f checks Slow but 0.75f matches nothing.
                val speeds = arrayOf(0.25f, 0.5f, 1f, 2f, 4f)
                // Unknown speeds fall back to "Normal"
                val currentIndex = speeds.indexOf(fragment.zoomLevel).takeIf { it >= 0 } ?: 2
                MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle("Auto Scroll Speed")
                    .setSingleChoiceItems(labels, currentIndex, DialogActionListener(2, fragment, speeds))
                    .setNegativeButton("Cancel", null)
                    .show()
                return true
            }
            else -> return false
        }
    }

}
