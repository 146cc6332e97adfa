/*
 * Grid item holder for file entries. It carries its click and long-click callbacks, the thumbnail
 * generator and cache, and getter functions for settings and state. resolveThumbnail picks the
 * provider for a URI, trying the optional mapper first and falling back to the default provider.
 * Each holder owns a coroutine scope on the main dispatcher for its own work.
 */
package app.ui.tasks;

import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;


import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import com.drasabex.app.databinding.ItemFileGridBinding;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.cloud.CloudProvider2;
import app.cloud.ThumbnailCache;
import app.cloud.ThumbnailGenerator2;

public final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    public static final int DEFAULT_VALUE;
    /**
     * Mutable so the job of the current thumbnail load can be kept and replaced when the holder is
     * rebound.
     */
    public Job thumbnailJob;
    public final ItemFileGridBinding binding;
    public final Function2 onItemClick;
    public final Function1 onItemLongClick;
    public final ThumbnailGenerator2 thumbnailGenerator;
    public final ThumbnailCache thumbnailCache;
    public final Function0 defaultProvider;
    public final Function0 settingsGetter;
    public final Function0 contentStateGetter;
    public final Function0 detailStateGetter;
    /**
     * May be null; resolveThumbnail checks it before use.
     */
    public final Function1 uriMapper;
    public final CoroutineScope scope;

    static {
        DEFAULT_VALUE = 0;
    }

    public ThumbnailViewHolder(ItemFileGridBinding itemBookmarkBinding, Function2 onItemClick, Function1 onItemLongClick, ThumbnailGenerator2 thumbnailGenerator, ThumbnailCache thumbnailCache, Function0 stateProvider, Function0 settingsFieldGetter, Function0 contentStateGetter, Function0 detailStateGetter, Function1 uriMapper) {
        super(itemBookmarkBinding.root);
        this.binding = itemBookmarkBinding;
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.thumbnailGenerator = thumbnailGenerator;
        this.thumbnailCache = thumbnailCache;
        this.defaultProvider = stateProvider;
        this.settingsGetter = settingsFieldGetter;
        this.contentStateGetter = contentStateGetter;
        this.detailStateGetter = detailStateGetter;
        this.uriMapper = uriMapper;
        // Job(null) has no parent, so no outer job cancels this scope; it runs until its own job
        // is cancelled.
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(JobKt.Job(null)));
    }

    public static final CloudProvider2 resolveThumbnail(ThumbnailViewHolder thumbnailViewHolder, Uri uri) {
        CloudProvider2 cloudProvider2;
        Function1 mapper = thumbnailViewHolder.uriMapper;
        // The default is used both when no mapper is set and when the mapper returns null for this
        // URI, so a mapper only has to handle the URIs it knows.
        if (mapper == null || (cloudProvider2 = (CloudProvider2) mapper.invoke(uri)) == null) {
            cloudProvider2 = (CloudProvider2) thumbnailViewHolder.defaultProvider.invoke();
        }
        return cloudProvider2;
    }
}
