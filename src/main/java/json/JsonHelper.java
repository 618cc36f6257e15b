/*
 * Hands out one shared Gson; Gson is thread-safe, so callers need not build their own.
 */
package json;

import com.google.gson.Gson;

/**
 * The app's one Gson.
 */
public class JsonHelper {
    private static final Gson gson = new Gson();

    public static Gson getInstance() {
        return gson;
    }
}
