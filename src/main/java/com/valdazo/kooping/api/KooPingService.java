/*
 * Static network helpers that share one lazily built OkHttpClient and two Retrofit proxies, Api
 * and OtherApi, set up on the stored base URL. Both proxy getters go through getClient, so body
 * logging and the older-device TLS setup apply to every Retrofit call and to doGet. setBaseUrl
 * drops both proxies, so the next getter call rebuilds them against the new URL while keeping the
 * same client. logBehavior builds one analytics event with labels, organization, user, message,
 * client and event sections. It then posts the event through Api.logBehavior on an IO thread and
 * only logs the outcome.
 */
package com.valdazo.kooping.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.valdazo.kooping.api.base.WrapperConverterFactory;
import com.valdazo.kooping.common.App;

import config.BaseUrlProvider;
import prefs.DeviceInfoProvider;
import config.UserInfoProvider;

import androidx.core.content.ContextCompat;

import retrofit2.converter.gson.GsonConverterFactory;

import device.MacAddressProvider;

import events.EventTypes;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.logging.HttpLoggingInterceptor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

public class KooPingService {

    /**
     * Reassigned on every logBehavior call that has location permission.
     */
    private static LocationManager locationManager;
    private static Api api;
    private static OkHttpClient client;
    private static final String TAG = "KooPingService";
    /**
     * The last coordinates logBehavior saw, either from the passive listener or from the best
     * last-known fix. They stay null until one is found.
     */
    private static Double latitude;
    private static Double longitude;

