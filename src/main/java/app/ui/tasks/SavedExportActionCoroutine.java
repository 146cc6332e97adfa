/*
 * Runs the action for one saved export in the grid. invokeSuspend takes the Context from the view
 * holder's item view and passes it with the adapter and item to ExportsAdapter.handleItemAction,
 * returning whatever that yields. create builds a fresh instance over the same item, holder and
 * adapter with a new continuation, and invoke chains create into invokeSuspend.
 */
package app.ui.tasks;

import android.content.Context;
import android.view.View;

import com.drasabex.app.data.SavedExportItem;

public final class SavedExportActionCoroutine extends g5.i_2 implements n5.p_2 {
    public final ExportsAdapter adapter;
    public final ExportGridViewHolder holder;
    public final SavedExportItem item;

    public SavedExportActionCoroutine(SavedExportItem savedExportItem, ExportGridViewHolder exportGridViewHolder, ExportsAdapter exportsAdapter, e5.e_2 continuation) {
        super(2, continuation);
        this.adapter = exportsAdapter;
        this.holder = exportGridViewHolder;
        this.item = savedExportItem;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        f5.a_2 coroutineSingletons = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(obj);
        ExportsAdapter exportsAdapter = this.adapter;
        // The context is read when the body runs, not at construction, so it comes from the
        // holder's item view at that moment.
        View view = this.holder.itemView;
        Context context = view.getContext();
        s3.b.i(context, "getContext(...)");
        return ExportsAdapter.handleItemAction(exportsAdapter, context, this.item);
    }

    @Override
    public final e5.e_2 create(Object obj, e5.e_2 continuation) {
        ExportGridViewHolder exportGridViewHolder = this.holder;
        return new SavedExportActionCoroutine(this.item, exportGridViewHolder, this.adapter, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SavedExportActionCoroutine) create((x5.b0_2) obj, (e5.e_2) obj2)).invokeSuspend(a5.m_2.a);
    }
}
