package unnamed;

/**
 * A named marker value, e.g. CLOSED.
 */
public final class ThreadScope {
    public final String symbol;

    public ThreadScope(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}
