package unnamed;

/**
 * The parts of a request URL that go into the request line.
 */
public interface RequestUrl {
    String path();

    String query();
}
