/*
 * RecyclerView adapter that shows starred files from local storage and cloud providers as either
 * list rows or grid tiles. Both layouts bind the same way: the name, a subtitle and an icon
 * derived from the file's URI scheme, listeners for the item and its options button, a
 * theme-matched placeholder, and a thumbnail load launched on the adapter's own main-thread
 * coroutine scope. Each holder keeps the job of its current load, and that job is cancelled on
 * rebind and on recycle, so a late result for an old entry cannot land on a reused view. The view
 * type follows viewMode for all positions at once.
 */
package app.ui.tasks;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.R;
import com.drasabex.app.data.StarredFileEntry;
import com.drasabex.app.data.ViewMode;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import app.cloud.CacheBackend;
import app.cloud.ThumbnailCache;
import app.cloud.StorageBackend;
import app.cloud.ThumbnailGenerator2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class StarredFilesAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks supplied by the owner; this class stores them but never invokes them directly.
     */
    public final Function2 onItemClick;
    public final Function2 onItemLongClick;
    public final Function1 onRowAction;
    public final Function1 onRowMenu;
    public final StorageBackend repository;
    public final CacheBackend settingsStore;
    /**
     * Main dispatcher with a SupervisorJob, so one failing thumbnail load does not cancel the
     * other loads or the scope.
     */
    public final kotlinx.coroutines.CoroutineScope scope;
    /**
     * Starred entries in display order; the list starts empty, so getItemCount is 0 until a list
     * is assigned.
     */
    public List items;
    /**
     * Starts as LIST and is read by getItemViewType for every position.
     */
    public ViewMode viewMode;

    public StarredFilesAdapter(Function2 function1, Function2 function12, ThumbnailGenerator2 storageBackend, ThumbnailCache cacheBackend, Function1 function13, Function1 function2) {
        this.onItemClick = function1;
        this.onItemLongClick = function12;
        this.repository = storageBackend;
        this.settingsStore = cacheBackend;
        this.onRowAction = function13;
        this.onRowMenu = function2;
        this.scope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getMain().plus(kotlinx.coroutines.SupervisorKt.SupervisorJob(null)));
        this.items = kotlin.collections.EmptyList.INSTANCE;
        this.viewMode = ViewMode.LIST;
    }

    /**
     * Derives a drawable id and a subtitle from the entry's URI scheme through three separate
     * lookups: source name, source icon and location text. A null or unknown scheme falls back to
     * Local Storage with the folder icon. Size and date are added only when they are positive.
     */
    public static final kotlin.Pair buildRowInfo(StarredFilesAdapter starredFilesAdapter, StarredFileEntry starredFileEntry, Context context) {
        starredFilesAdapter.getClass();
        String scheme = starredFileEntry.getUri().getScheme();
        String sourceName;
        if (scheme != null) {
            switch (scheme) {
                case "github":
                    sourceName = "GitHub";
                    break;
                case "gitlab":
                    sourceName = "GitLab";
                    break;
                case "dropbox":
                    sourceName = "Dropbox";
                    break;
                case "onedrive":
                    sourceName = "OneDrive";
                    break;
                default:
                    sourceName = "Local Storage";
                    break;
            }
        } else {
            sourceName = "Local Storage";
        }
        String scheme2 = starredFileEntry.getUri().getScheme();
        int i;
        if (scheme2 != null) {
            switch (scheme2) {
                case "github":
                    i = R.drawable.ic_github;
                    break;
                case "gitlab":
                    i = R.drawable.ic_gitlab;
                    break;
                case "dropbox":
                    i = R.drawable.ic_dropbox;
                    break;
                case "onedrive":
                    i = R.drawable.ic_onedrive;
                    break;
                default:
                    i = R.drawable.ic_folder;
                    break;
            }
        } else {
            i = R.drawable.ic_folder;
        }
        String str;
        String scheme3 = starredFileEntry.getUri().getScheme();
        if (scheme3 != null) {
            switch (scheme3) {
                case "github":
                case "gitlab": {
                    // Hosted providers show the authority followed by the path; for example, a
                    // github URI with authority owner and path /repo/README.md gives
                    // owner/repo/README.md.
                    String authority = starredFileEntry.getUri().getAuthority();
                    if (authority == null) {
                        authority = "";
                    }
                    String path2 = starredFileEntry.getUri().getPath();
                    if (path2 == null) {
                        path2 = "";
                    }
                    str = authority.concat(path2);
                    break;
                }
                // These schemes show only the path; content URIs show no location at all.
                case "file":
                case "dropbox":
                case "onedrive":
                    str = starredFileEntry.getUri().getPath();
                    if (str == null) {
                        str = "";
                    }
                    break;
                case "content":
                    str = "";
                    break;
                // Other schemes, and a null scheme below, show the whole URI string.
                default:
                    str = starredFileEntry.getUri().toString();
                    break;
            }
        } else {
            str = starredFileEntry.getUri().toString();
        }
        String formatShortFileSize = starredFileEntry.getSize() > 0 ? Formatter.formatShortFileSize(context, starredFileEntry.getSize()) : "";
        // The date uses the device locale for the month abbreviation, followed by a two-digit day
        // and a four-digit year.
        String format = starredFileEntry.getLastModified() > 0 ? new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date(starredFileEntry.getLastModified())) : "";
        // Joins the metadata: with both parts present it gives " • size • date", with one present
        // it gives " • " and that part, and with neither it gives an empty string.
        String concat = (formatShortFileSize.length() <= 0 || format.length() <= 0) ? formatShortFileSize.length() > 0 ? " • ".concat(formatShortFileSize) : format.length() > 0 ? " • ".concat(format) : "" : " • " + formatShortFileSize + " • " + format;
        // With an empty location (a content URI or an empty path), the location and its separator
        // are left out, so the result is, for example, "Local Storage • size".
        String subtitle = str.length() > 0 ? sourceName + " • " + str + concat : sourceName + concat;
        return new kotlin.Pair(Integer.valueOf(i), subtitle);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int position) {
        // Every position shares one type, 1 for grid and 0 otherwise, which matches the branch in
        // onCreateViewHolder.
        return this.viewMode == ViewMode.GRID ? 1 : 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int position) {
        int intValue;
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        // List-row holders and grid-tile holders are bound separately below; any other holder type
        // is left untouched.
        StarredFileEntry starredFileEntry = (StarredFileEntry) this.items.get(position);
        if (viewHolder instanceof CloudFileViewHolder) {
            CloudFileViewHolder rowHolder = (CloudFileViewHolder) viewHolder;
            Intrinsics.checkNotNullParameter(starredFileEntry, "entry");
            rowHolder.fileName.setText(starredFileEntry.getName());
            Context context = rowHolder.itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            StarredFilesAdapter starredFilesAdapter = rowHolder.adapter;
            kotlin.Pair rowInfo = buildRowInfo(starredFilesAdapter, starredFileEntry, context);
            int intValue2 = ((Number) rowInfo.getFirst()).intValue();
            String str2 = (String) rowInfo.getSecond();
            rowHolder.provider.setText(str2);
            ImageView imageView = rowHolder.driveIcon;
            if (imageView != null) {
                // Local files (file scheme or no scheme) hide the provider icon; other schemes
                // show it, content URIs included with the folder drawable, tinted with the theme's
                // colorOnSurfaceVariant.
                if (starredFileEntry.getUri().getScheme() == null || Intrinsics.areEqual(starredFileEntry.getUri().getScheme(), "file")) {
                    imageView.setVisibility(8);
                } else {
                    imageView.setVisibility(0);
                    imageView.setImageResource(intValue2);
                    TypedValue typedValue = new TypedValue();
                    rowHolder.itemView.getContext().getTheme().resolveAttribute(R.attr.colorOnSurfaceVariant, typedValue, true);
                    // The tint is applied both as a tint list and as an SRC_IN color filter.
                    imageView.setImageTintList(ColorStateList.valueOf(typedValue.data));
                    imageView.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);
                }
            }
            // The mode 0 listener handles taps on the whole row, and the mode 1 listener handles
            // the options button.
            rowHolder.itemView.setOnClickListener(new StarredFileClickListener(starredFilesAdapter, starredFileEntry, rowHolder, 0));
            StarredFileClickListener popupMenuHandler = new StarredFileClickListener(starredFilesAdapter, starredFileEntry, rowHolder, 1);
            rowHolder.optionsButton.setOnClickListener(popupMenuHandler);
            // Cancels any load still running for the entry this holder showed before, so its
            // result cannot overwrite the new one.
            kotlinx.coroutines.Job cacheJob = rowHolder.loadJob;
            if (cacheJob != null) {
                cacheJob.cancel((java.util.concurrent.CancellationException) null);
            }
            rowHolder.loadJob = null;
            ImageView imageView2 = rowHolder.thumbnail;
            if (imageView2 != null) {
                // Masks uiMode with UI_MODE_NIGHT_MASK (48) and compares the result to
                // UI_MODE_NIGHT_YES (32) to pick the dark-theme placeholder.
                if ((rowHolder.itemView.getContext().getResources().getConfiguration().uiMode & 48) == 32) {
                    intValue = R.drawable.ic_markdown_holographic;
                } else {
                    intValue = R.drawable.ic_markdown_holographic_light;
                }
                imageView2.setScaleType(ImageView.ScaleType.CENTER);
                imageView2.setImageResource(intValue);
                // Clearing the tint shows the placeholder in its own colours.
                imageView2.setImageTintList(null);
                kotlin.jvm.functions.Function2 starredThumbnailLoader = (kotlin.jvm.functions.Function2) (scope, cont) -> StarredThumbnailLoaderKt.loadStarredThumbnail(starredFilesAdapter, starredFileEntry, imageView2, (kotlin.coroutines.Continuation) cont);
                // The job is stored on the holder so that the next bind or onViewRecycled can
                // cancel it.
                rowHolder.loadJob = kotlinx.coroutines.BuildersKt.launch(starredFilesAdapter.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, starredThumbnailLoader);
                return;
            }
            return;
        }
        if (!(viewHolder instanceof FileItemViewHolder)) {
            return;
        }
        FileItemViewHolder gridHolder = (FileItemViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(starredFileEntry, "entry");
        gridHolder.fileNameView.setText(starredFileEntry.getName());
        Context context2 = gridHolder.itemView.getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
        StarredFilesAdapter starredFilesAdapter2 = gridHolder.adapter;
        kotlin.Pair rowInfo2 = buildRowInfo(starredFilesAdapter2, starredFileEntry, context2);
        int intValue3 = ((Number) rowInfo2.getFirst()).intValue();
        String str3 = (String) rowInfo2.getSecond();
        gridHolder.providerView.setText(str3);
        ImageView imageView3 = gridHolder.providerBadge;
        if (imageView3 != null) {
            if (starredFileEntry.getUri().getScheme() == null || Intrinsics.areEqual(starredFileEntry.getUri().getScheme(), "file")) {
                imageView3.setVisibility(8);
            } else {
                imageView3.setVisibility(0);
                imageView3.setImageResource(intValue3);
                TypedValue typedValue2 = new TypedValue();
                gridHolder.itemView.getContext().getTheme().resolveAttribute(R.attr.colorOnSurfaceVariant, typedValue2, true);
                imageView3.setImageTintList(ColorStateList.valueOf(typedValue2.data));
                imageView3.setColorFilter(typedValue2.data, PorterDuff.Mode.SRC_IN);
            }
        }
        gridHolder.itemView.setOnClickListener(new StarredEntryClickListener(starredFilesAdapter2, starredFileEntry, gridHolder, 0));
        StarredEntryClickListener popupMenuHandler2 = new StarredEntryClickListener(starredFilesAdapter2, starredFileEntry, gridHolder, 1);
        gridHolder.optionsButton.setOnClickListener(popupMenuHandler2);
        // Grid tiles keep their load job in boundItem, and it is cancelled here for the same
        // reason as in the row branch.
        kotlinx.coroutines.Job cacheJob2 = gridHolder.boundItem;
        if (cacheJob2 != null) {
            cacheJob2.cancel((java.util.concurrent.CancellationException) null);
        }
        gridHolder.boundItem = null;
        ImageView imageView4 = gridHolder.thumbnailView;
        if (imageView4 != null) {
            int thumbnailRes = (gridHolder.itemView.getContext().getResources().getConfiguration().uiMode & 48) != 32
                    ? R.drawable.ic_markdown_holographic_light : R.drawable.ic_markdown_holographic;
            float f = gridHolder.itemView.getContext().getResources().getDisplayMetrics().density;
            // Converts -13 dp to pixels; for example, density 3.0 gives -39. Negative padding lets
            // the FIT_CENTER placeholder draw past the view's bounds.
            int i = (int) (-13 * f);
            imageView4.setPadding(i, i, i, i);
            imageView4.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView4.setImageResource(thumbnailRes);
            imageView4.setImageTintList(null);
            kotlin.jvm.functions.Function2 thumbnailLoadContinuation = (kotlin.jvm.functions.Function2) (scope, cont) -> ThumbnailLoadContinuationKt.loadThumbnail(starredFilesAdapter2, starredFileEntry, imageView4, (kotlin.coroutines.Continuation) cont);
            gridHolder.boundItem = kotlinx.coroutines.BuildersKt.launch(starredFilesAdapter2.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, thumbnailLoadContinuation);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Type 1 inflates the grid tile layout; any other type inflates the list row.
        if (i == 1) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_starred_file_grid, viewGroup, false);
            Intrinsics.checkNotNull(inflate);
            return new FileItemViewHolder(this, inflate);
        }
        View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_starred_file, viewGroup, false);
        Intrinsics.checkNotNull(inflate2);
        return new CloudFileViewHolder(this, inflate2);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onViewRecycled(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        // Stops the thumbnail load of a view that is leaving the screen and clears the reference,
        // so the next bind starts with no job.
        super.onViewRecycled(viewHolder);
        if (viewHolder instanceof CloudFileViewHolder) {
            CloudFileViewHolder rowHolder = (CloudFileViewHolder) viewHolder;
            kotlinx.coroutines.Job cacheJob = rowHolder.loadJob;
            if (cacheJob != null) {
                cacheJob.cancel((java.util.concurrent.CancellationException) null);
            }
            rowHolder.loadJob = null;
            return;
        }
        if (viewHolder instanceof FileItemViewHolder) {
            FileItemViewHolder gridHolder = (FileItemViewHolder) viewHolder;
            kotlinx.coroutines.Job cacheJob2 = gridHolder.boundItem;
            if (cacheJob2 != null) {
                cacheJob2.cancel((java.util.concurrent.CancellationException) null);
            }
            gridHolder.boundItem = null;
        }
    }
}
