package unnamed;

/**
 * Maps objects to and from JSON text for BodyProvider.
 */
public class JsonMapper {
}
