/*
 * Coroutine body that stores an already produced thumbnail for a saved export. It passes the
 * adapter, the item view's context, the item and the bitmap to ExportsAdapter.cacheThumbnail.
 * invoke runs a new instance from create and returns Unit whatever the body yields.
 */
package app.ui.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import a5.Unit;
import com.drasabex.app.data.SavedExportItem;
import e5.Continuation;
import f5.CoroutineSingletons;
import g5.SuspendLambda;
import n5.Function2;
import s3.Intrinsics;
import x5.CoroutineScope;

public final class SavedExportThumbnailJob extends SuspendLambda implements Function2 {
    public final ExportsAdapter adapter;
    public final ExportGridViewHolder holder;
    public final SavedExportItem item;
    public final Bitmap bitmap;

    public SavedExportThumbnailJob(ExportsAdapter exportsAdapter, ExportGridViewHolder exportGridViewHolder, SavedExportItem savedExportItem, Bitmap bitmap, Continuation continuation) {
        super(2, continuation);
        this.adapter = exportsAdapter;
        this.holder = exportGridViewHolder;
        this.item = savedExportItem;
        this.bitmap = bitmap;
    }

    /**
     * Builds a new instance bound to the new continuation, carrying the same four captured values;
     * the scope argument is not kept.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SavedExportThumbnailJob(this.adapter, this.holder, this.item, this.bitmap, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SavedExportThumbnailJob job = (SavedExportThumbnailJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        r3.a_2.R(obj);
        ExportsAdapter exportsAdapter = this.adapter;
        // The context is read from the holder's item view when the body runs, not when the job is
        // built.
        Context context = this.holder.itemView.getContext();
        Intrinsics.i(context, "getContext(...)");
        // The bitmap was supplied at construction; this body only hands it on for caching and
        // produces nothing itself.
        ExportsAdapter.cacheThumbnail(exportsAdapter, context, this.item, this.bitmap);
        return Unit.INSTANCE;
    }
}
