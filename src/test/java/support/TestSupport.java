/*
 * Static helpers for tests that run against the local backend server at SERVER and the app's
 * background threads. call sends every request through one shared OkHttpClient and parses the JSON
 * wrapper; bind, records and countRecords are built on it. await pumps the main looper so that
 * results posted from other threads are delivered. refusingUrl and saveBoundTokens prepare the
 * app's settings for the failing and bound cases.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import prefs.AccountProvider;
import prefs.DeviceInfoProvider;

/**
 * Talks to the backend stand-in (stubs/server, started by .ci/run) and waits for the app's
 * background work to land on the main looper.
 */
public final class TestSupport {
    public static final String SERVER = "http://localhost:8765/";
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * A base URL on a local port that was just freed, so every call to it is refused at once.
     */
    public static String refusingUrl() {
        // Port 0 lets the system pick a free port. The socket is closed by try-with-resources
        // before the URL is used, so nothing listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    public static void await(BooleanSupplier condition) {
        // The deadline is fixed before the first check, so a condition that never holds fails
        // after about 10000 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // idle() runs only the tasks that are already due. The 20 ms sleep lets background
            // threads finish and post their results before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Calls a path of the stand-in and returns its wrapper object.
     */
    public static JsonObject call(String method, String path) {
        // OkHttp rejects a body on GET and requires one on POST, so every other method sends an
        // empty JSON object.
        RequestBody body = method.equals("GET") ? null : RequestBody.create(MediaType.get("application/json"), "{}");
        Request request = new Request.Builder().url(SERVER + path).method(method, body).build();
        try (Response response = client.newCall(request).execute()) {
            // The status code is not looked at. Whatever JSON object the body holds is returned,
            // and a body that is not a JSON object throws.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError("backend stand-in not reachable: start stubs/server/server.py", e);
        }
    }

    /**
     * Binds the screen that was handed this code, as an operator would.
     */
    public static void bind(String bindCode) {
        call("POST", "stub/bind?bindCode=" + bindCode);
    }

    public static JsonObject records() {
        // Returns only the wrapper's "data" member.
        return call("GET", "stub/records").getAsJsonObject("data");
    }

    /**
     * How many stats records the stand-in holds with this event action and, unless id is null,
     * this event id.
     */
    public static long countRecords(String action, String id) {
        // && binds tighter than ||, so a null id matches every event with the action, and
        // otherwise the event must have an "id" whose string equals id.
        return records().getAsJsonArray("records").asList().stream()
                .map(r -> r.getAsJsonObject().getAsJsonObject("event"))
                .filter(e -> e.get("action").getAsString().equals(action)
                        && (id == null || e.has("id") && e.get("id").getAsString().equals(id)))
                .count();
    }

    /**
     * Stores the tokens that binding hands out for the stand-in's account (data/account.json), as
     * a bound screen has them.
     */
    public static void saveBoundTokens(Context context) {
        // Written through the same providers the app reads, so the app starts as a screen that is
        // already bound.
        AccountProvider.saveToken(context, "acc-7f3c9e21");
        DeviceInfoProvider.saveToken(context, "tenant-1024");
    }
}
