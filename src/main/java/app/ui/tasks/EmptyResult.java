/*
 * Holds an empty-state message as a value object: two instances are equal when their messages are
 * equal, including both null, and the hash is the message's hash.
 */
package app.ui.tasks;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyResult extends BaseComponent {
   public final String message;

   public EmptyResult(String message) {
      super();
      this.message = message;
   }

   @Override
   public String toString() {
      return new StringBuilder("Empty(message=").append(this.message).append(")").toString();
   }

   @Override
   public int hashCode() {
      // hashCode calls message.hashCode() directly, so hashing an instance whose message is null
      // throws NullPointerException.
      return this.message.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof EmptyResult)) {
            return false;
         } else {
            EmptyResult that = (EmptyResult) other;
            if (!Intrinsics.areEqual(this.message, that.message)) {
               return false;
            }
         }
      }

      return true;
   }
}
