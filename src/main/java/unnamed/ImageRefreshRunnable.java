/*
 * Runs on the UI thread after ImageLoadTask finishes and calls displayImage again so the newly
 * present file is drawn. It then tells the task's own listener, if still reachable. Passing null
 * as displayImage's listener means the FadeMarker check never applies here.
 */
package unnamed;

import android.app.Activity;
import android.widget.ImageView;

public class ImageRefreshRunnable implements Runnable {
    public final ImageLoadTask loadTask;

    public ImageRefreshRunnable(ImageLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        ImageManager.displayImage(
                (Activity) loadTask.activityRef.get(),
                (ImageView) loadTask.viewRef.get(),
                loadTask.item,
                loadTask.placeholderId,
                loadTask.flags,
                null,
                loadTask.style);
        if (loadTask.listenerRef.get() != null) {
            Logger.debug(
                    "ImageManager",
                    "Refresh data: " + loadTask.item.getFullName());
            ((ImageManager.RefreshListener) loadTask.listenerRef.get())
                    .onImageRefreshed(loadTask.item.name);
        }
    }
}
