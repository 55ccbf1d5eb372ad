/*
 * Base converter whose convert entry point hands off to the abstract convertValue, passing no map
 * key and a starting depth of zero.
 */
package unnamed;

import java.lang.reflect.Type;

public abstract class AbstractConverter implements Converter {

    @Override
    public Object convert(JsonParser2 p, Type expectedType, Object collectionContext) {

        return convertValue(p, expectedType, collectionContext, null, 0);
    }

    public abstract Object convertValue(JsonParser2 p, Type expectedType, Object collectionContext,
                                        String mapKey, int currentDepth);
}
