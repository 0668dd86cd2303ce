/*
 * Chain node holding one atomic int. The constructor stores its pointers argument shifted left by
 * 16, decrementPointers and tryIncrementPointers move that value in steps of 65536, and
 * incrementPointers adds 1 to the low bits. The node reads as removed when the int equals
 * maxSlots() and it is not the tail.
 */
package coroutines;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.CoroutineContext;

import core.NotCompleted;

public abstract class Segment extends ChainNode implements NotCompleted {
   private static final AtomicIntegerFieldUpdater updater = AtomicIntegerFieldUpdater.newUpdater(Segment.class, "cleanedAndPointers$volatile");
   public final long id;
   private volatile int cleanedAndPointers$volatile;

   public Segment(long id, Segment prev, int pointers) {
      super(prev);
      this.id = id;
      this.cleanedAndPointers$volatile = pointers << 16;
   }

   @Override
   public boolean isRemoved() {
      int state = updater().get(this);
      boolean removed;
      if (state == this.maxSlots() && !this.isTail()) {
         removed = true;
      } else {
         removed = false;
      }

      return removed;
   }

   public abstract void onCancellation(int index, Throwable cause, CoroutineContext context);

   public abstract int maxSlots();

   public final boolean decrementPointers() {
      boolean removed;
      // With maxSlots 16, one pointer and 16 low units, 65536+16 drops to 16 and this returns true
      // unless the node is the tail.
      if (updater().addAndGet(this, -65536) == this.maxSlots() && !this.isTail()) {
         removed = true;
      } else {
         removed = false;
      }

      return removed;
   }

   public final void incrementPointers() {
      if (updater().incrementAndGet(this) == this.maxSlots()) {
         this.remove();
      }

   }

   public final boolean tryIncrementPointers() {
      AtomicIntegerFieldUpdater fieldUpdater = updater();

      int state;
      do {
         state = fieldUpdater.get(this);
         if (state == this.maxSlots() && !this.isTail()) {
            return false;
         }
      } while(!fieldUpdater.compareAndSet(this, state, state + 65536));

      return true;
   }

   private static final AtomicIntegerFieldUpdater updater() {
      return updater;
   }
}
