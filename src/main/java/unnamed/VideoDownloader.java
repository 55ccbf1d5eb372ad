package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Fetches media files (videos, sounds, images, course configs, music) to their local
 * directories through ServerApiBase's download code. A file already on disk is not fetched
 * again. Files named without a URL are fetched from the server's media path
 * (MomentApi.PATH_MEDIA + folder of the type + "/" + name).
 */
public class VideoDownloader extends ServerApiBase {

    private static VideoDownloader instance;

    public static synchronized VideoDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new VideoDownloader(context);
        }
        return instance;
    }

    private VideoDownloader(Context context) {
        super(context);
    }

    /** Local directory of a file type: 1 video, 2 audio, 3 image, 4 course config, 5 music (root). */
    public static String getLocalDir(int type) {
        switch (type) {
            case 1:
                return FileUtils.getVideoDir();
            case 2:
                return FileUtils.getAudioDir();
            case 3:
                return FileUtils.getImageDir();
            case 4:
                return FileUtils.getConfigDir();
            default:
                return FileUtils.getRootDir();
        }
    }

    /** The server URL of a named file of a type, for items that carry no URL of their own. */
    public String getRemoteUrl(int type, String name) {
        String folder;
        switch (type) {
            case 1:
                folder = "video";
                break;
            case 2:
                folder = "audio";
                break;
            case 3:
                folder = "image";
                break;
            case 4:
                folder = "config";
                break;
            default:
                folder = "music";
                break;
        }
        return baseUrl + MomentApi.PATH_MEDIA + folder + "/" + name;
    }

    /**
     * Downloads the item's file to its local path (the type's directory when it has none). style
     * is the caller's display type; it does not change the transfer. True when the file is on
     * disk afterwards.
     */
    public boolean download(DownloadItem item, int style) {
        if (TextUtils.isEmpty(item.localPath)) {
            item.localPath = getLocalDir(item.type) + item.getFullName();
        }
        if (FileUtils.fileExists(item.localPath)) {
            return true;
        }
        String url = TextUtils.isEmpty(item.url) ? getRemoteUrl(item.type, item.getFullName()) : item.url;
        return downloadFile(url, item.localPath) == 0;
    }

    /** Downloads a video from its URL into the video directory under fileName. */
    public boolean download(String url, String fileName) {
        String path = FileUtils.getVideoDir() + fileName;
        return FileUtils.fileExists(path) || downloadFile(url, path) == 0;
    }

    /**
     * Makes sure the named file of a type is in its local directory, fetching it from the server
     * when missing. True when it is there afterwards.
     */
    public boolean downloadFile(int type, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String path = getLocalDir(type) + name;
        return FileUtils.fileExists(path) || downloadFile(getRemoteUrl(type, name), path) == 0;
    }

    /**
     * Downloads the missing files of the list one by one. Progress is reported over the whole
     * list (bytes done, bytes expected from the items' sizes). The first failure calls onError
     * and stops; a cancel from onProgress stops without a callback; otherwise onSuccess is called.
     */
    public void download(ArrayList<DownloadItem> list, final ProgressListener listener) {
        for (DownloadItem item : list) {
            if (TextUtils.isEmpty(item.localPath)) {
                item.localPath = getLocalDir(item.type) + item.getFullName();
            }
        }
        ArrayList<DownloadItem> missing = filterItems(list);
        long total = 0;
        for (DownloadItem item : missing) {
            total += item.size;
        }
        final long[] done = {0L};
        final long expected = total;
        for (final DownloadItem item : missing) {
            String url = TextUtils.isEmpty(item.url) ? getRemoteUrl(item.type, item.getFullName()) : item.url;
            ProgressListener fileListener = new ProgressListener() {
                @Override
                public boolean onProgress(int progress, int max) {
                    long all = Math.max(expected, done[0] + max);
                    return listener.onProgress((int) (done[0] + progress), (int) all);
                }

                @Override
                public void onError(DownloadItem failed) {
                    listener.onError(failed);
                }

                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }
            };
            int result = downloadFileWithListener(url, item.localPath, fileListener, 1, 200);
            if (result == 4) {
                return;
            }
            if (result != 0) {
                listener.onError(item);
                return;
            }
            done[0] += new File(item.localPath).length();
        }
        listener.onSuccess();
    }
}
