/*
 * Chooses body converters for an HTTP client. A ResponseContent response is either buffered and
 * closed, or handed over untouched when the method carries StreamingBody. A Void response is
 * closed and mapped to null, and request bodies already of type ContentBody pass through. A null
 * return from either factory method means this factory does not handle that type. Each converter
 * is a stateless shared singleton.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class BodyConverterFactory extends ValueConverter.Factory {

    @Override
    public ValueConverter<ResponseContent, ?> responseBodyConverter(Type type, Annotation[] annotations, ApiClient retrofit) {
        // This is an exact class match, so a subclass of ResponseContent falls through to the null
        // return.
        if (type == ResponseContent.class) {
            return HttpUtils.isAnnotationPresent(annotations, StreamingBody.class)
                    ? BodyPassThroughConverter.INSTANCE
                    : ReleasingResponseConverter.INSTANCE;
        }
        if (type == Void.class) {
            return VoidConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public ValueConverter<?, ContentBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations,
                                                             ApiClient retrofit) {
        // Unlike the response side, any subtype of ContentBody matches here, because the check
        // uses the raw class of a possibly generic type.
        if (ContentBody.class.isAssignableFrom(HttpUtils.getRawType(type))) {
            return PassThroughConverter.INSTANCE;
        }
        return null;
    }

    /** Converts objects to a string using their {@link Object#toString()} implementation. */
    public static final class ToStringConverter implements ValueConverter<Object, String> {
        public static final ToStringConverter INSTANCE = new ToStringConverter();

        @Override
        public String convert(Object value) {
            // A null value throws NullPointerException.
            return value.toString();
        }
    }

    /** Buffers the entire body and closes it. */
    public static final class ReleasingResponseConverter implements ValueConverter<ResponseContent, ResponseContent> {
        public static final ReleasingResponseConverter INSTANCE = new ReleasingResponseConverter();

        @Override
        public ResponseContent convert(ResponseContent value) {
            return readAndClose(value);
        }

        public ResponseContent readAndClose(ResponseContent value) {
            // The finally block closes the original body whether buffering succeeds or throws, so
            // only the buffered copy leaves this method.
            try {
                ResponseContent buffer = HttpUtils.buffer(value);
                return buffer;
            }
            finally {
                value.close();
            }
        }
    }

    /** Passes the response body along unchanged. */
    public static final class BodyPassThroughConverter implements ValueConverter<ResponseContent, ResponseContent> {
        public static final BodyPassThroughConverter INSTANCE = new BodyPassThroughConverter();

        @Override
        public ResponseContent convert(ResponseContent value) {
            return passThrough(value);
        }

        /**
         * The body is returned still open, so whoever consumes it has to close it.
         */
        public ResponseContent passThrough(ResponseContent value) {
            return value;
        }
    }

    /** Passes the request body along unchanged. */
    public static final class PassThroughConverter implements ValueConverter<ContentBody, ContentBody> {
        public static final PassThroughConverter INSTANCE = new PassThroughConverter();

        @Override
        public ContentBody convert(ContentBody value) {
            return passThrough(value);
        }

        public ContentBody passThrough(ContentBody value) {
            return value;
        }
    }

    /** Discards the response body. */
    public static final class VoidConverter implements ValueConverter<ResponseContent, Void> {
        public static final VoidConverter INSTANCE = new VoidConverter();

        @Override
        public Void convert(ResponseContent value) {
            return discard(value);
        }

        public Void discard(ResponseContent value) {
            // The body is closed without being read, so any remaining content is discarded.
            value.close();
            return null;
        }
    }
}
