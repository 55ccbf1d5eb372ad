/*
 * Renders bytes as a printable string using backslash escapes. Bytes 7 to 13 get named escapes,
 * and quotes and the backslash are escaped. Other non-printable bytes become three-digit octal,
 * and every remaining byte is copied as a character. escapeByteString and escapeText adapt their
 * input to ByteSource and delegate to escapeBytes, which walks the bytes once, in order.
 */
package unnamed;

import com.google.protobuf.ByteString;

public abstract class ByteEscaper {
    public interface ByteSource {
        byte byteAt(int i);

        int size();
    }

    public static String escapeByteString(ByteString byteString) {
        return escapeBytes(new ByteSource() {

            @Override
            public byte byteAt(int i) {
                return byteString.byteAt(i);
            }

            @Override
            public int size() {
                return byteString.size();
            }
        });
    }

    /**
     * The text is encoded to UTF-8 first, so each non-ASCII character becomes several octal
     * escapes; for example é (bytes 0xC3 0xA9) yields \303\251.
     */
    public static String escapeText(String str) {
        return escapeByteString(ByteString.copyFromUtf8(str));
    }

    public static String escapeBytes(ByteSource byteSource) {
        // The input size is only the starting capacity, since escapes make the output longer.
        StringBuilder builder = new StringBuilder(byteSource.size());
        int i = 0;
        while (i < byteSource.size()) {
            byte value = byteSource.byteAt(i);
            switch (value) {
                case (byte) 7:
                    builder.append("\\a");
                    break;
                case (byte) 8:
                    builder.append("\\b");
                    break;
                case (byte) 9:
                    builder.append("\\t");
                    break;
                case (byte) 10:
                    builder.append("\\n");
                    break;
                case (byte) 11:
                    builder.append("\\v");
                    break;
                case (byte) 12:
                    builder.append("\\f");
                    break;
                case (byte) 13:
                    builder.append("\\r");
                    break;
                case '\"':
                    builder.append("\\\"");
                    break;
                case '\'':
                    builder.append("\\'");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                default:
                    // Bytes are signed, so values 128 to 255 arrive negative and pass the first
                    // test; only 127 is caught by the second.
                    if (value < (byte) 32 || value > (byte) 126) {
                        builder.append('\\');
                        // The unsigned shift works on the sign-extended int, but the masks keep
                        // only bits 6-7, 3-5 and 0-2 of the byte; for example, byte 127 gives
                        // \177.
                        builder.append((char) (((value >>> 6) & 3) + 48));
                        builder.append((char) (((value >>> 3) & 7) + 48));
                        builder.append((char) ((value & 7) + 48));
                        break;
                    }
                    builder.append((char) value);
                    break;
            }
            i++;
        }
        return builder.toString();
    }
}
