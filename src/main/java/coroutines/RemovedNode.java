/*
 * Immutable wrapper for a removed linked-list node, printed as Removed[node].
 */
package coroutines;

final class RemovedNode {
   public final LinkedListNode node;

   public RemovedNode(LinkedListNode node) {
      this.node = node;
   }

   public String toString() {
      return "Removed[" + this.node + "]";
   }
}
