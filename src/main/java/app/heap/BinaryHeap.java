package app.heap;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import coroutines.HeapNode;
import coroutines.HeapOwner;
import support.KotlinRuntime;

/**
 * Array-backed min-heap whose size is kept in an atomically updated field.
 */
public class BinaryHeap {
   /**
    * Element count; slots at and beyond it are null. Read and written only through SIZE_UPDATER.
    */
   private volatile int _size;
   public HeapNode[] elements;
   public static final AtomicIntegerFieldUpdater SIZE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(BinaryHeap.class, "_size");

   public final void add(HeapNode node) {
      node.setOwner((HeapOwner)this);
      HeapNode[] inserted = this.elements;
      AtomicIntegerFieldUpdater size = SIZE_UPDATER;
      HeapNode[] created;
      if (inserted == null) {
         created = new HeapNode[4];
         this.elements = created;
         inserted = created;
      } else if (size.get(this) >= inserted.length) {
         // Doubles capacity when full, for example 4 slots become 8 on the fifth add.
         Object[] grown = Arrays.copyOf((HeapNode[])inserted, size.get(this) * 2);
         inserted = (HeapNode[])grown;
         this.elements = (HeapNode[])grown;
      }

      // Each node records its own slot so removeAt can be called with node.index without
      // searching.
      int position = size.get(this);
      size.set(this, position + 1);
      inserted[position] = node;
      node.index = position;
      this.siftUp(position);
   }

   /**
    * Removes the node at index by swapping the last element into its place and restoring heap
    * order; returns the removed node with owner cleared and index set to -1.
    */
   public final HeapNode removeAt(int index) {
      HeapNode[] heap = this.elements;
      KotlinRuntime.checkNotNull(heap);
      AtomicIntegerFieldUpdater size = SIZE_UPDATER;
      // Size drops first so that size now names the last slot, which holds the node to return
      // after the swap.
      size.set(this, size.get(this) - 1);
      restore: {
         if (index < size.get(this)) {
            // Move the last element into the freed slot, then sift it up or down
            this.swap(index, size.get(this));
            // Parent of slot i is (i - 1) / 2, for example slot 5 has parent 2.
            int parent = (index - 1) / 2;
            if (index > 0) {
               HeapNode node = heap[index];
               KotlinRuntime.checkNotNull(node);
               HeapNode parentNode = heap[parent];
               KotlinRuntime.checkNotNull(parentNode);
               // A moved element smaller than its parent can only need to go up, so the downward
               // pass is skipped.
               if (node.compareTo(parentNode) < 0) {
                  this.swap(index, parent);
                  this.siftUp(parent);
                  break restore;
               }
            }

            while(true) {
               // Children of slot i are 2i + 1 and 2i + 2, for example slot 3 has children 7 and
               // 8.
               int child = index * 2;
               int left = child + 1;
               if (left >= size.get(this)) {
                  break;
               }

               HeapNode[] current = this.elements;
               KotlinRuntime.checkNotNull(current);
               child += 2;
               if (child < size.get(this)) {
                  HeapNode rightNode = current[child];
                  KotlinRuntime.checkNotNull(rightNode);
                  HeapNode leftNode = current[left];
                  KotlinRuntime.checkNotNull(leftNode);
                  // On a tie the left child is taken.
                  if (rightNode.compareTo(leftNode) >= 0) {
                     child = left;
                  }
               } else {
                  child = left;
               }

               HeapNode node = current[index];
               KotlinRuntime.checkNotNull(node);
               HeapNode childNode = current[child];
               KotlinRuntime.checkNotNull(childNode);
               // Stops once the node is no larger than its smaller child.
               if (node.compareTo(childNode) <= 0) {
                  break;
               }

               this.swap(index, child);
               index = child;
            }
         }
      }

      // After the swap the removed node sits in the old last slot; clearing it keeps slots past
      // size null.
      HeapNode node = heap[size.get(this)];
      KotlinRuntime.checkNotNull(node);
      node.setOwner((HeapOwner)null);
      node.index = -1;
      heap[size.get(this)] = null;
      return node;
   }

   public final void siftUp(int index) {
      // Walks toward the root, stopping once the parent is no larger; equal keys are left in
      // place.
      for(int i = index; i > 0; i = (i - 1) / 2) {
         HeapNode[] e = this.elements;
         KotlinRuntime.checkNotNull(e);
         KotlinRuntime.checkNotNull(e[(i - 1) / 2]);
         KotlinRuntime.checkNotNull(e[i]);
         if (e[(i - 1) / 2].compareTo(e[i]) <= 0) {
            break;
         }

         this.swap(i, (i - 1) / 2);
      }

   }

   /**
    * Swaps two slots and updates both nodes' index fields so they stay in step with the array.
    */
   public final void swap(int i, int j) {
      HeapNode[] e = this.elements;
      KotlinRuntime.checkNotNull(e);
      HeapNode moved = e[j];
      KotlinRuntime.checkNotNull(moved);
      HeapNode displaced = e[i];
      KotlinRuntime.checkNotNull(displaced);
      e[i] = moved;
      e[j] = displaced;
      moved.index = i;
      displaced.index = j;
   }
}
