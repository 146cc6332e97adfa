/*
 * Coroutine body that applies a generated bitmap as an export item's thumbnail through the
 * adapter. create copies the adapter, holder, item and bitmap into a fresh instance for each
 * continuation. invoke builds that instance and runs its body, and the body finishes without
 * suspending.
 */
package app.ui.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import com.drasabex.app.data.SavedExportItem;

import a5.UnitValue;
import e5.ContinuationHandle;
import f5.SuspendState;
import g5.SuspendBlock;
import n5.TwoArgCallback;
import r3.CoroutineResults;
import x5.TaskScope;

public final class ExportThumbnailSaveCoroutine extends SuspendBlock implements TwoArgCallback {
    public final ExportsAdapter adapter;
    public final Bitmap bitmap;
    public final SavedExportItem item;
    public final ListViewHolder holder;

    public ExportThumbnailSaveCoroutine(ExportsAdapter exportsAdapter, ListViewHolder listViewHolder, SavedExportItem savedExportItem, Bitmap bitmap, ContinuationHandle continuation) {
        super(2, continuation);
        this.adapter = exportsAdapter;
        this.holder = listViewHolder;
        this.item = savedExportItem;
        this.bitmap = bitmap;
    }

    @Override
    public final ContinuationHandle create(Object obj, ContinuationHandle continuation) {
        return new ExportThumbnailSaveCoroutine(this.adapter, this.holder, this.item, this.bitmap, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call works on a new instance from create, so state from an earlier run never
        // carries into this one.
        ExportThumbnailSaveCoroutine exportThumbnailSaveCoroutine = (ExportThumbnailSaveCoroutine) create((TaskScope) obj, (ContinuationHandle) obj2);
        UnitValue unit = UnitValue.VALUE;
        exportThumbnailSaveCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        CoroutineResults.checkResult(obj);
        // The context is read from the holder's item view when the body runs, not when the
        // coroutine was built.
        Context context = this.holder.itemView.getContext();
        ExportsAdapter.applyThumbnail(this.adapter, context, this.item, this.bitmap);
        return UnitValue.VALUE;
    }
}
