/*
 * Keeps ThreadSafeHeapNode entries in an array-backed binary min-heap ordered by their Comparable
 * compareTo, with the entry count in the volatile _size field, which is read and written through
 * SIZE_UPDATER. add appends at the end and sifts up. removeAt moves the last entry into the freed
 * slot and sifts it up or down. swap moves entries between slots and rewrites each moved node's
 * stored index, so a node's index stays equal to its slot.
 */
package app.heap;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlinx.coroutines.internal.ThreadSafeHeapNode;
import kotlinx.coroutines.internal.ThreadSafeHeap;
import kotlin.jvm.internal.Intrinsics;

/**
 * Array-backed min-heap whose size is kept in an atomically updated field.
 */
public class BinaryHeap extends ThreadSafeHeap {
   /**
    * Number of live entries. Slots at or beyond this count hold null. Every shown access goes
    * through SIZE_UPDATER.
    */
   private volatile int _size;
   /**
    * Backing array, null until the first add. The parent of slot i is at (i - 1) / 2, and its
    * children are at 2i + 1 and 2i + 2.
    */
   public ThreadSafeHeapNode[] elements;
   public static final AtomicIntegerFieldUpdater SIZE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(BinaryHeap.class, "_size");

   public final void add(ThreadSafeHeapNode node) {
      node.setHeap((ThreadSafeHeap)this);
      ThreadSafeHeapNode[] inserted = this.elements;
      AtomicIntegerFieldUpdater size = SIZE_UPDATER;
      ThreadSafeHeapNode[] created;
      if (inserted == null) {
         // The first insertion allocates four slots.
         created = new ThreadSafeHeapNode[4];
         this.elements = created;
         inserted = created;
      } else if (size.get(this) >= inserted.length) {
         // A full array doubles, so a size of 4 in a length-4 array grows it to 8 before the new
         // node lands in slot 4.
         Object[] grown = Arrays.copyOf((ThreadSafeHeapNode[])inserted, size.get(this) * 2);
         inserted = (ThreadSafeHeapNode[])grown;
         this.elements = (ThreadSafeHeapNode[])grown;
      }

      // The node takes the first free slot, the count goes up, and siftUp restores order from that
      // slot.
      int position = size.get(this);
      size.set(this, position + 1);
      inserted[position] = node;
      node.setIndex(position);
      this.siftUp(position);
   }

   /**
    * Removes and returns the node at index, which must be below the current size while the array
    * is non-null. Example: with size 5, removeAt(1) drops size to 4, swaps slot 1 with slot 4,
    * reorders the moved node, then detaches and returns what now sits in slot 4.
    */
   public final ThreadSafeHeapNode removeAt(int index) {
      ThreadSafeHeapNode[] heap = this.elements;
      Intrinsics.checkNotNull(heap);
      AtomicIntegerFieldUpdater size = SIZE_UPDATER;
      size.set(this, size.get(this) - 1);
      restore: {
         if (index < size.get(this)) {
            // Move the last element into the freed slot, then sift it up or down
            this.swap(index, size.get(this));
            int parent = (index - 1) / 2;
            if (index > 0) {
               ThreadSafeHeapNode node = heap[index];
               Intrinsics.checkNotNull(node);
               ThreadSafeHeapNode parentNode = heap[parent];
               Intrinsics.checkNotNull(parentNode);
               // A moved node smaller than its parent can only need to go up, so the sift-down
               // loop is skipped.
               if (((Comparable) node).compareTo(parentNode) < 0) {
                  this.swap(index, parent);
                  this.siftUp(parent);
                  break restore;
               }
            }

            while(true) {
               // left is 2 * index + 1, and child becomes the right slot 2 * index + 2 below. The
               // loop ends once index has no left child within size.
               int child = index * 2;
               int left = child + 1;
               if (left >= size.get(this)) {
                  break;
               }

               ThreadSafeHeapNode[] current = this.elements;
               Intrinsics.checkNotNull(current);
               child += 2;
               if (child < size.get(this)) {
                  ThreadSafeHeapNode rightNode = current[child];
                  Intrinsics.checkNotNull(rightNode);
                  ThreadSafeHeapNode leftNode = current[left];
                  Intrinsics.checkNotNull(leftNode);
                  // The right child is chosen only when it is strictly smaller than the left, so
                  // ties go left.
                  if (((Comparable) rightNode).compareTo(leftNode) >= 0) {
                     child = left;
                  }
               } else {
                  child = left;
               }

               ThreadSafeHeapNode node = current[index];
               Intrinsics.checkNotNull(node);
               ThreadSafeHeapNode childNode = current[child];
               Intrinsics.checkNotNull(childNode);
               // Sinking stops once the node is no greater than its smaller child.
               if (((Comparable) node).compareTo(childNode) <= 0) {
                  break;
               }

               this.swap(index, child);
               index = child;
            }
         }
      }

      // After reordering, the removed node sits just past the new size. It is unlinked from the
      // heap and marked with index -1, and its slot is cleared.
      ThreadSafeHeapNode node = heap[size.get(this)];
      Intrinsics.checkNotNull(node);
      node.setHeap((ThreadSafeHeap)null);
      node.setIndex(-1);
      heap[size.get(this)] = null;
      return node;
   }

   /**
    * Climbs toward the root while the parent compares greater. From slot 5 it compares with slot
    * 2, then with slot 0. Equal keys stop the climb.
    */
   public final void siftUp(int index) {
      for(int i = index; i > 0; i = (i - 1) / 2) {
         ThreadSafeHeapNode[] e = this.elements;
         Intrinsics.checkNotNull(e);
         Intrinsics.checkNotNull(e[(i - 1) / 2]);
         Intrinsics.checkNotNull(e[i]);
         if (((Comparable) e[(i - 1) / 2]).compareTo(e[i]) <= 0) {
            break;
         }

         this.swap(i, (i - 1) / 2);
      }

   }

   /**
    * Exchanges two slots and updates both nodes' stored indices. Both slots must be non-null.
    */
   public final void swap(int i, int j) {
      ThreadSafeHeapNode[] e = this.elements;
      Intrinsics.checkNotNull(e);
      ThreadSafeHeapNode moved = e[j];
      Intrinsics.checkNotNull(moved);
      ThreadSafeHeapNode displaced = e[i];
      Intrinsics.checkNotNull(displaced);
      e[i] = moved;
      e[j] = displaced;
      moved.setIndex(i);
      displaced.setIndex(j);
   }
}
