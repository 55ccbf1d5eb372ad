/*
 * A ResourceEncoder that sends a wrapped resource to the primary encoder when the wrapper has
 * primary data, and otherwise to the fallback encoder. Its id joins the ids of both encoders.
 */
package unnamed;

import java.io.OutputStream;

public class FallbackResourceEncoder implements ResourceEncoder {
    public final ResourceEncoder primaryEncoder;
    public final ResourceEncoder fallbackEncoder;

    public String cachedId;

    public FallbackResourceEncoder(ResourceEncoder primaryEncoder, ResourceEncoder fallbackEncoder) {
        this.primaryEncoder = primaryEncoder;
        this.fallbackEncoder = fallbackEncoder;

    }
    @Override
    public boolean encode(Object data, OutputStream os) {
        // Input that is not a ResourceWrapper fails here with a ClassCastException.
        return encodeResource((ResourceWrapper) data, os);
    }

    public boolean encodeResource(ResourceWrapper resource, OutputStream os) {
        // The choice depends only on whether primary data is null, so the fallback data is passed
        // on even when it is null too.
        if (resource.getPrimaryData() != null) {
            return primaryEncoder.encode(resource.getPrimaryData(), os);
        } else {
            return fallbackEncoder.encode(resource.getFallbackData(), os);
        }
    }

    @Override
    public String getId() {
        // Built on first use and then reused. For example, ids "a" and "b" give "ab".
        if (cachedId == null) {
            cachedId = primaryEncoder.getId() + fallbackEncoder.getId();
        }

        return cachedId;
    }
}
