package unnamed;

/**
 * Progress of a file download (ServerApiBase.downloadFileWithListener) or of a list of files
 * (VideoDownloader.download). onProgress gets the bytes done and the bytes expected; returning
 * false cancels the transfer.
 */
public interface ProgressListener {

    boolean onProgress(int progress, int max);

    /** A file of a list download failed; the rest of the list is not fetched. */
    void onError(DownloadItem item);

    /** Every file of a list download is on disk. */
    void onSuccess();
}
