/*
 * Shows saved exports in a RecyclerView as list rows or grid cards, chosen by viewMode, and gives
 * each row a preview thumbnail in place of its type icon when one can be made. Binding first
 * checks an in-memory map keyed by URI. It then checks a WebP file in the app cache, named by an
 * MD5 of URI and modification time. Only then does it render: images are downsampled, a PDF's
 * first page is drawn, text is painted onto a canvas, and HTML is drawn by a hidden WebView.
 * Rendering runs in a coroutine owned by each holder, is cancelled on rebind or recycle, and every
 * new bitmap goes into both caches, while taps and the overflow menu report back through the three
 * constructor callbacks.
 */
package app.ui.tasks

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfRenderer
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.drasabex.app.R
import com.drasabex.app.data.SavedExportItem
import com.drasabex.app.data.ViewMode
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The three callbacks are the only way this adapter reports user actions; onItemClick receives the
 * row's root view on a tap, or the overflow button when Open is chosen from the menu.
 */
class ExportsAdapter(
    @JvmField val onItemClick: (SavedExportItem, View) -> Unit,
    @JvmField val onShare: (SavedExportItem) -> Unit,
    @JvmField val onDelete: (SavedExportItem) -> Unit
) : ListAdapter<SavedExportItem, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Read by getItemViewType on each call; setting it alone triggers no rebind, so rows already
     * bound keep their layout until the RecyclerView asks for their type again.
     */
    @JvmField var viewMode: ViewMode = ViewMode.LIST

    /**
     * Every position gets the same type, so the whole list switches together; onCreateViewHolder
     * treats 1 as grid and any other value as list.
     */
    override fun getItemViewType(position: Int): Int = when (viewMode) {
        ViewMode.LIST -> 0
        ViewMode.GRID -> 1
    }

    /**
     * In-memory thumbnails keyed by the URI string alone, unlike the disk file name, which also
     * folds in dateModified. It has no size limit and is emptied only in
     * onDetachedFromRecyclerView. It is read and written only from main-thread code: binding and
     * the coroutines on each holder's MainScope.
     */
    private val thumbnailCache = HashMap<String, Bitmap>()
    /**
     * Set on first use by either loadCachedThumbnail or saveThumbnail, both of which create the
     * cache subfolder if it is missing.
     */
    private var thumbnailDir: File? = null

    /**
     * List-mode holder; loadJob is the thumbnail coroutine for whichever item the holder currently
     * shows, and it is replaced on each bind.
     */
    private class ListViewHolder(
        val root: View,
        val iconBadge: MaterialCardView,
        val icon: ImageView,
        val thumbnail: ImageView,
        val fileName: TextView,
        val fileType: TextView,
        val fileSize: TextView,
        val fileDate: TextView,
        val overflowButton: View,
        var loadJob: Job? = null
    ) : RecyclerView.ViewHolder(root) {
        /**
         * Each holder owns its own main-thread scope, so the view updates that follow withContext
         * run on the UI thread; jobs in it are cancelled one by one, on rebind and in
         * onViewRecycled.
         */
        val scope: CoroutineScope = MainScope()
    }

    /**
     * Grid-mode counterpart of ListViewHolder; when a thumbnail appears it fades iconBackground
     * instead of recolouring a card.
     */
    private class ExportGridViewHolder(
        val root: View,
        val iconBackground: View,
        val iconView: ImageView,
        val thumbnail: ImageView,
        val nameView: TextView,
        val dateView: TextView,
        val sizeView: TextView,
        val overflowButton: View,
        var thumbnailJob: Job? = null
    ) : RecyclerView.ViewHolder(root) {
        val scope: CoroutineScope = MainScope()
    }

    companion object {
        private val diffCallback = SavedExportDiffCallback()
        /**
         * The locale is taken once when the companion is initialised, and this single formatter is
         * shared by every bind, all of which run on the main thread.
         */
        private val dateFormat = SimpleDateFormat("MMM d, yyyy · h:mm a", Locale.getDefault())
    }

    /**
     * Tests run top to bottom, so an image MIME type wins over any extension, and a .html name
     * maps to the HTML icon even with a text/plain type.
     */
    private fun iconFor(item: SavedExportItem): Int {
        return when {
            item.mimeType.startsWith("image/") -> R.drawable.ic_image
            item.mimeType == "text/html" || item.name.endsWith(".html", ignoreCase = true) -> R.drawable.ic_html
            item.mimeType == "text/plain" || item.name.endsWith(".txt", ignoreCase = true) -> R.drawable.ic_file
            item.mimeType == "application/pdf" || item.name.endsWith(".pdf", ignoreCase = true) -> R.drawable.ic_pdf
            item.name.endsWith(".md") -> R.drawable.ic_markdown
            else -> R.drawable.ic_file
        }
    }

    /**
     * Returns the disk-cached thumbnail for this item's current key, or null when no file exists
     * or decoding fails; since the key includes dateModified, a modified export misses here and is
     * rendered again.
     */
    private fun loadCachedThumbnail(context: android.content.Context, item: SavedExportItem): Bitmap? {
        val dir = thumbnailDir ?: File(context.cacheDir, "export_thumbnails").also { if (!it.exists()) it.mkdirs() }.also { thumbnailDir = it }
        val fileName = cacheKey(item) + ".webp"
        val file = File(dir, fileName)
        if (!file.exists()) return null
        return try {
            BitmapFactory.decodeFile(file.absolutePath)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Produces a thumbnail for images, PDFs and text-like files read through the content resolver,
     * and returns null for other types or on any exception; callers run it on Dispatchers.IO. HTML
     * would match the text branch here, but binding sends HTML to captureWebThumbnail instead.
     */
    private fun renderThumbnail(view: View, item: SavedExportItem): Bitmap? {
        return try {
            val context = view.context
            when {
                item.mimeType.startsWith("image/") -> {
                    var sampleSize = 1
                    // First pass only reads the bounds to pick a sample size near 512px
                    context.contentResolver.openFileDescriptor(item.uri, "r")?.use { fd ->
                        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeFileDescriptor(fd.fileDescriptor, null, options)
                        val w = options.outWidth
                        val h = options.outHeight
                        if (w > 512 || h > 512) {
                            val halfW = w / 2
                            val halfH = h / 2
                            // The doubling stops once half of either side would drop under 512:
                            // for 3000 x 2000, halves 1500 and 1000 move sampleSize from 1 to 2,
                            // then 750 and 500 stop it, so the decode yields 1500 x 1000. A 600 x
                            // 400 image enters the if but keeps sampleSize 1, because 300 is
                            // already below 512.
                            while (halfW / sampleSize >= 512 && halfH / sampleSize >= 512) {
                                sampleSize *= 2
                            }
                        }
                    }
                    // A second descriptor is needed because use closed the first after the bounds
                    // pass; if the first open returned null, this decode still runs at sampleSize
                    // 1, and a null here makes the result null.
                    context.contentResolver.openFileDescriptor(item.uri, "r")?.use { fd2 ->
                        val opts2 = BitmapFactory.Options().apply { inSampleSize = sampleSize }
                        BitmapFactory.decodeFileDescriptor(fd2.fileDescriptor, null, opts2)
                    }
                }
                item.mimeType == "application/pdf" || item.name.endsWith(".pdf", ignoreCase = true) -> {
                    // A null descriptor returns null from the whole function, not just from this
                    // branch.
                    val fd = context.contentResolver.openFileDescriptor(item.uri, "r") ?: return null
                    fd.use { pdfFd ->
                        PdfRenderer(pdfFd).use { renderer ->
                            if (renderer.pageCount <= 0) {
                                null
                            } else {
                                renderer.openPage(0).use { page ->
                                    val targetWidth = 512
                                    // The page is scaled to 512 pixels wide whatever its size: a
                                    // 612 x 792 page gives a scale of about 0.837 and a bitmap of
                                    // roughly 512 x 662.
                                    val scale = targetWidth.toFloat() / page.width.toFloat()
                                    val targetWidth2 = (page.width.toFloat() * scale).toInt()
                                    val targetHeight = (page.height.toFloat() * scale).toInt()
                                    val bitmap = Bitmap.createBitmap(targetWidth2, targetHeight, Bitmap.Config.ARGB_8888)
                                    // Filled white first, because the render only draws page
                                    // content and any unpainted area of a new ARGB_8888 bitmap
                                    // would stay transparent.
                                    bitmap.eraseColor(Color.WHITE)
                                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                    bitmap
                                }
                            }
                        }
                    }
                }
                item.mimeType.startsWith("text/") || item.name.endsWith(".txt", ignoreCase = true) ||
                    item.name.endsWith(".html", ignoreCase = true) || item.name.endsWith(".md", ignoreCase = true) -> {
                    val fd = context.contentResolver.openFileDescriptor(item.uri, "r") ?: return null
                    // Only one read of up to 1000 characters is used; a single read may return
                    // fewer, and that is all the preview gets.
                    val textContent = FileInputStream(fd.fileDescriptor).use { stream ->
                        BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192).use { reader ->
                            val buffer = CharArray(1000)
                            val bytesRead = reader.read(buffer)
                            if (bytesRead > 0) String(buffer, 0, bytesRead) else ""
                        }
                    }
                    // The ParcelFileDescriptor was not opened with use, so it is closed explicitly
                    // here.
                    fd.close()
                    // Blank or empty files give no thumbnail, leaving the type icon in place.
                    if (textContent.isBlank()) return null
                    val width = 512
                    val height = 512
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    // Background and text colours follow the night-mode setting at render time; a
                    // bitmap already cached keeps the colours it was drawn with.
                    val isDark = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    canvas.drawColor(if (isDark) Color.parseColor("#1A1C1E") else Color.parseColor("#FDFDFE"))
                    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                        color = if (isDark) Color.parseColor("#8C9199") else Color.parseColor("#74777F")
                        textSize = 24f
                        typeface = Typeface.MONOSPACE
                    }
                    val lines = textContent.previewText()
                    val padding = 32
                    // Text wraps within 512 minus 32 on each side, which is 448 pixels, and stops
                    // at 16 lines with an ellipsis; the translate below moves the drawing so the
                    // block starts 32 pixels in from the top-left corner.
                    val layout = StaticLayout.Builder.obtain(lines, 0, lines.length, textPaint, width - padding * 2)
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setLineSpacing(0f, 1.2f)
                        .setIncludePad(false)
                        .setMaxLines(16)
                        .setEllipsize(TextUtils.TruncateAt.END)
                        .build()
                    canvas.translate(padding.toFloat(), padding.toFloat())
                    layout.draw(canvas)
                    bitmap
                }
                else -> null
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Reads the whole HTML file on the IO dispatcher, then loads it into an invisible 1080 x 1080
     * WebView attached to the activity's content frame. It suspends until
     * HtmlCaptureWebViewClient, which alone is handed the continuation, resumes it. Returns null
     * when the file cannot be read or when the view's context is not an Activity.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private suspend fun captureWebThumbnail(item: SavedExportItem, view: View): Bitmap? {
        val context = view.context
        val html = withContext(Dispatchers.IO) {
            try {
                context.contentResolver.openInputStream(item.uri)?.bufferedReader()?.use { it.readText() }
            } catch (_: Exception) {
                null
            }
        } ?: return null

        // The WebView needs a window to attach to, so a context that is not an Activity ends with
        // no thumbnail.
        val rootView = (context as? Activity)?.findViewById<FrameLayout>(android.R.id.content) ?: return null

        // An invisible WebView is attached to the window so the page actually lays out and draws
        return suspendCancellableCoroutine { continuation ->
            try { WebView.enableSlowWholeDocumentDraw() } catch (_: Exception) {}

            // Scripts and DOM storage are enabled for the page; useWideViewPort with
            // loadWithOverviewMode lays it out to the viewport width and zooms out to fit it.
            val webView = WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                settings.domStorageEnabled = true
                setInitialScale(100)
                visibility = View.INVISIBLE
            }
            rootView.addView(webView, FrameLayout.LayoutParams(1080, 1080))

            webView.webViewClient = HtmlCaptureWebViewClient(rootView, continuation)

            // On cancellation, which comes from a rebind or recycle, the WebView is detached and
            // destroyed here.
            continuation.invokeOnCancellation {
                rootView.removeView(webView)
                webView.destroy()
            }

            // Loading starts only after the client and the cancellation handler are in place.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
    }

    /**
     * Writes lossy WebP at quality 80 under the same MD5 name that loadCachedThumbnail looks for;
     * any write failure is ignored, so the item is simply rendered again on a later bind.
     */
    private fun saveThumbnail(context: android.content.Context, item: SavedExportItem, bitmap: Bitmap) {
        val dir = thumbnailDir ?: File(context.cacheDir, "export_thumbnails").also { if (!it.exists()) it.mkdirs() }.also { thumbnailDir = it }
        val fileName = cacheKey(item) + ".webp"
        val file = File(dir, fileName)
        try {
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 80, out)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * viewType comes from getItemViewType: 1 inflates the grid card and any other value the list
     * row, and each holder looks up its child views once here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_saved_export_grid, parent, false)
            ExportGridViewHolder(
                root = view,
                iconBackground = view.findViewById(R.id.export_grid_icon_background),
                iconView = view.findViewById(R.id.export_grid_icon),
                thumbnail = view.findViewById(R.id.export_grid_thumbnail),
                nameView = view.findViewById(R.id.export_grid_name),
                dateView = view.findViewById(R.id.export_grid_date),
                sizeView = view.findViewById(R.id.export_grid_size),
                overflowButton = view.findViewById(R.id.export_grid_overflow_button)
            )
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_saved_export, parent, false)
            ListViewHolder(
                root = view,
                iconBadge = view.findViewById(R.id.export_icon_badge),
                icon = view.findViewById(R.id.export_icon),
                thumbnail = view.findViewById(R.id.export_thumbnail),
                fileName = view.findViewById(R.id.export_file_name),
                fileType = view.findViewById(R.id.export_file_type),
                fileSize = view.findViewById(R.id.export_file_size),
                fileDate = view.findViewById(R.id.export_file_date),
                overflowButton = view.findViewById(R.id.export_overflow_button)
            )
        }
    }

    /**
     * Fills the text fields, then either shows a thumbnail from memory at once or shows the type
     * icon and starts a coroutine that tries the disk cache before rendering. Click listeners are
     * set on every bind so they capture the item now at this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is ListViewHolder) {
            holder.fileName.text = item.name
            holder.fileType.text = item.getTypeLabel()
            holder.fileSize.text = item.getFormattedSize()
            holder.fileDate.text = dateFormat.format(Date(item.dateModified))

            val cached = thumbnailCache[item.uri.toString()]
            if (cached != null) {
                holder.icon.visibility = View.GONE
                holder.iconBadge.setCardBackgroundColor(Color.TRANSPARENT)
                holder.thumbnail.setImageBitmap(cached)
                holder.thumbnail.visibility = View.VISIBLE
                // A job from the holder's previous item may still be running and would overwrite
                // this thumbnail, so it is cancelled.
                holder.loadJob?.cancel()
            } else {
                holder.icon.setImageResource(iconFor(item))
                holder.icon.visibility = View.VISIBLE
                holder.thumbnail.visibility = View.GONE
                holder.thumbnail.setImageDrawable(null)
                // The badge colour is a theme attribute resolved for this row's context; only the
                // exact text/html MIME type picks the secondary colour, so a .html name with
                // another type gets the primary one.
                val containerColorAttr = when {
                    item.mimeType.startsWith("image/") -> R.attr.colorTertiaryContainer
                    item.mimeType == "text/html" -> R.attr.colorSecondaryContainer
                    else -> R.attr.colorPrimaryContainer
                }
                val typedValue = TypedValue()
                holder.root.context.theme.resolveAttribute(containerColorAttr, typedValue, true)
                holder.iconBadge.setCardBackgroundColor(typedValue.data)
                holder.loadJob?.cancel()
                // PDFs count as images here because renderThumbnail handles both; HTML also
                // matches isText, but isHtml is tested first inside the job, so it takes the
                // WebView path. Other types keep the icon and start no job.
                val isImage = item.mimeType.startsWith("image/") ||
                    item.mimeType == "application/pdf" ||
                    item.name.endsWith(".pdf", ignoreCase = true)
                val isHtml = item.mimeType == "text/html" || item.name.endsWith(".html", ignoreCase = true)
                val isText = item.mimeType.startsWith("text/") ||
                    item.name.endsWith(".txt", ignoreCase = true) || item.name.endsWith(".md", ignoreCase = true)
                if (isImage || isHtml || isText) {
                    holder.loadJob = holder.scope.launch {
                        // The disk lookup runs before the first suspension point, on the main
                        // thread; a hit is also copied into the memory cache so the next bind
                        // skips the coroutine.
                        val diskBitmap = loadCachedThumbnail(holder.root.context, item)
                        if (diskBitmap != null) {
                            thumbnailCache[item.uri.toString()] = diskBitmap
                            holder.icon.visibility = View.GONE
                            holder.iconBadge.setCardBackgroundColor(Color.TRANSPARENT)
                            holder.thumbnail.setImageBitmap(diskBitmap)
                            holder.thumbnail.visibility = View.VISIBLE
                        } else {
                            // captureWebThumbnail starts on this main-thread scope, where it
                            // creates and attaches the WebView, and switches to IO itself only for
                            // reading; the other types render wholly on IO.
                            val bitmap = if (isHtml) {
                                captureWebThumbnail(item, holder.root)
                            } else {
                                withContext(Dispatchers.IO) {
                                    renderThumbnail(holder.root, item)
                                }
                            }
                            // A null result leaves the icon showing and caches nothing, so the
                            // render is tried again on the next bind.
                            bitmap?.let { bmp ->
                                thumbnailCache[item.uri.toString()] = bmp
                                holder.icon.visibility = View.GONE
                                holder.iconBadge.setCardBackgroundColor(Color.TRANSPARENT)
                                holder.thumbnail.setImageBitmap(bmp)
                                holder.thumbnail.visibility = View.VISIBLE
                                saveThumbnail(holder.root.context, item, bmp)
                            }
                        }
                    }
                }
            }
            holder.root.setOnClickListener { onItemClick(item, holder.root) }
            holder.overflowButton.setOnClickListener { showPopupMenu(it, item) }
        } else if (holder is ExportGridViewHolder) {
            // Same flow as the list branch, except that the type label and size share one line and
            // the icon backdrop is faded rather than recoloured.
            holder.nameView.text = item.name
            holder.dateView.text = dateFormat.format(Date(item.dateModified))
            holder.sizeView.text = "${item.getTypeLabel()} · ${item.getFormattedSize()}"

            val cached = thumbnailCache[item.uri.toString()]
            if (cached != null) {
                holder.thumbnail.setImageBitmap(cached)
                holder.thumbnail.visibility = View.VISIBLE
                holder.iconView.visibility = View.GONE
                // Alpha 0 hides the tinted icon backdrop behind the thumbnail; 0.15 in the other
                // branch brings it back for the icon.
                holder.iconBackground.alpha = 0f
                holder.thumbnailJob?.cancel()
            } else {
                holder.thumbnail.visibility = View.GONE
                holder.iconView.visibility = View.VISIBLE
                holder.iconView.setImageResource(iconFor(item))
                holder.iconBackground.alpha = 0.15f
                holder.thumbnailJob?.cancel()
                val isImage = item.mimeType.startsWith("image/") ||
                    item.mimeType == "application/pdf" ||
                    item.name.endsWith(".pdf", ignoreCase = true)
                val isHtml = item.mimeType == "text/html" || item.name.endsWith(".html", ignoreCase = true)
                val isText = item.mimeType.startsWith("text/") ||
                    item.name.endsWith(".txt", ignoreCase = true) || item.name.endsWith(".md", ignoreCase = true)
                if (isImage || isHtml || isText) {
                    holder.thumbnailJob = holder.scope.launch {
                        val diskBitmap = loadCachedThumbnail(holder.root.context, item)
                        if (diskBitmap != null) {
                            thumbnailCache[item.uri.toString()] = diskBitmap
                            holder.thumbnail.setImageBitmap(diskBitmap)
                            holder.thumbnail.visibility = View.VISIBLE
                            holder.iconView.visibility = View.GONE
                            holder.iconBackground.alpha = 0f
                        } else {
                            val bitmap = if (isHtml) {
                                captureWebThumbnail(item, holder.root)
                            } else {
                                withContext(Dispatchers.IO) {
                                    renderThumbnail(holder.root, item)
                                }
                            }
                            bitmap?.let { bmp ->
                                thumbnailCache[item.uri.toString()] = bmp
                                holder.thumbnail.setImageBitmap(bmp)
                                holder.thumbnail.visibility = View.VISIBLE
                                holder.iconView.visibility = View.GONE
                                holder.iconBackground.alpha = 0f
                                saveThumbnail(holder.root.context, item, bmp)
                            }
                        }
                    }
                }
            }
            holder.root.setOnClickListener { onItemClick(item, holder.root) }
            holder.overflowButton.setOnClickListener { showPopupMenu(it, item) }
        }
    }

    /**
     * Item ids 1 to 3 map to Open, Share and Delete in display order; Open calls onItemClick with
     * the overflow button as the view, not the row root.
     */
    private fun showPopupMenu(view: View, item: SavedExportItem) {
        val popup = PopupMenu(view.context, view).apply {
            menu.add(0, 1, 0, "Open")
            menu.add(0, 2, 1, "Share")
            menu.add(0, 3, 2, "Delete")
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    1 -> { onItemClick(item, view); true }
                    2 -> { onShare(item); true }
                    3 -> { onDelete(item); true }
                    else -> false
                }
            }
        }
        popup.show()
    }

    /**
     * Cancelling here keeps an off-screen row from finishing a render into a holder that is about
     * to show another item; the holder's scope itself stays usable for its next bind.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is ExportGridViewHolder) {
            holder.thumbnailJob?.cancel()
        } else if (holder is ListViewHolder) {
            holder.loadJob?.cancel()
        }
    }

    /**
     * Drops all in-memory bitmaps; the WebP files in the cache folder remain and are read back on
     * later binds.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        thumbnailCache.clear()
    }

    private fun cacheKey(item: SavedExportItem): String {
        val baseStr = "${item.uri}|${item.dateModified}"
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(baseStr.toByteArray())
        // The %02x format keeps leading zeros, so each of the 16 digest bytes always becomes two
        // characters.
        return digest.joinToString("") { "%02x".format(it) }
    }

}
