/*
 * Coroutine body that loads the cached thumbnail for one saved export using the row view's
 * context, and returns whatever the adapter's loader produces. create copies the captured item,
 * holder and adapter into a fresh instance for each run, and invoke starts that instance with
 * Unit.
 */
package app.ui.tasks;

import android.content.Context;

import com.drasabex.app.data.SavedExportItem;

import a5.Unit;
import e5.Continuation;
import f5.CoroutineSingletons;
import g5.SuspendLambda;
import n5.Function2;
import r3.CoroutineResults;
import s3.Intrinsics;
import x5.CoroutineScope;

public final class ThumbnailDecoder extends SuspendLambda implements Function2 {
    public final ExportsAdapter adapter;
    public final ListViewHolder holder;
    public final SavedExportItem item;

    public ThumbnailDecoder(SavedExportItem savedExportItem,
                            ListViewHolder listViewHolder,
                            ExportsAdapter exportsAdapter,
                            Continuation continuation) {
        super(2, continuation);
        this.adapter = exportsAdapter;
        this.holder = listViewHolder;
        this.item = savedExportItem;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ThumbnailDecoder(this.item, this.holder, this.adapter, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ThumbnailDecoder) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the coroutine was resumed with a failure, this rethrows it before any work is done.
        CoroutineResults.throwOnFailure(obj);
        Context context = this.holder.itemView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        // The loader's return value becomes the coroutine's result. The call takes no
        // continuation, so this body runs to completion without suspending, on whatever dispatcher
        // launched it.
        return ExportsAdapter.loadCachedThumbnail(this.adapter, context, this.item);
    }
}
