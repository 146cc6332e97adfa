/*
 * Coroutine body that builds a thumbnail for one saved export card by handing the holder's item
 * view, the export item and the adapter to ExportsAdapter.createThumbnail. It returns that call's
 * result as its own. create copies the three captured values into a new instance per continuation,
 * and invoke runs that new instance.
 */
package app.ui.tasks;

import android.view.View;

import a5.Unit;
import com.drasabex.app.data.SavedExportItem;
import e5.Continuation;
import f5.CoroutineSingletons;
import g5.SuspendLambda;
import n5.Function2;
import s3.Intrinsics;
import x5.CoroutineScope;

public final class ExportCardJob extends SuspendLambda implements Function2 {
    public final ExportsAdapter adapter;
    public final SavedExportItem item;
    public final ExportGridViewHolder holder;

    public ExportCardJob(SavedExportItem savedExportItem, ExportGridViewHolder exportGridViewHolder, ExportsAdapter exportsAdapter, Continuation continuation) {
        super(2, continuation);
        this.adapter = exportsAdapter;
        this.item = savedExportItem;
        this.holder = exportGridViewHolder;
    }

    /**
     * Gives the coroutine machinery a new instance bound to the new continuation; the scope
     * argument is not stored.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SavedExportItem savedExportItem = this.item;
        return new ExportCardJob(savedExportItem, this.holder, this.adapter, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ExportCardJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        r3.a_2.R(obj);
        // The item view is read when the body runs, not when the job is built.
        View view = this.holder.itemView;
        Intrinsics.i(view, "itemView");
        return ExportsAdapter.createThumbnail(view, this.item, this.adapter);
    }
}
