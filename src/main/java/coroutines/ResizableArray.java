/*
 * Atomic array that grows on demand. Reads past the end return null, while writes past the end
 * copy into a larger array and publish it through the volatile field.
 */
package coroutines;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

public final class ResizableArray {
   @NotNull
   private volatile AtomicReferenceArray array;

   public ResizableArray(int size) {
      this.array = new AtomicReferenceArray(size);
   }

   public final int size() {
      return this.array.length();
   }

   public final Object get(int index) {
      AtomicReferenceArray current = this.array;
      return index < current.length() ? current.get(index) : null;
   }

   public final void set(int index, Object value) {
      AtomicReferenceArray current = this.array;
      int length = current.length();
      if (index < length) {
         current.set(index, value);
      } else {
         // The new length is the larger of index+1 and double the old; length 4 with index 5 gives
         // 8, with index 10 gives 11.
         AtomicReferenceArray grown = new AtomicReferenceArray(RangesKt.coerceAtLeast(index + 1, length * 2));

         for(int i = 0; i < length; ++i) {
            grown.set(i, current.get(i));
         }

         grown.set(index, value);
         this.array = grown;
      }

   }
}
