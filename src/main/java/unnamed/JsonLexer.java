package unnamed;

/**
 * Token reader under JsonParser2.
 */
public interface JsonLexer {
    int token();

    String stringVal();

    void nextToken(int expect);
}
