package unnamed;

/**
 * State of one serialization: the writer the value writers append to.
 */
public class SerializeContext {
    public JsonWriter writer;

    public SerializeContext(JsonWriter writer) {
        this.writer = writer;
    }
}
