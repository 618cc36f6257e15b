/*
 * Started service that runs a heartbeat loop. The first onStartCommand starts a Timer that calls
 * beat() right away and then every minute on the timer's thread. Each beat, if a token is stored,
 * sends the heartbeat on the io scheduler and logs a behavior entry. onDestroy cancels the timer
 * and clears pending requests.
 */
package com.valdazo.kooping.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valdazo.kooping.api.KooPingService;

import java.util.Timer;
import java.util.TimerTask;

import common.SessionCache;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import prefs.AccountProvider;
import prefs.DeviceInfoProvider;

/**
 * While the screen is bound, tells the server once a minute that it is alive.
 */
public class HeartBeatService extends Service {
    /**
     * 60 × 1000 = 60000 ms, one minute.
     */
    public static final long INTERVAL = 60 * 1000L;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Timer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every start request; the guard keeps one timer, so repeated
        // starts never add loops.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    beat();
                }
            }, 0, INTERVAL);
        }
        // START_STICKY asks the system to recreate the service after it is killed, so the beats
        // resume.
        return START_STICKY;
    }

    public void beat() {
        // Without a token the beat is skipped, but the timer keeps ticking, so beats begin once
        // one is stored.
        if (AccountProvider.getToken() == null) {
            return;
        }
        disposables.add(KooPingService.getApi()
                .heartBeat(AccountProvider.getToken(), DeviceInfoProvider.getTenantId(), SessionCache.getInstance().getDeviceId())
                .subscribeOn(Schedulers.io())
                .subscribe(body -> Log.d("HeartBeatService", "beat"), e -> Log.e("HeartBeatService", "beat failed", e)));
        // Logged on every beat with a token, whether or not the heartbeat request later succeeds.
        KooPingService.logBehavior("8", 0L, null, null, getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancels only future ticks; a request already sent is ended by clear() below.
            timer.cancel();
        }
        disposables.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }
}
