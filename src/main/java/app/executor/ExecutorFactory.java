/*
 * Firebase ComponentFactory that hands out one of four Firebase executors as a kotlinx
 * CoroutineDispatcher: the kind number selects the qualifier annotation, the executor is fetched
 * from the component container and wrapped with ExecutorsKt.from. Four shared instances cover
 * kinds 0 to 3.
 */
package app.executor;

import com.google.firebase.components.ComponentContainer;

import java.util.concurrent.Executor;

import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.annotations.concurrent.Blocking;
import com.google.firebase.annotations.concurrent.Lightweight;
import com.google.firebase.annotations.concurrent.UiThread;

import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public final class ExecutorFactory implements ComponentFactory {
   // One shared instance per executor qualifier; kind selects the qualifier.
   public static final ExecutorFactory QUALIFIER_A = new ExecutorFactory(0);
   /**
    * By kind: QUALIFIER_A gets Background, QUALIFIER_C Lightweight, QUALIFIER_B Blocking and
    * QUALIFIER_D UiThread.
    */
   public static final ExecutorFactory QUALIFIER_C = new ExecutorFactory(1);
   public static final ExecutorFactory QUALIFIER_B = new ExecutorFactory(2);
   public static final ExecutorFactory QUALIFIER_D = new ExecutorFactory(3);
   /**
    * Fixed at construction and read on every create call, so one instance always yields the same
    * qualifier.
    */
   public final int kind;

   public ExecutorFactory(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object create(ComponentContainer container) {
      // Each branch forwards to createExecutor, which switches on kind again to choose the
      // qualifier.
      switch(this.kind) {
      case 0:
         return this.createExecutor(container);
      case 1:
         return this.createExecutor(container);
      case 2:
         return this.createExecutor(container);
      case 3:
      default:
         return this.createExecutor(container);
      }
   }

   public final CoroutineDispatcher createExecutor(ComponentContainer container) {
      switch(this.kind) {
      case 0: {
         // The lookup key pairs the qualifier annotation with Executor.class, so it resolves the
         // executor registered under that annotation.
         Object executor = container.get(Qualified.qualified(Background.class, Executor.class));
         // Throws NullPointerException with this message if the container returns null, instead of
         // wrapping a null executor.
         Intrinsics.checkNotNullExpressionValue(executor, "c.get(Qualified.qualifie\u2026a, Executor::class.java))");
         // from wraps the executor in a dispatcher that runs coroutine work on it, and each call
         // creates a new dispatcher.
         return ExecutorsKt.from((Executor)executor);
      }
      case 1: {
         Object executor = container.get(Qualified.qualified(Lightweight.class, Executor.class));
         Intrinsics.checkNotNullExpressionValue(executor, "c.get(Qualified.qualifie\u2026a, Executor::class.java))");
         return ExecutorsKt.from((Executor)executor);
      }
      case 2: {
         Object executor = container.get(Qualified.qualified(Blocking.class, Executor.class));
         Intrinsics.checkNotNullExpressionValue(executor, "c.get(Qualified.qualifie\u2026a, Executor::class.java))");
         return ExecutorsKt.from((Executor)executor);
      }
      // Kinds outside 0 to 2 fall through to the UiThread qualifier rather than failing.
      case 3:
      default: {
         Object executor = container.get(Qualified.qualified(UiThread.class, Executor.class));
         Intrinsics.checkNotNullExpressionValue(executor, "c.get(Qualified.qualifie\u2026a, Executor::class.java))");
         return ExecutorsKt.from((Executor)executor);
      }
      }
   }
}
