/*
 * Maps each media URL to a fixed file under a "media" folder in the app's files directory, and
 * reports how much space that folder takes. getLocalPath only computes the name, with no I/O.
 * isCached checks whether that file exists.
 */
package util;

import android.content.Context;
import android.net.Uri;

import com.valdazo.kooping.common.App;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Where downloaded media is kept: one file per URL under the app's cache folder.
 */
public class ConfigProvider {
    private static ConfigProvider instance;
    public final File root;
    private final Context context = App.getContext();

    private ConfigProvider(File root) {
        this.root = root;
        // The result of mkdirs() is ignored, so an existing folder is accepted and a failure shows
        // only when files are written.
        root.mkdirs();
    }

    /**
     * One provider per application (a test host starts a new one per test).
     */
    public static synchronized ConfigProvider getInstance() {
        // Rebuilds the provider whenever App.getContext() returns a different object, so one
        // application's root is never handed to another.
        if (instance == null || instance.context != App.getContext()) {
            instance = new ConfigProvider(new File(App.getContext().getFilesDir(), "media"));
        }
        return instance;
    }

    /**
     * The file a URL is kept in: its MD5 with the URL's extension, e.g. ".../media/3f2a….pdf".
     */
    public String getLocalPath(String url) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // %032x pads the unsigned BigInteger to 32 hex digits, so a digest with leading zero
            // bytes still gives a name of fixed length.
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String last = Uri.parse(url).getLastPathSegment();
        // lastIndexOf > 0 skips segments with no dot and segments that only begin with one. A last
        // segment "a.pdf" keeps ".pdf", and a query string is never part of the segment.
        if (last != null && last.lastIndexOf('.') > 0) {
            name += last.substring(last.lastIndexOf('.'));
        }
        return new File(root, name).getPath();
    }

    public boolean isCached(String url) {
        // Only existence is checked. Downloader writes under a ".part" name and renames at the
        // end, so a file it writes appears here only once it is complete.
        return new File(getLocalPath(url)).exists();
    }

    public long getUsedSpace() {
        long used = 0;
        // listFiles returns null when root is missing or unreadable, which counts as 0; only the
        // entries directly under root are summed.
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                used += file.length();
            }
        }
        return used;
    }

    public long getTotalSpace() {
        // Size of the whole partition that holds root, not of the folder itself.
        return root.getTotalSpace();
    }
}
