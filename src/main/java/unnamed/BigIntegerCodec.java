/*
 * Reads and writes BigInteger values for a JSON parser and writer, with one shared instance acting
 * as both. Reading takes the lexer's string value directly when the current token is 2, and
 * otherwise parses a generic value and casts it. Writing prints the decimal digits, or a null
 * marker for null.
 */
package unnamed;

import java.lang.reflect.Type;
import java.math.BigInteger;

public class BigIntegerCodec implements ValueWriter, ValueReader {


    public static final BigIntegerCodec INSTANCE = new BigIntegerCodec();

    @Override
    public int getFastMatchToken() {
        return 2;
    }

    public static Object readBigInteger(JsonParser2 parser) {
        JsonLexer lexer = parser.lexer;

        if (lexer.token() == 2) {
            String val = lexer.stringVal();
            // The lexer moves past the token before conversion, so the BigInteger is built from
            // the saved text.
            lexer.nextToken(16);
            return new BigInteger(val);
        }
        // Any other token is parsed generically: null stays null, and anything else goes through
        // castToBigInteger.
        Object value = parser.parse();

        if (value == null) {
            return null;
        }

        return TypeUtils.castToBigInteger(value);
    }

    @Override
    public Object read(JsonParser2 parser, Type type, Object fieldName) {
        return readBigInteger(parser);
    }

    @Override
    public void write(SerializeContext serializer, Object object, Object fieldName, Type fieldType, int features) {
        JsonWriter out = serializer.writer;
        if (object == null) {
            out.writeNull(FormField.WriteNullNumberAsZero);
            return;
        }

        out.write(((BigInteger) object).toString());
    }
}
