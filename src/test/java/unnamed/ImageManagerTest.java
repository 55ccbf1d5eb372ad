/*
 * Checks that ImageManager fetches an image over HTTP only once and serves the second load from
 * the saved file. A local HttpServer counts each request under /img/, and BaseApplication.executor
 * is swapped for a direct executor so each load runs to the end inside loadTask. tearDown puts
 * back a cached thread pool and stops the server.
 */
package unnamed;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.google.common.util.concurrent.MoreExecutors;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import jp.velberia.fitness.fitness.BaseApplication;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest extends AppTestBase {
    private HttpServer server;

    @After
    public void tearDown() {
        // Puts back a thread pool so later tests do not run their background work inline.
        BaseApplication.executor = Executors.newCachedThreadPool();
        server.stop(0);
    }

    @Test
    public void imageIsFetchedOnceThenDrawnFromTheCache() throws Exception {
        final AtomicInteger fetches = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/", exchange -> {
            fetches.incrementAndGet();
            // The test only checks that the bytes are written to disk, not that they decode.
            byte[] body = new byte[64];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // With a direct executor the download finishes before loadTask returns, so the looper
        // idles below only deliver the main-thread work.
        BaseApplication.executor = MoreExecutors.newDirectExecutorService();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        DownloadItem item = new DownloadItem();
        item.type = 3;
        item.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/photo.png";
        // Parses the name from the URL for getFullName, which gives the file name in the image
        // directory.
        item.parseNameFromUrl();
        item.localPath = FileUtils.getImageDir() + item.getFullName();

        ImageManager.loadTask(activity, view, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The second load finds the file already at localPath, so the server is not asked again.
        ImageManager.loadTask(activity, view, item, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fetches.get());
        assertTrue(FileUtils.fileExists(item.localPath));
        // No path is left marked as loading once both loads are done.
        assertTrue(ImageManager.loadingPaths.isEmpty());
    }
}
