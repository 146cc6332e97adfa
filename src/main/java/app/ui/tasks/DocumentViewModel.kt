/*
 * Loads a markdown document, renders it and publishes the result as state for the viewer.
 * loadDocument rewrites relative links, builds HTML and extracts headings on the Default
 * dispatcher. It then publishes a flattened table of contents and either a DocumentReady or an
 * ErrorState status. Screens observe read-only StateFlows that wrap the MutableStateFlows, while
 * the public vars such as documentUri, theme and zoomLevel are shared with helper classes that
 * receive this view model. openDocument cancels the previous load job before launching a new one,
 * and reloadDocument and reRenderAsFragment go through it with force set.
 */
package app.ui.tasks

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.calendar.style.CalendarItemStyle
import app.cloud.AssetReader
import app.cloud.CloudProvider2
import app.cloud.EmptyMarker
import app.cloud.ExtractHeadingsLambda
import app.cloud.HtmlDocumentBuilder
import app.cloud.PreferencesManager
import app.cloud.RelativeLinkRewriter
import app.cloud.ScrollPositionSaver
import app.cloud.ThemeManager
import app.collectors.ThemePreferenceCollector
import com.drasabex.app.data.BookmarkEntry
import com.drasabex.app.data.DocumentMetadata
import com.drasabex.app.data.FileInfo
import com.drasabex.app.data.RenderOptions
import com.drasabex.app.data.TOCEntry
import com.drasabex.app.data.Theme
import com.drasabex.app.data.UserPreferences
import com.drasabex.app.data.Heading
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every constructor dependency except tocGenerator is a public val, so helper classes handed this
 * view model can reach storage, the renderer, the theme manager and preferences.
 */
