/*
 * Wraps an exception in a Failure object so it can fill a plain Object result slot, where
 * ResultBox.exceptionOrNull recognizes it.
 */
package unnamed;

public abstract class ResultFailures {
    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public String toString() {
            return "Failure(" + exception + ")";
        }
    }

    public static Object createFailure(Throwable exception) {
        return new Failure(exception);
    }
}
