/*
 * Describes a cancellable coroutine job as a coroutine-context element that has a parent,
 * attachable children, state queries and completion handlers. JobKey's single INSTANCE is the Key
 * used to store the job in a context and look it up there. DefaultImpls holds static bodies for
 * default-style members, and each one delegates either to CoroutineContext.Element.DefaultImpls or
 * to the job itself.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface Job extends CoroutineContext.Element {
   CancellationException getCancellationException();
   Job.JobKey Key = Job.JobKey.INSTANCE;

   DisposableHandle addCompletionHandler(Function1 handler);

   ChildHandle attachChild(ChildJob child);

   void cancel(CancellationException cause);

   Job getParent();

   boolean isActive();

   boolean isCancelled();

   boolean start();

   DisposableHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, Function1 handler);

   public static final class JobKey implements CoroutineContext.Key {
      public static final Job.JobKey INSTANCE = new Job.JobKey();
   }

   public abstract static class DefaultImpls {
      public static Object fold(Job __, Object initial, Function2 operation) {
         return CoroutineContext.Element.DefaultImpls.fold(__, initial, operation);
      }

      public static CoroutineContext.Element get(Job __, CoroutineContext.Key key) {
         return CoroutineContext.Element.DefaultImpls.get(__, key);
      }

      /**
       * A non-null superCall is rejected. Mask value 1 forces onCancelling to false and mask value
       * 2 forces invokeImmediately to true, whatever was passed. For example, mask 3 always ends
       * up calling invokeOnCompletion(false, true, handler).
       */
      public static DisposableHandle invokeOnCompletion$default(Job __, boolean onCancelling, boolean invokeImmediately, Function1 handler, int mask, Object superCall) {
         if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invokeOnCompletion");
         }

         if ((mask & 1) != 0) {
            onCancelling = false;
         }

         if ((mask & 2) != 0) {
            invokeImmediately = true;
         }

         return __.invokeOnCompletion(onCancelling, invokeImmediately, handler);
      }

      public static CoroutineContext minusKey(Job __, CoroutineContext.Key key) {
         return CoroutineContext.Element.DefaultImpls.minusKey(__, key);
      }

      public static CoroutineContext plus(Job __, CoroutineContext context) {
         return CoroutineContext.Element.DefaultImpls.plus(__, context);
      }
   }
}
