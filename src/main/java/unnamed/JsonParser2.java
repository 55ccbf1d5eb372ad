package unnamed;

import java.text.DateFormat;

/**
 * Parser of the serializer family: the lexer it reads from, and the value at the lexer's position.
 */
public abstract class JsonParser2 {
    public JsonLexer lexer;

    public abstract Object parse();

    public abstract Object readValue();

    public abstract DateFormat getDateFormat();
}
