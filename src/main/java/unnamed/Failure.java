/*
 * Wraps a required, non-null throwable as a failed result, passing null to the base result.
 */
package unnamed;

public final class Failure extends ResultBase {

    public final Throwable finalException;

    public Failure(Throwable th) {
        super(null);
        ParameterChecks.checkNotNull(th, "finalException");
        this.finalException = th;
    }

    public final Throwable getFinalException() {
        return this.finalException;
    }
}
