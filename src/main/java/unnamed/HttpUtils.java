/*
 * Static reflection and body helpers: one scans an annotation array for a type, one reduces any
 * java.lang.reflect.Type to the Class it erases to, and one copies a response body into memory.
 * They share no state and can be called in any order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

public abstract class HttpUtils {
    /**
     * Uses isInstance, so an annotation whose type is a subtype of cls also matches; an empty
     * array gives false.
     */
    public static boolean isAnnotationPresent(Annotation[] annotations, Class cls) {
        for (Annotation annotation : annotations) {
            if (cls.isInstance(annotation)) {
                return true;
            }
        }
        return false;
    }

    public static Class getRawType(Type type) {
        if (type instanceof Class) {
            return (Class) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            // Builds a zero-length array of the component's raw type only to obtain its class;
            // List<String>[] becomes List[].class.
            return java.lang.reflect.Array.newInstance(getRawType(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        if (type instanceof TypeVariable) {
            // A type variable becomes Object here, whatever its declared bounds.
            return Object.class;
        }
        if (type instanceof WildcardType) {
            // A wildcard resolves through its first upper bound; for ? super X that bound is
            // Object, so the result is Object.class.
            return getRawType(((WildcardType) type).getUpperBounds()[0]);
        }
        throw new IllegalArgumentException("Unexpected type: " + type);
    }

    /**
     * Reads the whole body into memory, so the copy stays readable after the original is closed.
     */
    public static ResponseContent buffer(ResponseContent body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
        byte[] chunk = new byte[8192];
        try {
            InputStream in = body.byteStream();
            for (int n; (n = in.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
            }
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so callers see UncheckedIOException
            // and the method declares no exception.
            throw new UncheckedIOException(e);
        }
        final byte[] bytes = out.toByteArray();
        return new ResponseContent() {
            @Override
            public InputStream byteStream() {
                // Each call opens a fresh stream over the same bytes, so the buffered body can be
                // read any number of times.
                return new ByteArrayInputStream(bytes);
            }
        };
    }
}
