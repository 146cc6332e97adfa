package app.ui.tasks;

import a5.UnitValue;
import com.drasabex.app.data.SavedExportItem;
import com.drasabex.app.ui.SavedExportsFragment;
import e5.Resumable;
import f5.SuspendMarker;
import g5.SuspendTask;
import n5.TwoArgFunction;
import r3.ResultChecks;
import x5.TaskScope;

/**
 * Deletes one saved export through the content resolver and yields true only when at least one row
 * was removed.
 */
public final class DeleteExportCoroutine extends SuspendTask implements TwoArgFunction {
    public final SavedExportsFragment fragment;
    public final SavedExportItem item;

    public DeleteExportCoroutine(SavedExportsFragment fragment, SavedExportItem item, Resumable continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final Resumable create(Object obj, Resumable continuation) {
        return new DeleteExportCoroutine(this.fragment, this.item, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteExportCoroutine) create((TaskScope) obj, (Resumable) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendMarker suspendMarker = SuspendMarker.COROUTINE_SUSPENDED;
        ResultChecks.throwOnFailure(obj);
        // This runs on whatever dispatcher the caller chose, and it does no I/O switching of its
        // own. A provider that refuses the delete throws rather than returning 0.
        return Boolean.valueOf(this.fragment.requireContext().getContentResolver().delete(this.item.getUri(), null, null) > 0);
    }
}