class DocumentViewModel(
    val storageManager: CloudProvider2,
    val markdownRenderer: EmptyMarker,
    private val tocGenerator: CalendarItemStyle,
    val themeManager: ThemeManager,
    val preferencesManager: PreferencesManager,
) : ViewModel() {
    val status: StateFlow<Any>
    val loading: StateFlow<Boolean>
    val message: StateFlow<String>
    val toc: StateFlow<List<TOCEntry>>
    val bookmarks: StateFlow<List<BookmarkEntry>>
    var documentUri: Uri? = null
    var markdownSource: String? = null
    var metadata: DocumentMetadata? = null
    var theme: Theme? = null
    var preferences: UserPreferences? = null
    var zoomLevel: Float = 0f
    var savedZoom: Float? = null
    var loadJob: Job? = null
    /**
     * Typed Any so it can hold EmptyState2.instance, DocumentReady, ErrorState or whatever a
     * helper class sets.
     */
    val statusState = MutableStateFlow<Any>(EmptyState2.instance)
    val loadingState = MutableStateFlow(false)
    val messageState = MutableStateFlow("Loading document…")
    private val tocState = MutableStateFlow(emptyList<TOCEntry>())
    val bookmarksState = MutableStateFlow(emptyList<BookmarkEntry>())

    /**
     * The read-only views are assigned before the collector starts. ThemePreferenceCollector
     * receives this view model and 1, and it runs in viewModelScope for as long as the preferences
     * flow is collected.
     */
    init {
        status = statusState.asStateFlow()
        loading = loadingState.asStateFlow()
        message = messageState.asStateFlow()
        toc = tocState.asStateFlow()
        bookmarks = bookmarksState.asStateFlow()
        viewModelScope.launch {
            preferencesManager.preferencesFlow.collect(ThemePreferenceCollector(this@DocumentViewModel, 1))
        }
    }

    /**
     * A theme stored by reRenderAsFragment or a helper takes precedence; only when theme is null
     * is the theme manager's current theme used.
     */
    fun currentTheme(): Theme {
        val theme = this.theme ?: themeManager.currentTheme()
        return theme
    }

    /**
     * Returns null both when no document is open and when getFileInfo's Result is a failure.
     */
    suspend fun loadFileInfo(): FileInfo? {
        val uri = documentUri ?: return null
        return storageManager.getFileInfo(uri).getOrNull()
    }

    /**
     * allowDownload is only passed through to DocumentReady. Any non-cancellation exception turns
     * the status into ErrorState, and state written before the failing step, such as
     * markdownSource or the table of contents, stays as set.
     */
    suspend fun loadDocument(
        markdown: String,
        uri: Uri,
        allowDownload: Boolean,
    ) {
        try {
            // Stored first, so the raw text is kept even when rendering later fails.
            markdownSource = markdown
            val rewriter = RelativeLinkRewriter::rewriteLinks
            val prepared = rewriter(uri, markdown)
            val prefs = preferencesManager.getPreferences()
            val resolvedTheme = currentTheme()
            // The arguments are positional, so their order must match RenderOptions' constructor.
            // The literal true and false slots are the same for every load, and the document URI
            // goes in as a string.
            val options = RenderOptions(
                true,
                prefs.enableMermaid,
                prefs.enableMath,
                prefs.enableSyntaxHighlighting,
                resolvedTheme,
                prefs.fontSize,
                uri.toString(),
                false,
                prefs.syntaxTheme,
                prefs.mermaidTheme,
                prefs.fontFamily,
                prefs.codeLineWrapping,
                prefs.showLineNumbers,
                prefs.contentWidth,
                prefs.enableImageZoom,
                prefs.enableEmoji,
            )
            // A renderer that is not an AssetReader throws ClassCastException here, which the
            // generic catch below turns into an ErrorState.
            val assetReader = markdownRenderer as AssetReader
            val html = withContext(Dispatchers.Default) {
                HtmlDocumentBuilder(assetReader, prepared, options).build()
            }
            // Headings come from the original markdown, not the link-rewritten text.
            val headings = withContext(Dispatchers.Default, ExtractHeadingsLambda(assetReader, markdown, null) as suspend CoroutineScope.() -> List<Heading>)
            // The tree is flattened depth-first so that a parent precedes its children: [A[B, C],
            // D] becomes A, B, C, D.
            val toc = CalendarItemStyle.buildTableOfContents(headings)
            val flat = ArrayList<TOCEntry>().also { flattened ->
                flattenToc(flattened, toc.entries)
            }
            tocState.value = flat
            val fileInfo = storageManager.getFileInfo(uri).getOrNull()
            // Because getOrNull swallows a failed lookup, the title falls back to "Document"
            // instead of aborting the load.
            val displayName = fileInfo?.name ?: "Document"
            metadata = buildMetadata(headings.size, markdown, displayName)
            // The third argument is true when the tree has at least one top-level entry.
            statusState.value = DocumentReady(
                html,
                displayName,
                toc.entries.isNotEmpty(),
                prefs.showTocDefault,
                allowDownload,
            )
        } catch (e: kotlinx.coroutines.CancellationException) {
            // A load cancelled by a newer one (a reload, a re-render from the menu) is not an error.
            throw e
        } catch (error: Exception) {
            // A null exception message reads as "Failed to render document: null".
            val message = error.message
            statusState.value = ErrorState("Failed to render document: $message")
        }
    }

    /** The open document, as the viewer asks for it. */
    val currentUri: Uri? get() = documentUri

    /**
     * Saves the reading position of [uri], the last scroll percent the page reported (held in
     * [zoomLevel]), when auto-save of the position is on.
     */
    suspend fun saveReadingPosition(uri: Uri) {
        // Preferences are read on every call, so turning auto-save off takes effect at once.
        if (preferencesManager.getPreferences().autoSaveScrollPosition) {
            withContext(Dispatchers.IO, ScrollPositionSaver(preferencesManager, uri, zoomLevel, null) as suspend CoroutineScope.() -> Unit)
        }
    }

    /**
     * savedZoom is set before the null check, so it is updated even when no document is open.
     * force=true makes openDocument reload even if the same URI is already ready.
     */
    fun reloadDocument() {
        savedZoom = zoomLevel
        val uri = documentUri ?: return
        openDocument(uri, true)
    }

    /**
     * Unlike reloadDocument, this job is not kept in loadJob, so a later openDocument does not
     * cancel it.
     */
    fun reload() {
        val uri = documentUri ?: return
        viewModelScope.launch {
            UriLoader(this@DocumentViewModel, uri)
        }
    }

    /**
     * A load is skipped only when force is false, the URI is unchanged and the status is already
     * DocumentReady. Otherwise documentUri is updated and the previous job is cancelled before the
     * new one is stored in loadJob.
     */
    fun openDocument(uri: Uri, force: Boolean) {
        if (force || uri != documentUri || statusState.value !is DocumentReady) {
            documentUri = uri
            loadJob?.cancel()
            val job = viewModelScope.launch {
                DocumentLoader(force, this@DocumentViewModel, uri).run { load() }
            }
            loadJob = job
        }
    }

    /**
     * The job is not tracked in loadJob; DocumentRenderCoroutine receives the theme and the
     * completion callback.
     */
    fun applyTheme(theme: Theme, onComplete: () -> Unit) {
        viewModelScope.launch {
            DocumentRenderCoroutine(this@DocumentViewModel, theme, onComplete).run()
        }
    }

    /** The viewer menu's theme toggle: the document is rendered again in [theme], kept for it. */
    fun reRenderAsFragment(theme: Theme) {
        this.theme = theme
        reloadDocument()
    }

    /**
     * A viewer menu choice: [save] (one of the preference actions of app.cloud) runs on the IO
     * dispatcher; with [rerender] the open document is then rendered again with the new setting.
     */
    suspend fun saveSetting(save: suspend CoroutineScope.() -> Unit, rerender: Boolean) {
        // save finishes on IO before the reload starts, so the re-render reads the updated
        // setting.
        withContext(Dispatchers.IO, save)
        if (rerender) reloadDocument()
    }

    /**
     * The document info's encoding: from a byte order mark, else UTF-8 when the bytes decode as
     * UTF-8, else ISO-8859-1; null when the file cannot be read.
     */
    suspend fun detectFileEncoding(): String? = withContext(Dispatchers.IO) {
        try {
            val uri = documentUri ?: return@withContext null
            // The whole file is read into memory; null when the resolver gives no stream.
            val bytes = themeManager.context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@withContext null
            // The three-byte UTF-8 mark is tested first, and the UTF-16 marks need two bytes. A
            // one-byte file therefore falls through to the decode test.
            when {
                bytes.size >= 3 && bytes[0] == 0xEF.toByte() && bytes[1] == 0xBB.toByte() && bytes[2] == 0xBF.toByte() -> "UTF-8 (BOM)"
                bytes.size >= 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xFE.toByte() -> "UTF-16LE"
                bytes.size >= 2 && bytes[0] == 0xFE.toByte() && bytes[1] == 0xFF.toByte() -> "UTF-16BE"
                else -> try {
                    // A fresh decoder reports malformed input by throwing, so a lone 0xE9 byte,
                    // for example, fails here and the result is ISO-8859-1.
                    Charsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(bytes))
                    "UTF-8"
                } catch (e: java.nio.charset.CharacterCodingException) {
                    "ISO-8859-1"
                }
            }
        } catch (e: Exception) {
            // Any exception from opening or reading the stream gives null instead of propagating.
            null
        }
    }

    /**
     * An export: [content] saved as [fileName] in Downloads/DrasaBex through the media store
     * (WriteDownloadFileAction); [format] names the export in the failure.
     */
    suspend fun uploadFile(fileName: String, content: String, mimeType: String, format: String): Result<Uri> = withContext(Dispatchers.IO) {
        // The action's invokeSuspend is called directly with Unit; any non-Uri result becomes a
        // failure that names the format and file.
        val saved = app.cloud.WriteDownloadFileAction(null, app.cloud.DocumentStorageProvider(themeManager.context), fileName, mimeType, content, null).invokeSuspend(Unit)
        if (saved is Uri) Result.success(saved) else Result.failure(Exception("$format export: could not save $fileName"))
    }

    /** The image export: [bytes] saved as [fileName] in Downloads/DrasaBex/[folder] (SaveDownloadLambda). */
    suspend fun uploadBytes(fileName: String, bytes: ByteArray, mimeType: String, folder: String?): Result<Uri> = withContext(Dispatchers.IO) {
        // As in uploadFile, a non-Uri result from the action becomes a failure.
        val saved = app.cloud.SaveDownloadLambda(folder, app.cloud.DocumentStorageProvider(themeManager.context), fileName, mimeType, bytes, null).invokeSuspend(Unit)
        if (saved is Uri) Result.success(saved) else Result.failure(Exception("Image export: could not save $fileName"))
    }

    /** PDF export: the document is rendered again in [theme], then [onRendered] prints it. */
    fun exportPdf(theme: Theme, onRendered: () -> Unit) = applyTheme(theme, onRendered)

    /** Saves a captured PNG of the page (SaveImageAction) and hands its Uri to [onSaved], null on failure. */
    fun saveImage(png: ByteArray, onSaved: (Uri?) -> Unit) {
        viewModelScope.launch { SaveImageAction(this@DocumentViewModel, png, onSaved).run() }
    }

    /**
     * Regex passes in a fixed order turn markdown into plain text; runs of three or more newlines
     * then collapse to one blank line. For example, "# Title\n**bold** [x](u)" becomes
     * "Title\nbold x": the link keeps only "x", the heading marker is dropped and the asterisks
     * are removed.
     */
    fun stripMarkdown(markdown: String): String {
        var value = markdown
        // Without multiline mode ^ matches only the start of the text, so only leading front
        // matter is removed.
        value = value.replace(Regex("^---[\\s\\S]*?---\\n*"), "")
        value = value.replace(Regex("<[^>]+>"), "")
        // Images are handled before links; otherwise the link pattern would match "[alt](src)" and
        // leave the "!" behind.
        value = value.replace(Regex("!\\[([^\\]]*)\\]\\([^)]*\\)"), "$1")
        value = value.replace(Regex("\\[([^\\]]*)\\]\\([^)]*\\)"), "$1")
        value = value.replace(Regex("(?m)^#{1,6}\\s+"), "")
        value = value.replace(Regex("\\*{1,3}([^*]+)\\*{1,3}"), "$1")
        value = value.replace(Regex("_{1,3}([^_]+)_{1,3}"), "$1")
        value = value.replace(Regex("~~([^~]+)~~"), "$1")
        value = value.replace(Regex("`([^`]+)`"), "$1")
        value = value.replace(Regex("(?m)^```[a-zA-Z]*\\s*$"), "")
        value = value.replace(Regex("(?m)^```\\s*$"), "")
        value = value.replace(Regex("(?m)^>\\s?"), "")
        // Horizontal rules are removed before list markers, so a "---" or "***" line disappears
        // whole rather than being read as a list item.
        value = value.replace(Regex("(?m)^[-*_]{3,}\\s*$"), "")
        value = value.replace(Regex("(?m)^\\s*[-*+]\\s+"), "")
        value = value.replace(Regex("(?m)^\\s*\\d+\\.\\s+"), "")
        value = value.replace(Regex("\\n{3,}"), "\n\n")
        return value.trim()
    }

    fun buildMetadata(
        headingCount: Int,
        content: String,
        title: String,
    ): DocumentMetadata {
        // Non-blank pieces between whitespace runs are counted; the empty first piece that leading
        // whitespace produces is skipped.
        val parts = content.split(Regex("\\s+"))
        var words = 0
        for (part in parts) {
            if (part.isNotBlank()) {
                words += 1
            }
        }
        // Rounds up words/200 with a one-minute floor: 0 words gives 1, 200 gives 1 and 201 gives
        // 2.
        val readingTime = maxOf(1, (words + 199) / 200)
        val markdownImages = Regex("!\\[.*?]\\(.*?\\)").findAll(content).count()
        val htmlImages = Regex("<img\\s", RegexOption.IGNORE_CASE).findAll(content).count()
        // Markdown image syntax and HTML img tags are counted together.
        val imageCount = markdownImages + htmlImages
        // Counts opening fences tagged mermaid, ignoring case.
        val mermaidCount = Regex("```mermaid", RegexOption.IGNORE_CASE).findAll(content).count()
        // The following values are computed but not part of the returned metadata.
        val codeBlocks = Regex("```\\w*").findAll(content).count()
        val links = Regex("\\[.*?]\\(.*?\\)").findAll(content).count()
        val tables = Regex("^\\|[\\s:|-]+\\|$", RegexOption.MULTILINE).findAll(content).count()
        val lines = content.lines().size
        return DocumentMetadata(
            title,
            headingCount,
            imageCount,
            mermaidCount,
            words,
            readingTime,
        )
    }

    /**
     * Pre-order depth-first walk that appends each entry before recursing into its children;
     * result is mutated in place.
     */
    fun flattenToc(result: ArrayList<TOCEntry>, entries: List<TOCEntry>) {
        for (entry in entries) {
            result.add(entry)
            flattenToc(result, entry.children)
        }
    }
}
