/*
 * Binds a list of FileInfo entries to list rows or grid cells, picking the layout from the
 * adapter-wide viewMode. onCreateViewHolder gives each holder the adapter's callbacks. It also
 * gives lambdas that read sortOption, theme, currentProvider and isSelecting on each call, so
 * later changes to those vars reach existing holders at their next bind. onBindViewHolder fills in
 * the name, the metadata line, the icon, the drive indicator and the click listeners, then starts
 * a coroutine on the holder's scope to load a thumbnail for files. Each new file bind and each
 * recycle cancels the holder's previous thumbnailJob, so a load started for an earlier item is
 * stopped before the view shows another.
 */
package app.ui.tasks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.drasabex.app.R
import com.drasabex.app.data.FileInfo
import com.drasabex.app.data.Theme
import com.drasabex.app.data.ViewMode
import com.drasabex.app.databinding.ItemFileBinding
import com.drasabex.app.databinding.ItemFileGridBinding
import kotlinx.coroutines.launch
import m2.Formatter
import app.cloud.CloudCache
import app.cloud.CloudProvider
import app.cloud.CloudProvider2
import app.cloud.ThumbnailCache
import app.cloud.ThumbnailGenerator2
import app.color.ColorHelper

/**
 * ListAdapter diffs submitted lists with FileInfoDiffCallback, and getItem(position) in
 * onBindViewHolder reads from the list currently held.
 */