    private static OtherApi otherApi;
    /**
     * Built on the first call, using the base URL BaseUrlProvider reports at that moment. A later
     * URL change takes effect only after setBaseUrl clears this field.
     */
    public static Api getApi() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(BaseUrlProvider.getBaseUrl())
                    .client(getClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(new WrapperConverterFactory(GsonConverterFactory.create(new Gson())))
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    /**
     * Created once and reused by both proxies and by doGet, so settings added here reach every
     * request.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY level logs the headers and full bodies of every request and response, including
            // the analytics posts.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(loggingInterceptor);
            // Older devices need an explicit TLS 1.2 socket factory
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                SSLContext sslContext = null;
                X509TrustManager trustManager = null;
                try {
                    trustManager = defaultTrustManager();
                    sslContext = SSLContext.getInstance("TLS");
                    try {
                        sslContext.init(null, new TrustManager[]{trustManager}, null);
                    } catch (KeyManagementException e) {
                        e.printStackTrace();
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                }

                // Wraps the socket factory of the context initialised just above with the platform
                // trust manager.
                Tls12SocketFactory tls12SocketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());

                // OkHttp needs the same trust manager that initialised the context, because it
                // uses it to build the certificate chain it verifies.
                builder.sslSocketFactory(tls12SocketFactory, trustManager);
            }
            client = builder.build();
        }
        return client;
    }

    /**
     * Initialising the factory with a null KeyStore loads the system CA store. The method returns
     * the first X509TrustManager it offers and throws IllegalStateException if there is none.
     * getClient and UnSafeTrustManager both use it.
     */
    static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * Goes through interfaces and their addresses in enumeration order and returns the first
     * non-loopback one, which may be IPv4 or IPv6. It returns null when every address is loopback
     * or when listing the interfaces throws.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkInterface = en.nextElement();
                Enumeration<InetAddress> enAddress = networkInterface.getInetAddresses();
                while (enAddress.hasMoreElements()) {
                    InetAddress mInetAddress = enAddress.nextElement();
                    if (!mInetAddress.isLoopbackAddress()) {
                        return mInetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * Built the same way as getApi, but cached in its own field. setBaseUrl clears both fields
     * together.
     */
    public static OtherApi getOtherApi() {
        if (otherApi == null) {
            otherApi = new Retrofit.Builder()
                    .baseUrl(BaseUrlProvider.getBaseUrl())
                    .client(getClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(new WrapperConverterFactory(GsonConverterFactory.create(new Gson())))
                    .build()
                    .create(OtherApi.class);

        }
        return otherApi;
    }

    /**
     * Delegates with a null macId.
     */
    public static void logBehavior(String eventCode, long startTime, String taskId, String screenId, Context context) {
        logBehavior(eventCode, startTime, taskId, screenId, context, null);
    }

    /**
     * startTime is epoch milliseconds and is used only for "using" events. The post is
     * fire-and-forget: callers get nothing back, and the result is only written to the log.
     */
    @SuppressLint("CheckResult")
    public static void logBehavior(String eventCode, long startTime, String taskId, String screenId, Context context, String macId) {
        String macAddress = MacAddressProvider.getInstance().getMacAddress();
        JsonObject bodyJson = new JsonObject();

        JsonObject labels = new JsonObject();
        labels.addProperty("application", "kooping");
        labels.addProperty("env", "prod");
        // Without a taskId, labels holds only application and env.
        if (taskId != null) {
            labels.addProperty("task_id", taskId);
        }
        bodyJson.add("labels", labels);

        JsonObject organization = new JsonObject();
        // When there is no tenant id or domain, the organization or user section is sent as an
        // empty object.
        if (DeviceInfoProvider.getTenantId() != null) {
            organization.addProperty("id", DeviceInfoProvider.getTenantId());
        }
        bodyJson.add("organization", organization);

        JsonObject user = new JsonObject();
        if (UserInfoProvider.getDomain() != null) {
            user.addProperty("domain", UserInfoProvider.getDomain());
        }
        bodyJson.add("user", user);

        // Codes "0" to "8" each get a fixed label. Any other code leaves message null, which
        // JsonObject stores as a JSON null.
        String message = null;
        if ("0".equals(eventCode)) {
            message = "绑定屏幕";
        } else if ("1".equals(eventCode)) {
            message = "进入播放模式";
        } else if ("2".equals(eventCode)) {
            message = "进入资料库模式";
        } else if ("3".equals(eventCode)) {
            message = "选择播放模式";
        } else if ("4".equals(eventCode)) {
            message = "资料库模式停留";
        } else if ("5".equals(eventCode)) {
            message = "播放模式停留";
        } else if ("6".equals(eventCode)) {
            message = "选择播放模式停留";
        } else if ("7".equals(eventCode)) {
            message = "播放节目";
        } else if ("8".equals(eventCode)) {
            message = "屏幕心跳";
        }
        bodyJson.addProperty("message", message);

        JsonObject client = new JsonObject();
        // Enumerates the interfaces twice. The ip field is left out when no non-loopback address
        // exists.
        if (getLocalIpAddress() != null) {
            client.addProperty("ip", getLocalIpAddress());
        }
        client.addProperty("mac", macAddress);
        // Location is gathered only when fine or coarse permission is granted. Without either, the
        // client section holds just ip and mac.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            JsonObject geo = new JsonObject();
            JsonObject location = new JsonObject();
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Writes into the same location object as the best-fix branch below, and only while it
            // is registered. It is removed after the provider scan in this same call.
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location1) {
                    latitude = location1.getLatitude();
                    longitude = location1.getLongitude();
                    location.addProperty("lon", longitude);
                    location.addProperty("lat", latitude);
                }
            };
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, locationListener);
            Location bestLocation = null;
            // Among enabled providers, keeps the last-known fix with the smallest accuracy radius.
            // For example, a gps fix at 30 m beats a network fix at 500 m.
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null) {
                    if (bestLocation == null) {
                        bestLocation = l;
                    } else if (l.getAccuracy() < bestLocation.getAccuracy()) {
                        bestLocation = l;
                    }
                }
            }
            locationManager.removeUpdates(locationListener);
            if (bestLocation != null) {
                try {
                    latitude = bestLocation.getLatitude();
                    longitude = bestLocation.getLongitude();
                    location.addProperty("lon", longitude);
                    location.addProperty("lat", latitude);
                    // The geo block is attached only when geocoding finds an address. An
                    // IOException or no address leaves the client with ip and mac only.
                    List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        // getFromLocation runs synchronously on the calling thread, and at most
                        // one result is asked for. The city comes from the locality and the region
                        // from the sub-locality.
                        geo.addProperty("city_name", address.getLocality());
                        geo.addProperty("region_name", address.getSubLocality());
                        geo.add("location", location);
                        client.add("geo", geo);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("getLastKnownLocation", "未获取到位置信息");
            }
        } else {
            Log.e("logBehavior", "申请定位权限");
        }
        bodyJson.add("client", client);

