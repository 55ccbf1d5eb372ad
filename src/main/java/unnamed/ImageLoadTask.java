/*
 * Downloads one image item on BaseApplication.executor, optionally rewrites it as a small circular
 * PNG, and then redraws the waiting ImageView. ImageManager.displayImage creates the task after
 * beginLoading has claimed the item's name, and every return path hands that name back through
 * finishLoading. The view, activity and listener are held only weakly and are checked again after
 * the download.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageLoadTask implements Runnable {
    public final DownloadItem item;
    public final Context context;
    public final int style;
    public final WeakReference viewRef;
    public final int flags;
    public final WeakReference activityRef;
    public final int placeholderId;
    public final WeakReference listenerRef;

    public ImageLoadTask(DownloadItem item, Context context, int style, WeakReference viewRef, int flags, WeakReference activityRef, int placeholderId, WeakReference listenerRef) {
        this.item = item;
        this.context = context;
        this.style = style;
        this.viewRef = viewRef;
        this.flags = flags;
        this.activityRef = activityRef;
        this.placeholderId = placeholderId;
        this.listenerRef = listenerRef;
    }

    @Override
    public void run() {
        // done stays true while run works and is reset to false on each return path below.
        item.done = true;
        boolean success =
                VideoDownloader.getInstance(context).download(item, style);
        // The view is redrawn only if it still exists, the download succeeded and its glide_tag
        // still holds this item's name, so a view reused for another item fails the last test.
        if (viewRef.get() == null
                || !success
                || !item.name.equals(((ImageView) viewRef.get()).getTag(ViewIds.glide_tag))) {
            if (success) {
                item.done = false;
                ImageManager.finishLoading(item.name);
                return;
            }
            Logger.error(
                    "ImageManager",
                    "#loadImage download failed: " + item.getFullName());
            item.done = false;
            ImageManager.finishLoading(item.name);
            return;
        }
        // With flag 4 and a nonzero style, the file is replaced by a PNG decoded to cover 480 by
        // 480 and cut to a circle. A failed decode leaves the downloaded file as it is.
        if (NetworkUtils.hasFlag(flags, 4) && style != 0) {
            Bitmap bitmap =
                    ImageManager.decodeBitmapFromPath(item.localPath, 480, 480, true);
            if (bitmap != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(item.localPath);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.close();
                    ImageManager.releaseBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A half-written file is removed, so the next display downloads it again.
                    FileUtils.deleteIfInRoot(item.localPath);
                    item.done = false;
                    ImageManager.finishLoading(item.name);
                    return;
                }
            } else {
                Logger.error(
                        "ImageManager",
                        "#handleImageResult: make little bitmap failed");
            }
        }
        // The name must leave loadingPaths before the redraw is posted, or displayImage would see
        // it still loading and draw only the placeholder.
        item.done = false;
        ImageManager.finishLoading(item.name);
        if (viewRef.get() == null || activityRef.get() == null) {
            return;
        }
        ((ImageView) viewRef.get()).setTag(ViewIds.glide_tag, null);
        ((Activity) activityRef.get()).runOnUiThread(new ImageRefreshRunnable(this));
        // This task's own listener is passed so dispatchRefresh skips it, because
        // ImageRefreshRunnable calls it directly.
        if (ImageManager.getCallbackMap().containsKey(item.name)) {
            ImageManager.notifyRefresh(item.name, (ImageManager.RefreshListener) listenerRef.get());
        }
        item.done = false;
        ImageManager.finishLoading(item.name);
    }
}
