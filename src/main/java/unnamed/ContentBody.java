/*
 * Models a body as a media type, a byte length and a way to write its bytes to an OutputSink.
 * Three factories wrap a file, a range of a byte array or a ByteSequence. Each returns an
 * anonymous subclass that keeps its source and reads it only when contentLength or writeTo is
 * called.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public abstract class ContentBody {
   public abstract BodyMediaType contentType();

   public abstract long contentLength() throws IOException;

   public abstract void writeTo(OutputSink sink) throws IOException;

   public static ContentBody fromFile(final BodyMediaType mediaType, final File file) {
      // Only the file is checked here; a null media type is accepted and later returned as is.
      if (file == null) {
         throw new NullPointerException("content == null");
      } else {
         return new ContentBody() {
            public BodyMediaType contentType() {
               return mediaType;
            }

            public long contentLength() {
               // The length is read on each call, so it reflects the file at that moment;
               // File.length gives 0 for a missing file.
               return file.length();
            }

            public void writeTo(OutputSink sink) throws IOException {
               // The source stays null until opening succeeds, so if opening throws, the finally
               // block hands null to closeQuietly.
               ReadSource source = null;

               try {
                  source = PlatformUtil.source(file);
                  sink.writeAll(source);
               } finally {
                  IoUtil.closeQuietly(source);
               }

            }
         };
      }
   }

   public static ContentBody fromBytes(BodyMediaType mediaType, byte[] content) {
      // A null array fails here on content.length, before fromBytesRange can run its own null
      // check.
      return fromBytesRange(mediaType, content, 0, content.length);
   }

   public static ContentBody fromBytesRange(final BodyMediaType mediaType, final byte[] content, final int offset, final int byteCount) {
      if (content == null) {
         throw new NullPointerException("content == null");
      } else {
         // The offset and byteCount are checked against the array length once, here, so writeTo
         // does no check of its own.
         IoUtil.checkOffsetAndCount(content.length, offset, byteCount);
         return new ContentBody() {
            public BodyMediaType contentType() {
               return mediaType;
            }

            public long contentLength() {
               // The length is the size of the range, not of the array: offset 2 and count 3 in a
               // 10-byte array give 3.
               return byteCount;
            }

            public void writeTo(OutputSink sink) throws IOException {
               sink.write(content, offset, byteCount);
            }
         };
      }
   }

   /**
    * Unlike the other factories, this one checks nothing for null; a null content fails only when
    * size or writeSequence is called.
    */
   public static ContentBody fromByteString(final BodyMediaType contentType, final ByteSequence content) {
      return new ContentBody() {
         public BodyMediaType contentType() {
            return contentType;
         }

         public long contentLength() {
            return content.size();
         }

         public void writeTo(OutputSink sink) throws IOException {
            sink.writeSequence(content);
         }
      };
   }
}
