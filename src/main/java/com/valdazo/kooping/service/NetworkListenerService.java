/*
 * Started service with two jobs. A connectivity broadcast receiver posts 0 or 1 on the default
 * EventBus only when the state differs from the last one posted; BasePresenterActivity delivers it
 * to screens. A main-thread Runnable samples the device's total received bytes every second and
 * stores the difference in the static currentSpeed. Both are set up in onCreate and torn down in
 * onDestroy.
 */
package com.valdazo.kooping.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches connectivity and posts each change on EventBus as an Integer (0 offline, 1 online),
 * and measures the download speed once a second into currentSpeed (bytes per second).
 */
public class NetworkListenerService extends Service {
    /**
     * Bytes per second, since samples are one second apart. Volatile, so threads reading it see
     * the latest value.
     */
    public static volatile double currentSpeed = 0;
    /**
     * Set while the auto-play screen is in front.
     */
    public static volatile boolean activityVisible = false;

    /**
     * On the main looper, so the sampling runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no sample yet; the first run only records a baseline.
     */
    private long lastRxBytes = -1;
    /**
     * Null until the first broadcast, so the first state is always posted.
     */
    private Integer lastState;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = isNetworkAvailable(context) ? 1 : 0;
            // Repeats are dropped: two online broadcasts in a row post 1 only once.
            if (lastState == null || lastState != state) {
                lastState = state;
                EventBus.getDefault().post(state);
            }
        }
    };

    private final Runnable measureSpeed = new Runnable() {
        @Override
        public void run() {
            long rxBytes = TrafficStats.getTotalRxBytes();
            // TrafficStats gives a negative value when unsupported; the speed then keeps its old
            // value. Example: 1,000,000 then 1,250,000 bytes gives 250,000 B/s.
            if (rxBytes >= 0 && lastRxBytes >= 0) {
                currentSpeed = rxBytes - lastRxBytes;
            }
            lastRxBytes = rxBytes;
            // Reschedules itself, so the sampling runs until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null manager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        handler.post(measureSpeed);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Without this the runnable would keep rescheduling itself after the service ends.
        handler.removeCallbacks(measureSpeed);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
