/*
 * Static helpers for quietly closing resources and for bounds checks on array ranges.
 */
package unnamed;

import java.io.Closeable;

public abstract class IoUtil {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                // Runtime exceptions from close still propagate; only checked ones are dropped.
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    public static void checkOffsetAndCount(long arrayLength, long offset, long count) {
        // OR-ing offset and count is negative if either is, and comparing against length minus
        // offset avoids overflow in offset + count; length 10, offset 4, count 7 fails because 6 <
        // 7.
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", arrayLength, offset, count));
        }
    }
}
