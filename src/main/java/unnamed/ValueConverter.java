package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Converts a value of one type to another, e.g. a response body to a model object.
 */
public interface ValueConverter<F, T> {
    T convert(F value);

    /**
     * Makes converters for the types an ApiClient meets; null means "not this factory's type".
     */
    abstract class Factory {
        public ValueConverter<ResponseContent, ?> responseBodyConverter(Type type, Annotation[] annotations, ApiClient retrofit) {
            return null;
        }

        public ValueConverter<?, ContentBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations,
                                                                 ApiClient retrofit) {
            return null;
        }
    }
}
