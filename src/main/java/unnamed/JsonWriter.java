package unnamed;

/**
 * Output of the serializers.
 */
public interface JsonWriter {
    void writeNull(FormField feature);

    void write(String text);

    void writeString(String text);
}
