/*
 * Named constant whose toString wraps the name in angle brackets.
 */
package coroutines;

public final class Symbol {
   public final String value;

   public Symbol(String value) {
      this.value = value;
   }

   public String toString() {
      return "<" + this.value + ">";
   }
}
