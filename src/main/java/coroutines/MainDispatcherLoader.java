/*
 * Finds and builds the main coroutine dispatcher once, during class initialization. Every
 * DispatcherFactory visible to ServiceLoader is collected into a list, and the one with the
 * highest load priority is chosen. MainDispatcherUtils.tryCreateDispatcher then builds the
 * dispatcher from it, passing the full list. If there is no factory, creation returns null or
 * anything throws, the missing-dispatcher path is taken, and that path throws.
 */
package coroutines;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import kotlin.sequences.SequencesKt;

import core.MainDispatcher;

public final class MainDispatcherLoader {
   public static final MainDispatcherLoader instance = new MainDispatcherLoader();
   public static final MainDispatcher mainDispatcher;

   private MainDispatcherLoader() {
   }

   private final MainDispatcher loadMainDispatcher() {
      try {
         List factories = SequencesKt.toList(SequencesKt.asSequence(ServiceLoader.load(DispatcherFactory.class, DispatcherFactory.class.getClassLoader()).iterator()));
         Iterator iterator = factories.iterator();
         Object best;
         if (!iterator.hasNext()) {
            best = null;
         } else {
            best = iterator.next();
            if (iterator.hasNext()) {
               int bestPriority = ((DispatcherFactory) best).getLoadPriority();

               do {
                  Object candidate = iterator.next();
                  int priority = ((DispatcherFactory) candidate).getLoadPriority();
                  // Strict comparison keeps the earliest factory on ties; priorities 1, 3, 3
                  // select the second factory.
                  if (bestPriority < priority) {
                     best = candidate;
                     bestPriority = priority;
                  }
               } while (iterator.hasNext());
            }
         }

         DispatcherFactory factory = (DispatcherFactory) best;
         if (factory != null) {
            MainDispatcher dispatcher = MainDispatcherUtils.tryCreateDispatcher(factory, factories);
            if (dispatcher != null) {
               return dispatcher;
            }
         }

         // This throws IllegalStateException, which the catch below receives and rethrows
         // unchanged, so class initialization fails with it.
         return MainDispatcherUtils.missingMainDispatcher(null, null);
      } catch (Throwable e) {
         return MainDispatcherUtils.missingMainDispatcher(e, null);
      }
   }

   static {
      SystemProps.getBoolean("kotlinx.coroutines.fast.service.loader", true);
      mainDispatcher = instance.loadMainDispatcher();
   }
}
