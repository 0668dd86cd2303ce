/*
 * Wraps a coroutine dispatcher under a fixed display name, forwarding dispatch, dispatchYield and
 * isDispatchNeeded unchanged. It also provides delay support: the wrapped dispatcher's own when it
 * implements DelaySupport, otherwise the one returned by DefaultDelay.get().
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

import core.DefaultDelay;
import core.DelaySupport;
import core.Dispatcher;

public final class DispatcherWrapper extends Dispatcher implements DelaySupport {
   private final DelaySupport delay;
   private final Dispatcher dispatcher;
   private final String name;

   public DispatcherWrapper(Dispatcher dispatcher, String name) {
      this.dispatcher = dispatcher;
      this.name = name;
      DelaySupport wrappedDelay;
      if (dispatcher instanceof DelaySupport) {
         wrappedDelay = (DelaySupport) dispatcher;
      } else {
         wrappedDelay = null;
      }

      if (wrappedDelay == null) {
         wrappedDelay = DefaultDelay.get();
      }

      this.delay = wrappedDelay;
   }

   @Override
   public void dispatch(CoroutineContext context, Runnable block) {
      this.dispatcher.dispatch(context, block);
   }

   @Override
   public void dispatchYield(CoroutineContext context, Runnable block) {
      this.dispatcher.dispatchYield(context, block);
   }

   @Override
   public boolean isDispatchNeeded(CoroutineContext context) {
      return this.dispatcher.isDispatchNeeded(context);
   }

   /**
    * Returns only the given name, not the wrapped dispatcher's text.
    */
   public String toString() {
      return this.name;
   }
}
