/*
 * Runs every download job on one shared background thread, so jobs queue and never overlap, and
 * reports to the callback on the main thread. fetch streams one URL into path + ".part", posting
 * progress after each buffer, then renames the file into place. A job stops at its first failure.
 */
package util;

import android.os.Handler;
import android.os.Looper;

import com.valdazo.kooping.api.KooPingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.DownloadCallback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads urls.get(i) to paths.get(i), one after the other on a background thread. A file is
 * written under a ".part" name and renamed when complete, so a file at its path is always whole.
 */
public class Downloader {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * urls and paths must have the same length, or paths.get throws on the worker thread; callback
     * may be null for a silent download.
     */
    public static void download(List<String> urls, List<String> paths, DownloadCallback callback) {
        executor.execute(() -> {
            for (int i = 0; i < urls.size(); i++) {
                String path = paths.get(i);
                try {
                    fetch(urls.get(i), path, callback);
                } catch (IOException e) {
                    // On failure, the remaining URLs of this job are skipped and onError is its
                    // last call; files that already finished stay.
                    if (callback != null) {
                        mainHandler.post(() -> callback.onError(e));
                    }
                    return;
                }
                if (callback != null) {
                    // onSuccess fires once per file, in list order, after that file has been
                    // renamed into place.
                    mainHandler.post(() -> callback.onSuccess(path));
                }
            }
        });
    }

    private static void fetch(String url, String path, DownloadCallback callback) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response, which releases the connection even when an
        // exception is thrown early.
        try (Response response = KooPingService.getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // contentLength is -1 when the server sends no length.
            int length = (int) body.contentLength();
            File target = new File(path);
            target.getParentFile().mkdirs();
            File part = new File(path + ".part");
            long start = System.currentTimeMillis();
            int finish = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    finish += read;
                    if (callback != null) {
                        // At least 1 ms, so a fast first buffer cannot divide by zero.
                        long elapsed = Math.max(1, System.currentTimeMillis() - start);
                        // The speed is in KB/s, averaged since the start. For example, 2 097 152
                        // bytes after 1000 ms gives 2097152*1000/1000/1024 = 2048.
                        int speed = (int) (finish * 1000L / elapsed / 1024);
                        // The lambda runs later, after finish has moved on, so it needs copies of
                        // the values as they are now.
                        int done = finish;
                        // Without a known length, total equals done, so every progress update
                        // reads as complete.
                        int total = length > 0 ? length : finish;
                        mainHandler.post(() -> callback.onProgress(path, speed, done, total));
                    }
                }
            }
            // renameTo reports failure by returning false. The job then reports an error, and the
            // ".part" file stays behind.
            if (!part.renameTo(target)) {
                throw new IOException("cannot keep " + path);
            }
        }
    }
}
