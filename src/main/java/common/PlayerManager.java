/*
 * Singleton that holds one looping MediaPlayer shared by its callers. The first play() creates the
 * player, fetches the account's music URL on the io scheduler and prepares it asynchronously; the
 * prepared listener starts playback only if play() is still the latest request. Later play() and
 * pause() calls resume or pause a prepared player. release() drops the player and pending
 * requests, so the next play() fetches the music again.
 */
package common;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.valdazo.kooping.api.KooPingService;

import java.io.IOException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import prefs.AccountProvider;
import prefs.DeviceInfoProvider;

/**
 * The background music under the auto-play images: the account's music, fetched on the first
 * play(), looping until release().
 */
public class PlayerManager {
    /**
     * Created lazily; getInstance is synchronized, so threads racing on the first call share one
     * object.
     */
    private static PlayerManager instance;
    public MediaPlayer player;
    /**
     * Set by the prepared listener; start and pause are only called once it is true.
     */
    public boolean prepared;
    /**
     * play() was called last, not pause().
     */
    public boolean playing;
    public final CompositeDisposable disposables = new CompositeDisposable();

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * Starts or resumes the music; key is the caller's session key.
     */
    public void play(Activity activity, String key) {
        // Set first, so the prepared listener knows the music is wanted even if preparing finishes
        // later.
        playing = true;
        // While the URL is still being fetched or prepared, later play() calls only set playing.
        if (player == null) {
            player = new MediaPlayer();
            player.setLooping(true);
            player.setOnPreparedListener(mp -> {
                prepared = true;
                // A pause() during the fetch or prepare keeps the music silent when it becomes
                // ready.
                if (playing) {
                    mp.start();
                }
            });
            // The answer comes back on the main thread; an IOException from prepare is passed to
            // the error handler and logged.
            disposables.add(KooPingService.getApi().getBackgroundMusic(AccountProvider.getToken(), DeviceInfoProvider.getTenantId())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(body -> prepare(activity, body.getUrl()), e -> Log.e("PlayerManager", "no music: " + e.getMessage())));
        } else if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    private void prepare(Activity activity, String url) throws IOException {
        // Needs a player that is still new; play() calls this only once per player.
        player.setDataSource(activity, Uri.parse(url));
        player.prepareAsync();
    }

    public void pause() {
        playing = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void release() {
        // Cleared first so a URL still arriving cannot prepare the released player.
        disposables.clear();
        if (player != null) {
            player.release();
        }
        player = null;
        prepared = false;
        playing = false;
    }
}
