package app.executor;

import h.m_2;

import java.util.concurrent.Executor;

import s2.c_2;
import s2.d_2;

import t2.e_2;
import t2.t_2;

import x5.w0_2;

/**
 * Each instance carries a kind from 0 to 3 and resolves the matching qualified Executor from the
 * container; any other kind behaves like 3.
 */
public final class ExecutorFactory implements e_2 {
   // One shared instance per executor qualifier; kind selects the qualifier.
   public static final ExecutorFactory QUALIFIER_A = new ExecutorFactory(0);
   public static final ExecutorFactory QUALIFIER_C = new ExecutorFactory(1);
   public static final ExecutorFactory QUALIFIER_B = new ExecutorFactory(2);
   public static final ExecutorFactory QUALIFIER_D = new ExecutorFactory(3);
   public final int kind;

   public ExecutorFactory(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object d(m_2 container) {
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

   /**
    * A new wrapper is built on each call; only the Executor looked up from the container is
    * shared.
    */
   public final w0_2 createExecutor(m_2 container) {
      switch(this.kind) {
      case 0: {
         // The lookup key pairs the qualifier class with Executor, so each kind gets its own
         // registered instance.
         Object executor = container.g(new t_2(s2.a_2.class, Executor.class));
         s3.b.i(executor, "c.get(Qualified.qualifie\u2026a, Executor::class.java))");
         return new w0_2((Executor)executor);
      }
      case 1: {
         Object executor = container.g(new t_2(c_2.class, Executor.class));
         s3.b.i(executor, "c.get(Qualified.qualifie\u2026a, Executor::class.java))");
         return new w0_2((Executor)executor);
      }
      case 2: {
         Object executor = container.g(new t_2(s2.b.class, Executor.class));
         s3.b.i(executor, "c.get(Qualified.qualifie\u2026a, Executor::class.java))");
         return new w0_2((Executor)executor);
      }
      // Kinds outside 0 to 2 fall through to the d_2 qualifier rather than failing.
      case 3:
      default: {
         Object executor = container.g(new t_2(d_2.class, Executor.class));
         s3.b.i(executor, "c.get(Qualified.qualifie\u2026a, Executor::class.java))");
         return new w0_2((Executor)executor);
      }
      }
   }
}
