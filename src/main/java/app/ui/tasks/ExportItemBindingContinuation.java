/*
 * Wraps the binding of one saved-export row in a coroutine body. create copies the captured item,
 * holder and adapter into a fresh instance bound to the given completion, invoke runs that fresh
 * instance, and invokeSuspend calls ExportsAdapter.bindItemView on the holder's item view.
 */
package app.ui.tasks;

import android.view.View;

import com.drasabex.app.data.SavedExportItem;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ExportItemBindingContinuation extends SuspendLambda implements Function2 {
   public final ExportsAdapter adapter;
   public final SavedExportItem item;
   public final ListViewHolder holder;

   public ExportItemBindingContinuation(SavedExportItem item, ListViewHolder holder, ExportsAdapter adapter, Continuation completion) {
      super(2, completion);
      this.item = item;
      this.holder = holder;
      this.adapter = adapter;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ExportItemBindingContinuation(this.item, this.holder, this.adapter, completion);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((ExportItemBindingContinuation) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows a failed resume result before binding; the body has no suspension point, so the
      // binding's return value is the coroutine's result.
      ResultKt.throwOnFailure(result);
      View itemView = this.holder.itemView;
      return ExportsAdapter.bindItemView(itemView, this.item, this.adapter);
   }
}
