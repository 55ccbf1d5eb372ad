package unnamed;

import java.io.Closeable;
import java.io.InputStream;

/**
 * Body of a response, read once as a stream.
 */
public abstract class ResponseContent implements Closeable {
    public abstract InputStream byteStream();

    @Override
    public void close() {
        IoUtil.closeQuietly(byteStream());
    }
}
