/*
 * Static helpers: one converts numbers and text to BigInteger, and the other pulls the first type
 * argument out of a parameterized type such as a Call return type.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class TypeUtils {
    public static BigInteger castToBigInteger(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigInteger) {
            return (BigInteger) value;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toBigInteger();
        }
        // BigDecimal.valueOf uses the double's decimal string form, and toBigInteger drops the
        // fraction, so 3.9 gives 3 and -3.9 gives -3.
        if (value instanceof Float || value instanceof Double) {
            return BigDecimal.valueOf(((Number) value).doubleValue()).toBigInteger();
        }
        if (value instanceof Number) {
            return BigInteger.valueOf(((Number) value).longValue());
        }
        // Any other object is parsed from its toString. Empty or "null" text gives null, and text
        // that is not an integer throws NumberFormatException.
        String text = value.toString();
        if (text.length() == 0 || "null".equals(text)) {
            return null;
        }
        return new BigInteger(text);
    }

    /**
     * The upper bound of the first type argument of a parameterized type, e.g. Foo for
     * Call&lt;? extends Foo&gt;.
     */
    public static Type getParameterUpperBound(Type type) {
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalArgumentException("Call return type must be parameterized as Call<Foo> or Call<? extends Foo>");
        }
        // Only index 0 is read; any further type arguments are ignored.
        Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (argument instanceof WildcardType) {
            return ((WildcardType) argument).getUpperBounds()[0];
        }
        return argument;
    }
}
