/*
 * Helpers for the missing-main-dispatcher case. Every path through missingMainDispatcher ends in a
 * throw, either rethrowing a given cause or raising IllegalStateException, and tryCreateDispatcher
 * sends any factory failure down that path.
 */
package coroutines;

import java.util.List;

import kotlin.KotlinNothingValueException;

import core.MainDispatcher;

public abstract class MainDispatcherUtils {
   // Rethrows any throwable, checked or not, without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static final MissingMainDispatcher missingMainDispatcher(Throwable cause, String errorHint) {
      if (cause != null) {
         throw rethrow(cause);
      } else {
         throwMissingMainDispatcher();
         // Not reached, since the call above always throws.
         throw new KotlinNothingValueException();
      }
   }

   /**
    * Mask bit 1 drops the cause and bit 2 drops the hint; mask 3 throws IllegalStateException
    * whatever arguments are passed.
    */
   static MissingMainDispatcher missingMainDispatcher$default(Throwable cause, String errorHint, int mask, Object ignored) {
      return missingMainDispatcher((mask & 1) != 0 ? null : cause, (mask & 2) != 0 ? null : errorHint);
   }

   public static final boolean isMissing(MainDispatcher dispatcher) {
      // True when getImmediate() returns a MissingMainDispatcher.
      return dispatcher.getImmediate() instanceof MissingMainDispatcher;
   }

   public static final Void throwMissingMainDispatcher() {
      throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
   }

   public static final MainDispatcher tryCreateDispatcher(DispatcherFactory factory, List factories) {
      try {
         return factory.createDispatcher(factories);
      } catch (Throwable e) {
         return missingMainDispatcher(e, factory.getErrorHint());
      }
   }
}
