/*
 * Builds progressive ExoPlayer sources, optionally reading through a disk cache made on first
 * need. One instance, holding the application context, lives for the process. The cache it creates
 * is kept in a field and reused by every later cached source.
 */
package media;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Makes ExoPlayer sources for a local path or a URL; with cache, what streams is kept in a
 * 512 MB disk cache under the given key (the URL when null).
 */
public class MediaSourceProvider {
    /**
     * Set once, under the class lock, by getInstance.
     */
    private static MediaSourceProvider instance;
    private final Context context;
    private SimpleCache cache;

    private MediaSourceProvider(Context context) {
        this.context = context;
    }

    public static synchronized MediaSourceProvider getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so no activity is held for
            // the life of the process.
            instance = new MediaSourceProvider(context.getApplicationContext());
        }
        return instance;
    }

    public MediaSource createMediaSource(String url, String key, boolean useCache) {
        // The default factory reads local file paths as well as http and https URIs.
        DataSource.Factory factory = new DefaultDataSource.Factory(context);
        if (useCache) {
            if (cache == null) {
                // The cache is created on the first cached request only. ExoPlayer allows one
                // SimpleCache per folder, so this one instance is kept and reused.
                cache = new SimpleCache(new File(context.getCacheDir(), "video"),
                        new LeastRecentlyUsedCacheEvictor(512L * 1024 * 1024), new StandaloneDatabaseProvider(context));
            }
            // Reads go to the cache first and fall through to the plain factory on a miss.
            factory = new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(factory);
        }
        // With a fixed key, the same file reached through different URLs shares one cache entry.
        MediaItem item = new MediaItem.Builder().setUri(Uri.parse(url)).setCustomCacheKey(key).build();
        return new ProgressiveMediaSource.Factory(factory).createMediaSource(item);
    }
}
