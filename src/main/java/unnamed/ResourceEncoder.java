package unnamed;

import java.io.OutputStream;

/**
 * Writes a resource to a cache stream.
 */
public interface ResourceEncoder {
    boolean encode(Object data, OutputStream os);

    String getId();
}
