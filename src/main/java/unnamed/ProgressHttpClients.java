/*
 * Wraps response bodies so that reading them reports progress. withProgress adds a network
 * interceptor that replaces each non-null body with a ProgressBody. That body's source counts
 * bytes as the caller reads and calls the listener whenever a report is due.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Client copies whose response bodies report the bytes read to a ProgressListener. A report is
 * made when reportPercent percent more of the body has arrived or reportInterval milliseconds
 * have passed since the last one (every read when both are 0), and once at the end. A listener
 * that returns false stops the read with an InterruptedIOException.
 */
public abstract class ProgressHttpClients {

    public static OkHttpClient withProgress(OkHttpClient client, final ProgressListener listener,
                                            final int reportPercent, final int reportInterval) {
        // Returns a new client; the given client itself gets no interceptor.
        return client.newBuilder().addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            if (response.body() == null) {
                return response;
            }
            return response.newBuilder()
                    .body(new ProgressBody(response.body(), listener, reportPercent, reportInterval))
                    .build();
        }).build();
    }

    static final class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private final int reportPercent;
        private final int reportInterval;
        private BufferedSource source;

        ProgressBody(ResponseBody body, ProgressListener listener, int reportPercent, int reportInterval) {
            this.body = body;
            this.listener = listener;
            this.reportPercent = reportPercent;
            this.reportInterval = reportInterval;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The counting source is built on first use and reused, so every read of this body
            // goes through one set of counters.
            if (source == null) {
                // contentLength is -1 when unknown; percent reports then never fire, and max is
                // reported as the bytes read so far.
                final long total = body.contentLength();
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long read;
                    long reported;
                    long reportedAt = System.currentTimeMillis();

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        if (n > 0) {
                            read += n;
                        }
                        long now = System.currentTimeMillis();
                        // Example with total 1,000,000 and reportPercent 5: a report is due once
                        // (read - reported) * 100 reaches 5,000,000, that is after 50,000 new
                        // bytes. n < 0, the end of the stream, is always due, which gives the
                        // final report.
                        boolean due = n < 0
                                || (reportPercent == 0 && reportInterval == 0)
                                || (reportPercent > 0 && total > 0 && (read - reported) * 100 >= total * reportPercent)
                                || (reportInterval > 0 && now - reportedAt >= reportInterval);
                        // A due report is skipped when the count has not changed, so end of stream
                        // does not repeat a report already made for the same byte count.
                        if (due && read != reported) {
                            reported = read;
                            reportedAt = now;
                            // A false return aborts the download: the exception goes out through
                            // the caller's read.
                            if (!listener.onProgress((int) read, (int) (total > 0 ? total : read))) {
                                throw new InterruptedIOException("download cancelled");
                            }
                        }
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
