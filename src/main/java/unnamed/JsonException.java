package unnamed;

/**
 * Unchecked error for JSON text that does not parse, thrown by JsonParser and the serializers.
 */
public class JsonException extends RuntimeException {

    public JsonException(String message) {
        super(message);
    }

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
