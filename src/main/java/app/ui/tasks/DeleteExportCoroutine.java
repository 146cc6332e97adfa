/*
 * Deletes one saved export through the content resolver as a coroutine body, and yields true when
 * the provider reports at least one deleted row. create copies the fragment and item into a fresh
 * instance for each run. invoke builds that instance and calls invokeSuspend directly.
 * invokeSuspend has no suspension point, so the whole delete happens in one call on whatever
 * dispatcher launched it.
 */
package app.ui.tasks;

import com.drasabex.app.data.SavedExportItem;
import com.drasabex.app.ui.SavedExportsFragment;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DeleteExportCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SavedExportsFragment fragment;
    public final SavedExportItem item;

    public DeleteExportCoroutine(SavedExportsFragment fragment, SavedExportItem item, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeleteExportCoroutine(this.fragment, this.item, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteExportCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object suspendMarker = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows if the coroutine was resumed with a failed result, so the delete is skipped in
        // that case.
        ResultKt.throwOnFailure(obj);
        // requireContext throws if the fragment is detached; a count of 0, as for a Uri that no
        // longer exists, maps to false.
        return Boolean.valueOf(this.fragment.requireContext().getContentResolver().delete(this.item.getUri(), null, null) > 0);
    }
}
