/*
 * Wraps a protobuf CodedOutputStream around a stream and provides the size helpers the map-entry
 * encoding uses.
 */
package unnamed;

import com.google.protobuf.CodedOutputStream;
import java.io.OutputStream;

/**
 * Protobuf output stream of the map-entry codec.
 */
public final class CodedStream {
    public final CodedOutputStream output;

    public CodedStream(OutputStream out) {
        this.output = CodedOutputStream.newInstance(out);
    }

    public static int computeTagSize(int fieldNumber) {
        return CodedOutputStream.computeTagSize(fieldNumber);
    }

    public static int computeLengthDelimitedFieldSize(int length) {
        // A length-delimited field costs a varint length prefix plus its bytes; 200 bytes take a
        // 2-byte prefix, 202 in all. The tag is counted separately by computeTagSize.
        return CodedOutputStream.computeUInt32SizeNoTag(length) + length;
    }
}
