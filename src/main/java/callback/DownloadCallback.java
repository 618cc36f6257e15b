/*
 * Download listener; because calls arrive on the main thread, implementations may update views
 * directly.
 */
package callback;

/**
 * Hears util.Downloader on the main thread: progress of the file at path (speed in KB/s, bytes
 * done of length), each finished file, and the first failure, after which nothing more comes.
 */
public interface DownloadCallback {
    void onProgress(String path, int speed, int finish, int length);

    void onSuccess(String path);

    void onError(Throwable error);
}