        JsonObject event = new JsonObject();
        event.addProperty("kind", "event");
        String action = null;
        // Covers the same nine codes as the message chain, so a new code must be added to both
        // chains. An unknown code sends a null action.
        if ("0".equals(eventCode)) {
            action = "kooping-screen-bind";
        } else if ("1".equals(eventCode)) {
            action = "kooping-screen-play-enter";
        } else if ("2".equals(eventCode)) {
            action = "kooping-screen-pan-enter";
        } else if ("3".equals(eventCode)) {
            action = "kooping-screen-enter";
        } else if ("4".equals(eventCode)) {
            action = "kooping-screen-pan-stay";
        } else if ("5".equals(eventCode)) {
            action = "kooping-screen-play-stay";
        } else if ("6".equals(eventCode)) {
            action = "kooping-screen-mode-stay";
        } else if ("7".equals(eventCode)) {
            action = "kooping-screen-task-play";
        } else if ("8".equals(eventCode)) {
            action = "kooping-screen-heart-beat";
        }
        event.addProperty("action", action);
        // Only events whose EventTypes type is "using" carry id, start, end and duration. Duration
        // is whole seconds and truncates: an end 95 500 ms after startTime gives 95.
        if (EventTypes.getType(eventCode) != null) {
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            if (EventTypes.getType(eventCode).equals("using")) {
                event.addProperty("id", screenId);
                event.addProperty("start", startTime);
                event.addProperty("end", endTime);
                event.addProperty("duration", duration);
            }
        }
        bodyJson.add("event", event);

        // Sent with only the tenant-id header. The work runs on the IO scheduler and the callbacks
        // run on the main thread. Errors are logged and not retried.
        getApi().logBehavior(DeviceInfoProvider.getTenantId(), bodyJson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KooPingService::debugLog, KooPingService::errorLog);
    }

    private static void debugLog(String message) {
        Log.d("logBehavior", message);
    }

    private static void errorLog(Throwable e) {
        Log.e("logBehavior", "埋点错误: " + e.getMessage());
    }

    /**
     * Clears both cached proxies so the next getter rebuilds them. The in-memory URL changes at
     * once, while the preference write under BASE_URL/KooPingBaseUrl finishes asynchronously
     * through apply. The client is kept.
     */
    public static void setBaseUrl(String baseUrl) {
        api = null;
        otherApi = null;
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("BASE_URL", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("KooPingBaseUrl", baseUrl);
        BaseUrlProvider.baseUrl = baseUrl;
        editor.apply();
    }

    /**
     * Called only for successful responses that have a body. doGet reports nothing on failure.
     */
    public interface ResponseListener {
        void onSuccess(String responseText);
    }

    /**
     * Enqueued asynchronously on the shared client, so the listener runs on an OkHttp callback
     * thread rather than the main thread.
     */
    public static void doGet(String url, ResponseListener listener) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        Call call = KooPingService.getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "get " + url + " failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads the whole body and closes it. A non-2xx response or a missing
                    // body closes the response without notifying the listener.
                    String responseText = Objects.requireNonNull(response.body()).string();
                    listener.onSuccess(responseText);
                } else {
                    response.close();
                }
            }
        });
    }
}
