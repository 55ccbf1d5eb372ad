package unnamed;

/**
 * Media type of a request body, e.g. "application/json; charset=utf-8".
 */
public final class BodyMediaType {
    public final String mediaType;

    public BodyMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public String toString() {
        return mediaType;
    }
}
