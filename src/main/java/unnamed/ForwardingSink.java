/*
 * Passes each sink call straight to a wrapped, non-null sink, so subclasses override only the
 * calls they change.
 */
package unnamed;

public abstract class ForwardingSink implements Sink {
    public final Sink delegate;

    public ForwardingSink(Sink sink) {
        ParameterChecks.checkNotNull(sink, "delegate");
        this.delegate = sink;
    }

    @Override
    public void close() {
        this.delegate.close();
    }

    @Override
    public void flush() {
        this.delegate.flush();
    }

    @Override
    public void write(ByteWriter byteWriter, long j) {
        // A null source is rejected here, before it reaches the delegate.
        ParameterChecks.checkNotNull(byteWriter, "source");
        this.delegate.write(byteWriter, j);
    }

    @Override
    public Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public String toString() {
        // Prints as the subclass's simple name around the delegate, for example Name(delegate).
        return getClass().getSimpleName() + '(' + this.delegate + ')';
    }
}