class FileListAdapter(
    val clickHandler: (Any?, Any?) -> Any?,
    val selectionCallback: FileBrowserCallback,
    val optionsCallback: ThumbnailGenerator2,
    val contextMenuCallback: ThumbnailCache,
    var sortOption: CloudProvider2,
    var theme: Theme,
    var currentProvider: CloudProvider,
    cloudCache: CloudCache,
    val storageProviderSupplier: FileBrowserCallback
) : ListAdapter<FileInfo, RecyclerView.ViewHolder>(FileInfoDiffCallback()) {

    /**
     * Read only in onCreateViewHolder. When false, holders get a null long-click callback, which
     * also hides their options button at bind. The choice is fixed per holder when it is created,
     * so toggling this affects only holders created afterwards.
     */
    var selectionEnabled: Boolean = false

    /**
     * Read through a lambda on every bind. The list branch reads it through onExtraLoad under the
     * name isCloudMode, which switches how the drive indicator is chosen.
     */
    var isSelecting: Boolean = false

    /**
     * Sets the view type of every position at once: LIST maps to type 0 and GRID to type 1.
     */
    var viewMode: ViewMode = ViewMode.LIST

    companion object {
        /**
         * Lowercase extensions without the dot. Bind lowercases the name's suffix before the
         * lookup, so "Photo.JPG" counts as an image.
         */
        val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "svg")
    }

    /**
     * Returns the same type for every position, so the whole list switches layout together. These
     * numbers must match the cases in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (viewMode) {
            ViewMode.LIST -> 0
            ViewMode.GRID -> 1
        }
    }

    /**
     * Type 0 builds a list-row holder with named arguments and type 1 a grid holder with
     * positional ones. Any other value throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                // attachToRoot is false so RecyclerView attaches the view itself, while parent
                // still supplies the layout params.
                val binding = ItemFileBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                // Callbacks such as clickHandler are passed once. sortOption, theme,
                // currentProvider and isSelecting are wrapped in lambdas so each bind reads the
                // adapter's current value rather than the value at creation.
                ThumbnailViewHolder2(
                    binding = binding,
                    onItemClick = clickHandler,
                    onItemLongClick = if (selectionEnabled) selectionCallback else null,
                    onOptionsClick = optionsCallback,
                    onContextMenuClick = contextMenuCallback,
                    onIsSelectingProvider = { sortOption },
                    onThemeProvider = { theme },
                    onOverlayLoad = { currentProvider },
                    onExtraLoad = { isSelecting },
                    onDefaultStorageProvider = storageProviderSupplier
                )
            }

            1 -> {
                val binding = ItemFileGridBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                // Arguments are positional here, so their order must match the ThumbnailViewHolder
                // constructor. The same callbacks and lambdas as the list row are passed, in the
                // same order.
                ThumbnailViewHolder(
                    binding,
                    clickHandler,
                    if (selectionEnabled) selectionCallback else null,
                    optionsCallback,
                    contextMenuCallback,
                    { sortOption },
                    { theme },
                    { currentProvider }, // Lambda to provide the current cloud status
                    { isSelecting },
                    storageProviderSupplier
                )
            }

            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    /**
     * Branches on the holder's class rather than on the view type. A holder of any other class is
     * left untouched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val file = getItem(position)
        val imageExtensions = IMAGE_EXTENSIONS // Use constant from companion object
        when (holder) {
            is ThumbnailViewHolder2 -> {
                val binding = holder.binding
                // Check if this is the parent folder ".."
                val isParentFolder = file.name == ".."

                // Directories show folderIconView and hide the badge with INVISIBLE, which keeps
                // its layout space so rows stay aligned. The ".." entry gets the back-folder
                // drawable, other folders the filled one.
                if (file.isDirectory) {
                    // Directory Item specific views
                    binding.iconBadge.visibility = View.INVISIBLE
                    binding.folderIconView.visibility = View.VISIBLE
                    if (isParentFolder) {
                        binding.folderIconView.setImageResource(R.drawable.ic_folder_back_premium)
                    } else {
                        binding.folderIconView.setImageResource(R.drawable.ic_folder_filled_premium)
                    }
                    binding.folderIconView.setBackgroundResource(R.drawable.bg_folder_list)
                    // Clearing the tint keeps the folder drawable's own colors.
                    binding.folderIconView.imageTintList = null

                    // Add some padding for folder icons to prevent cutting
                    val density = binding.root.context.resources.displayMetrics.density
                    // 10 dp is converted to pixels and truncated: at density 2.75 this gives 27
                    // px.
                    val padding = (10 * density).toInt()
                    binding.folderIconView.setPadding(padding, padding, padding, padding)
                } else {
                    // File Item specific views
                    binding.folderIconView.visibility = View.INVISIBLE
                    binding.folderIconView.background = null
                    binding.iconBadge.visibility = View.VISIBLE
                    binding.iconView.visibility = View.VISIBLE
                    // The list thumbnail view starts hidden and emptied, so a bitmap from the item
                    // this row showed before is not visible while the new one loads.
                    binding.listThumbnailView.visibility = View.GONE

                    binding.listThumbnailView.setImageDrawable(null)

                    // Cancels any load still running for the previous item before a new job is
                    // stored in the same field.
                    holder.thumbnailJob?.cancel()
                    
                    val isPdf = file.name.lowercase().endsWith(".pdf")
                    // With the "" default, a name without a dot gets an empty extension, which
                    // matches no image type. "notes.tar.gz" yields "gz".
                    val extension = file.name.substringAfterLast('.', "").lowercase()
                    val isImage = imageExtensions.contains(extension)

                    // The placeholder icon is set before any loading starts. PDF is checked first,
                    // so a name ending in .pdf never takes the image path.
                    val iconRes = when {
                        isPdf -> R.drawable.ic_pdf
                        isImage -> R.drawable.ic_image
                        else -> R.drawable.ic_markdown
                    }
                    binding.iconView.setImageResource(iconRes)
                    // Tinted with the theme's colorOnSurfaceVariant, resolved from the icon view's
                    // context.
                    binding.iconView.imageTintList = android.content.res.ColorStateList.valueOf(
                        ColorHelper.resolveColorFromView(com.drasabex.app.R.attr.colorOnSurfaceVariant, binding.iconView)
                    )
                    binding.iconView.contentDescription = "${file.name}"

                    when {
                        // Each case stores its job in thumbnailJob so the next bind or
                        // onViewRecycled can cancel it.
                        isPdf -> holder.thumbnailJob = holder.scope.launch { PdfThumbnailLoader(holder, file).load() }
                        isImage -> holder.thumbnailJob = holder.scope.launch { ThumbnailLoader3(holder, file) }
                        else -> {
                            // Switch to holographic markdown icon for non-image files
                            val iconRes = if ((binding.root.context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
                                R.drawable.ic_markdown_holographic
                            } else {
                                R.drawable.ic_markdown_holographic_light
                            }
                            // Files that are neither PDF nor image swap the tinted placeholder for
                            // a holographic drawable. The dark variant is used when uiMode's night
                            // bits equal UI_MODE_NIGHT_YES, the light one otherwise, and the tint
                            // is cleared so the drawable keeps its own colors.
                            binding.iconView.setImageResource(iconRes)
                            binding.iconView.imageTintList = null
                            holder.thumbnailJob = holder.scope.launch { holder.loadThumbnail(file) }
                        }
                    }
                }

                // Item Name
                binding.nameTextView.text = if (isParentFolder && file.path.isNotEmpty()) file.path else file.name

                // Label for the metadata line. Normal entries use their URI scheme: the four known
                // schemes map to names, and any other or null scheme maps to the local storage
                // string. The ".." entry instead uses the provider from onOverlayLoad, which for
                // rows built in this adapter is currentProvider.
                val storageBackend = if (!isParentFolder) {
                    file.uri.scheme?.let { scheme ->
                        when (scheme) {
                            "github" -> "GitHub"
                            "gitlab" -> "GitLab"
                            "dropbox" -> "Dropbox"
                            "onedrive" -> "OneDrive"
                            else -> binding.root.context.getString(R.string.local_storage)
                        }
                    } ?: binding.root.context.getString(R.string.local_storage)
                } else {
                    when (holder.onOverlayLoad.invoke()) {
                        CloudProvider.GITHUB -> "GitHub"
                        CloudProvider.GITLAB -> "GitLab"
                        CloudProvider.DROPBOX -> "Dropbox"
                        CloudProvider.ONEDRIVE -> "OneDrive"
                        else -> binding.root.context.getString(R.string.local_storage)
                    }
                }
                val formattedSize = Formatter.formatSize(file.size)
                // For rows built in onCreateViewHolder, onExtraLoad returns the adapter's
                // isSelecting. The result is named isCloudMode here and decides where
                // effectiveProvider comes from below.
                val isCloudMode = holder.onExtraLoad.invoke()

                // Segments are joined with " • ", and the size segment is dropped when size is 0
                // or less. Directories end with the folder label. Files prefer lastOpened with an
                // "Opened" prefix and fall back to lastModified. For example, a file with positive
                // size and no lastOpened shows backend, formatted size, then its modified date.
                binding.metadataTextView.text = if (file.isDirectory) {
                    if (file.size > 0) {
                        "$storageBackend • $formattedSize • ${binding.root.context.getString(R.string.folder_metadata)}"
                    } else {
                        "$storageBackend • ${binding.root.context.getString(R.string.folder_metadata)}"
                    }
                } else {
                    if (file.lastOpened != null) {
                        // The !! follows the null check on the line above.
                        val dateTime = Formatter.formatDate(file.lastOpened!!)
                        if (file.size > 0) {
                            "$storageBackend • $formattedSize • Opened $dateTime"
                        } else {
                            "$storageBackend • Opened $dateTime"
                        }
                    } else {
                        if (file.size > 0) {
                            "$storageBackend • $formattedSize • ${
                                Formatter.formatDate(
                                    file.lastModified
                                )
                            }"
                        } else {
                            "$storageBackend • ${Formatter.formatDate(file.lastModified)}"
                        }
                    }
                }

                // In cloud mode the provider comes from each file's own URI scheme. Otherwise
                // every row uses the provider bound to the holder, so when that provider is not
                // LOCAL every file row is marked with it.
                val boundProvider = holder.onOverlayLoad.invoke()
                // Show drive indicator for cloud files or when in cloud mode (but not for directories)
                val effectiveProvider = if (isCloudMode) {
                    when (file.uri.scheme) {
                        "github" -> CloudProvider.GITHUB
                        "gitlab" -> CloudProvider.GITLAB
                        "dropbox" -> CloudProvider.DROPBOX
                        "onedrive" -> CloudProvider.ONEDRIVE
                        // Local schemes and a missing scheme map to LOCAL, the same result as any
                        // unrecognised scheme.
                        null, "file", "content" -> CloudProvider.LOCAL
                        else -> CloudProvider.LOCAL
                    }
                } else {
                    boundProvider
                }
                // Worked cases: in cloud mode, scheme "dropbox" shows the Dropbox icon. In cloud
                // mode an unrecognised scheme such as "ftp" still shows the indicator, but
                // effectiveProvider is LOCAL, so the generic cloud icon is used. Outside cloud
                // mode the indicator shows whenever the bound provider is not LOCAL.
                val shouldShow =
                    (isCloudMode && file.uri.scheme != null && file.uri.scheme != "file" && file.uri.scheme != "content") ||
                            (!isCloudMode && effectiveProvider != CloudProvider.LOCAL)
                // Directories never get the indicator, even when shouldShow is true.
                if (shouldShow && !file.isDirectory) {
                    binding.driveIndicatorIcon.visibility = View.VISIBLE
                    // Set contentDescription and icon based on effectiveProvider
                    when (effectiveProvider) {
                        CloudProvider.GITHUB -> {
                            binding.driveIndicatorIcon.setImageResource(R.drawable.ic_github)
                            binding.driveIndicatorIcon.contentDescription = "GitHub file"
                        }

                        CloudProvider.GITLAB -> {
                            binding.driveIndicatorIcon.setImageResource(R.drawable.ic_gitlab)
                            binding.driveIndicatorIcon.contentDescription = "GitLab file"
                        }

                        CloudProvider.DROPBOX -> {
                            binding.driveIndicatorIcon.setImageResource(R.drawable.ic_dropbox)
                            binding.driveIndicatorIcon.contentDescription = "Dropbox file"
                        }

                        CloudProvider.ONEDRIVE -> {
                            binding.driveIndicatorIcon.setImageResource(R.drawable.ic_onedrive)
                            binding.driveIndicatorIcon.contentDescription = "OneDrive file"
                        }

                        else -> {
                            binding.driveIndicatorIcon.setImageResource(R.drawable.ic_cloud) // Default cloud icon
                            binding.driveIndicatorIcon.contentDescription = "${binding.root.context.getString(R.string.cloud_file)}"
                        }
                    }
                     // Subtle tint for cloud view, primary for local view
                     if (isCloudMode) {
                        // resolveAttribute with resolveRefs true leaves the resolved color int in
                        // data, which is then wrapped as a single-color tint list.
                        val typedValue = android.util.TypedValue()
                        binding.root.context.theme.resolveAttribute(com.drasabex.app.R.attr.colorOnSurfaceVariant, typedValue, true)
                        binding.driveIndicatorIcon.imageTintList = android.content.res.ColorStateList.valueOf(typedValue.data)
                     } else {
                        val typedValue = android.util.TypedValue()
                        binding.root.context.theme.resolveAttribute(com.drasabex.app.R.attr.colorPrimary, typedValue, true)
                        binding.driveIndicatorIcon.imageTintList = android.content.res.ColorStateList.valueOf(typedValue.data)
                     }
                } else {
                    binding.driveIndicatorIcon.visibility = View.GONE
                }

                // Options button - show for all items except directories
                val showOptions = holder.onItemLongClick != null && !file.isDirectory
                // Visibility depends on whether the holder got a long-click callback at creation,
                // so rows created while selectionEnabled was false never show the button.
                binding.btnOptions.visibility = if (showOptions) View.VISIBLE else View.GONE

                if (showOptions) {
                    // The button and the row root both get a FileItemClickListener, but with the
                    // holder and file arguments in opposite order.
                    binding.btnOptions.setOnClickListener(FileItemClickListener(holder, file))
                }

                // Ensure root is clickable for both files and folders
                binding.root.setOnClickListener(FileItemClickListener(file, holder))
            }

            is ThumbnailViewHolder -> {
                val binding = holder.binding

                // Grid cells build the same scheme-based label, with a null or unknown scheme
                // mapped to the local storage string.
                val metadataText = file.uri.scheme?.let { scheme ->
                    when (scheme) {
                        "github" -> "GitHub"
                        "gitlab" -> "GitLab"
                        "dropbox" -> "Dropbox"
                        "onedrive" -> "OneDrive"
                        else -> binding.root.context.getString(R.string.local_storage)
                    }
                } ?: binding.root.context.getString(R.string.local_storage)

                val formattedSize = Formatter.formatSize(file.size)
                // isCloudMode is read from the holder's detailStateGetter and cast to Boolean. The
                // cast throws ClassCastException if the getter returns anything else.
                val isCloudMode = (holder.detailStateGetter.invoke() as Boolean)
                // Second metadata segment: "Opened" plus lastOpened when set, otherwise the bare
                // lastModified date.
                val metadataText2 = if (file.lastOpened != null) {
                    "Opened ${Formatter.formatDate(file.lastOpened!!)}"
                } else {
                    Formatter.formatDate(file.lastModified)
                }
                
                // Clear the background of the name text's container
                val nameTextBackground = binding.nameTextView.parent as View
                nameTextBackground.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                
                // The ".." entry shows its path when non-empty, else "..". It hides both the date
                // view and its container with INVISIBLE, so the cell keeps its height. minLines of
                // 2 on both paths keeps names of any length at the same height across the grid.
                if (file.name == "..") {
                    binding.nameTextView.text = if (file.path.isNotEmpty()) file.path else ".."
                    binding.nameTextView.minLines = 2
                    binding.dateTextView.visibility = View.INVISIBLE
                    (binding.dateTextView.parent as View).visibility = View.INVISIBLE
                } else {
                    binding.nameTextView.text = file.name
                    // Ensure text can wrap to 2 lines for long file names
                    binding.nameTextView.minLines = 2
                    binding.dateTextView.visibility = View.VISIBLE
                    // Same " • " joining as the list row. Directories get the folder label, and
                    // files get the size when above 0 plus the opened or modified date.
                    binding.dateTextView.text = if (file.isDirectory) {
                        if (file.size > 0) {
                            "$metadataText • $formattedSize • ${binding.root.context.getString(R.string.folder_metadata)}"
                        } else {
                            "$metadataText • ${binding.root.context.getString(R.string.folder_metadata)}"
                        }
                    } else {
                        if (file.size > 0) {
                            "$metadataText • $formattedSize • $metadataText2"
                        } else {
                            "$metadataText • $metadataText2"
                        }
                    }
                    (binding.dateTextView.parent as View).visibility = View.VISIBLE
                }

                // The thumbnail area is set for three cases in turn: the ".." entry, directories,
                // then files. Both folder cases use 28 dp padding (84 px at density 3), the grid
                // folder background and an untinted drawable, and hide the drive indicator.
                if (file.name == "..") {
                    // Parent folder (..) specific UI
                    binding.thumbnailImageView.setImageResource(R.drawable.ic_folder_back_premium)
                    binding.thumbnailImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    val padding = (28 * binding.root.context.resources.displayMetrics.density).toInt()
                    binding.thumbnailImageView.setPadding(padding, padding, padding, padding)
                    binding.thumbnailImageView.contentDescription = "Parent Folder"
                    binding.thumbnailImageView.setBackgroundResource(R.drawable.bg_folder_grid)
                    binding.thumbnailImageView.imageTintList = null // Use original holographic icon colors
                    binding.driveIndicatorIcon.visibility = View.GONE
                } else if (file.isDirectory) {
                    binding.thumbnailImageView.setImageResource(R.drawable.ic_folder_filled_premium)
                    binding.thumbnailImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    val padding = (28 * binding.root.context.resources.displayMetrics.density).toInt()
                    binding.thumbnailImageView.setPadding(padding, padding, padding, padding)
                    binding.thumbnailImageView.contentDescription = "Folder: ${file.name}"
                    binding.thumbnailImageView.setBackgroundResource(R.drawable.bg_folder_grid)

                    binding.thumbnailImageView.imageTintList = null // Use original holographic icon colors

                    // Hide drive indicator for directories
                    binding.driveIndicatorIcon.visibility = View.GONE
                } else {
                    // Reset ImageView properties for non-directory items
                    binding.thumbnailImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    // Clears the folder background and tint that a reused cell may carry from a
                    // directory bind. Each file case below then sets its own padding, scale type
                    // and placeholder.
                    binding.thumbnailImageView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    binding.thumbnailImageView.imageTintList = null

                    // Cancel any existing thumbnail generation
                    holder.thumbnailJob?.cancel()

                    val isPdf = file.name.lowercase().endsWith(".pdf")
                    // PDFs get a tinted placeholder, and loadPdfThumbnail runs in the holder's
                    // scope. The job is kept so the next bind or a recycle can cancel it.
                    if (isPdf) {
                        // Use padding, FIT_CENTER, a tinted PDF icon and a transparent background for PDFs
                        val padding = (28 * binding.root.context.resources.displayMetrics.density).toInt()
                        binding.thumbnailImageView.setPadding(padding, padding, padding, padding)
                        binding.thumbnailImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                        binding.thumbnailImageView.setImageResource(R.drawable.ic_pdf)
                        binding.thumbnailImageView.imageTintList = android.content.res.ColorStateList.valueOf(
                            ColorHelper.resolveColorFromView(com.drasabex.app.R.attr.colorOnSurfaceVariant, binding.thumbnailImageView)
                        )
                        binding.thumbnailImageView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                        binding.thumbnailImageView.contentDescription = "PDF file: ${file.name}"
                        holder.thumbnailJob = holder.scope.launch { loadPdfThumbnail(holder, file) }
                    } else {
                        // Check if it's an image file
                        val fileExtension = file.name.substringAfterLast('.', "").lowercase()

                        // Same extension test as the list row. Images get a tinted ic_image
                        // placeholder; other files get the untinted ic_markdown one with a
                        // description saying a thumbnail is loading. Each case starts its own
                        // loader coroutine.
                        if (imageExtensions.contains(fileExtension)) {
                            // Use padding, FIT_CENTER, a tinted image icon and a transparent background for images
                            val padding = (28 * binding.root.context.resources.displayMetrics.density).toInt()
                            binding.thumbnailImageView.setPadding(padding, padding, padding, padding)
                            binding.thumbnailImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                            binding.thumbnailImageView.setImageResource(R.drawable.ic_image)
                            binding.thumbnailImageView.imageTintList = android.content.res.ColorStateList.valueOf(
                                ColorHelper.resolveColorFromView(com.drasabex.app.R.attr.colorOnSurfaceVariant, binding.thumbnailImageView)
                            )
                            binding.thumbnailImageView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                            binding.thumbnailImageView.contentDescription = "Image file: ${file.name}"
                            // Load actual image thumbnail
                            holder.thumbnailJob = holder.scope.launch { ThumbnailLoader(holder, file) }
                        } else {
                            // Use padding, FIT_CENTER, original markdown icon and a transparent background for markdown files
                            val padding = (28 * binding.root.context.resources.displayMetrics.density).toInt()
                            binding.thumbnailImageView.setPadding(padding, padding, padding, padding)
                            binding.thumbnailImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                            binding.thumbnailImageView.setImageResource(R.drawable.ic_markdown)
                            binding.thumbnailImageView.imageTintList = null // Use original markdown icon colors
                            binding.thumbnailImageView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                            binding.thumbnailImageView.contentDescription = "Loading thumbnail for ${file.name}"

                            // Start async thumbnail generation
                            holder.thumbnailJob = holder.scope.launch { FileThumbnailLoader(holder, file) }
                        }
                    }

                    // contentStateGetter supplies the provider used outside cloud mode. The show
                    // test matches the list row's, and directories never reach this code.
                    val currentProvider = holder.contentStateGetter.invoke()
                    val shouldShowDrive =
                        (isCloudMode && file.uri.scheme != null && file.uri.scheme != "file" && file.uri.scheme != "content") ||
                                (!isCloudMode && currentProvider != CloudProvider.LOCAL)
                    if (shouldShowDrive) {
                        binding.driveIndicatorIcon.visibility = View.VISIBLE

                        val effectiveProvider = if (isCloudMode) {
                            when (file.uri.scheme) {
                                "github" -> CloudProvider.GITHUB
                                "gitlab" -> CloudProvider.GITLAB
                                "dropbox" -> CloudProvider.DROPBOX
                                "onedrive" -> CloudProvider.ONEDRIVE
                                null, "file", "content" -> CloudProvider.LOCAL
                                else -> CloudProvider.LOCAL
                            }
                        } else {
                            currentProvider
                        }

                        // LOCAL and any other provider both get the generic cloud icon and
                        // description. In cloud mode this happens for a shown file whose scheme is
                        // none of the four known ones.
                        when (effectiveProvider) {
                            CloudProvider.GITHUB -> {
                                binding.driveIndicatorIcon.setImageResource(R.drawable.ic_github)
                                binding.driveIndicatorIcon.contentDescription = "GitHub file"
                            }

                            CloudProvider.GITLAB -> {
                                binding.driveIndicatorIcon.setImageResource(R.drawable.ic_gitlab)
                                binding.driveIndicatorIcon.contentDescription = "GitLab file"
                            }

                            CloudProvider.DROPBOX -> {
                                binding.driveIndicatorIcon.setImageResource(R.drawable.ic_dropbox)
                                binding.driveIndicatorIcon.contentDescription = "Dropbox file"
                            }

                            CloudProvider.ONEDRIVE -> {
                                binding.driveIndicatorIcon.setImageResource(R.drawable.ic_onedrive)
                                binding.driveIndicatorIcon.contentDescription = "OneDrive file"
                            }

                            CloudProvider.LOCAL -> {
                                binding.driveIndicatorIcon.setImageResource(R.drawable.ic_cloud)
                                binding.driveIndicatorIcon.contentDescription = "${binding.root.context.getString(R.string.cloud_file)}"
                            }

                            else -> {
                                binding.driveIndicatorIcon.setImageResource(R.drawable.ic_cloud)
                                binding.driveIndicatorIcon.contentDescription = "${binding.root.context.getString(R.string.cloud_file)}"
                            }
                        }
                         // Subtle tint for cloud view, primary for local view
                         if (isCloudMode) {
                            val typedValue = android.util.TypedValue()
                            binding.root.context.theme.resolveAttribute(com.drasabex.app.R.attr.colorOnSurfaceVariant, typedValue, true)
                            binding.driveIndicatorIcon.imageTintList = android.content.res.ColorStateList.valueOf(typedValue.data)
                         } else {
                            val typedValue = android.util.TypedValue()
                            binding.root.context.theme.resolveAttribute(com.drasabex.app.R.attr.colorPrimary, typedValue, true)
                            binding.driveIndicatorIcon.imageTintList = android.content.res.ColorStateList.valueOf(typedValue.data)
                         }
                    } else {
                        binding.driveIndicatorIcon.visibility = View.GONE
                    }
                }

                // Show options button for all items except directories
                val showOptions = holder.onItemLongClick != null && !file.isDirectory
                binding.btnOptions.visibility = if (showOptions) View.VISIBLE else View.GONE

                if (showOptions) {
                    // As in the list row, the button needs a long-click callback from creation and
                    // a non-directory item. FileEntryClickListener is used here, with holder and
                    // file swapped between the button and the root.
                    binding.btnOptions.setOnClickListener(FileEntryClickListener(holder, file))
                }

                binding.root.setOnClickListener(FileEntryClickListener(file, holder))
            }
        }
    }

    /**
     * Runs when RecyclerView recycles a view. It cancels the holder's thumbnail job, so a load
     * started for an item that scrolled away is stopped before the holder is rebound. super is
     * called first, and holders of other classes are not touched.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        when (holder) {
            is ThumbnailViewHolder -> {
                holder.thumbnailJob?.cancel()
            }

            is ThumbnailViewHolder2 -> {
                holder.thumbnailJob?.cancel()
            }
        }
    }

}
