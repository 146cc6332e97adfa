package app.ui.tasks;

import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import a0.CoroutineLauncher;
import app.heap.HolderScope;
import app.heap.MainDispatcherHolder;
import cardbinding.ItemBookmarkBinding;
import d6.SharedScheduler;
import n5.NoArgCallback;
import n5.SingleArgCallback;
import n5.TwoArgCallback;
import app.cloud.CloudProvider2;
import app.cloud.ThumbnailCache;
import app.cloud.ThumbnailGenerator;
import x5.BackgroundJob;
import x5.DispatcherHolder;

/**
 * Bookmark card holder; thumbnail work runs in its own main-thread scope.
 */
public final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    public static final int DEFAULT_VALUE;
    public BackgroundJob thumbnailJob;
    public final ItemBookmarkBinding binding;
    public final TwoArgCallback onItemClick;
    public final SingleArgCallback onItemLongClick;
    public final ThumbnailGenerator thumbnailGenerator;
    public final ThumbnailCache thumbnailCache;
    public final NoArgCallback defaultProvider;
    public final NoArgCallback settingsGetter;
    public final NoArgCallback contentStateGetter;
    public final NoArgCallback detailStateGetter;
    public final SingleArgCallback uriMapper;
    public final HolderScope scope;

    static {
        DEFAULT_VALUE = 0;
    }

    public ThumbnailViewHolder(ItemBookmarkBinding itemBookmarkBinding, TwoArgCallback onItemClick, SingleArgCallback onItemLongClick, ThumbnailGenerator thumbnailGenerator, ThumbnailCache thumbnailCache, StateProvider stateProvider, SettingsFieldGetter settingsFieldGetter, ContentStateGetter contentStateGetter, DetailStateGetter detailStateGetter, SingleArgCallback uriMapper) {
        super((MaterialCardView) itemBookmarkBinding.root);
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
        SharedScheduler defaultDispatcher = DispatcherHolder.defaultDispatcher;
        // A plain job here, so one failing child cancels the others in this scope.
        this.scope = CoroutineLauncher.createScope(MainDispatcherHolder.main.plus(CoroutineLauncher.createJob()));
    }

    /**
     * The mapper's provider wins; if the mapper is missing or returns null, the default provider
     * is used.
     */
    public static final CloudProvider2 resolveThumbnail(ThumbnailViewHolder thumbnailViewHolder, Uri uri) {
        CloudProvider2 cloudProvider2;
        SingleArgCallback mapper = thumbnailViewHolder.uriMapper;
        if (mapper == null || (cloudProvider2 = (CloudProvider2) mapper.invoke(uri)) == null) {
            cloudProvider2 = (CloudProvider2) thumbnailViewHolder.defaultProvider.invoke();
        }
        return cloudProvider2;
    }
}
