/*
 * Runs an undelivered-element callback and turns any throwable it raises into an
 * UndeliveredElementException. The catching variant either creates a new exception or adds the
 * failure as suppressed to one passed in. On success it returns the passed value unchanged.
 * callUndeliveredElement hands any non-null result to the coroutine exception handler for the
 * context.
 */
package coroutines;

import kotlin.ExceptionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.internal.UndeliveredElementException;

import core.ExceptionHandling;

public abstract class UndeliveredElements {
   public static final void callUndeliveredElement(Function1 onUndeliveredElement, Object element, CoroutineContext context) {
      UndeliveredElementException exception = callUndeliveredElementCatching(onUndeliveredElement, element, (UndeliveredElementException)null);
      if (exception != null) {
         ExceptionHandling.handleCoroutineException(context, exception);
      }

   }

   public static final UndeliveredElementException callUndeliveredElementCatching(Function1 onUndeliveredElement, Object element, UndeliveredElementException undeliveredElementException) {
      try {
         onUndeliveredElement.invoke(element);
         return undeliveredElementException;
      } catch (Throwable e) {
         // When the failure is already the passed exception's cause, no suppression is added and a
         // new wrapper is created instead.
         if (undeliveredElementException != null && undeliveredElementException.getCause() != e) {
            ExceptionsKt.addSuppressed(undeliveredElementException, e);
            return undeliveredElementException;
         }

         return new UndeliveredElementException(
            "Exception in undelivered element handler for " + element, e
         );
      }
   }

   public static UndeliveredElementException callUndeliveredElementCatching$default(
      Function1 onUndeliveredElement, Object element, UndeliveredElementException undeliveredElementException, int mask, Object ignored
   ) {
      // Mask bit 2 drops the passed exception.
      if ((mask & 2) != 0) {
         undeliveredElementException = null;
      }

      return callUndeliveredElementCatching(onUndeliveredElement, element, undeliveredElementException);
   }
}
