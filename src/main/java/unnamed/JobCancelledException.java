/*
 * A cancellation exception that records the CoroutineJob it refers to. equals matches on the
 * message, the job and the cause, and hashCode mixes the same three. fillInStackTrace leaves the
 * trace empty.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancelledException extends CancellationException {
   
   /**
    * Being transient, the job is left out when the exception is serialized.
    */
   public final transient CoroutineJob job;
   
   public JobCancelledException(String str, Throwable th, CoroutineJob job) {
      super(str);
      this.job = job;
      if (th != null) {
         initCause(th);
      }
   }
   public boolean equals(Object o) {
      return (o != this) ? ((o instanceof JobCancelledException) ? (ObjectChecks.areEqual(((JobCancelledException) o).getMessage(), getMessage()) && ObjectChecks.areEqual(((JobCancelledException) o).job, this.job) && ObjectChecks.areEqual(((JobCancelledException) o).getCause(), getCause())) : false) : true;
   }

   
   public Throwable fillInStackTrace() {
      // An empty trace means no frames are captured each time one of these is created.
      setStackTrace(new StackTraceElement[0]);
      return this;
   }

   
   public int hashCode() {
      String str = getMessage();
      ObjectChecks.checkNotNull(str);
      // Mixes with multiplier 31: (message hash × 31 + job hash) × 31, then adds the cause hash,
      // or 0 when there is no cause.
      int hashCode = ((str.hashCode() * 31) + this.job.hashCode()) * 31;
      Throwable cause = getCause();
      return hashCode + (cause != null ? cause.hashCode() : 0);
   }

   
   public String toString() {
      return super.toString() + "; job=" + this.job;
   }
}
