package unnamed;

import kotlin.coroutines.CoroutineContext;

public abstract class Scopes {
   
   public static final ContextProvider createScope(CoroutineContext ctx) {
      // Adds a job to the context when it has none
      if (ctx.get(CoroutineJob.Key) == null) {
         ctx = ctx.plus(Jobs.createJob(null, 1, null));
      }
      // At this point ctx always carries a CoroutineJob.Key entry.
      return new ContextBoundScope(ctx);
   }
   
   /**
    * Cancellation goes through the provider's coroutine context, not the provider itself.
    */
   public static final void cancelScope(ContextProvider provider) {
      Jobs.cancel(provider.getContext());
   }
}
