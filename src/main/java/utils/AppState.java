/*
 * Holds one process-wide timestamp, which onActivityResumed sets to the current wall-clock time in
 * milliseconds.
 */
package utils;

/**
 * The app's screen state: when a screen last came to the front.
 */
public class AppState {
    private static final AppState instance = new AppState();
    public long resumedAt;

    public static AppState getInstance() {
        return instance;
    }

    public void onActivityResumed() {
        resumedAt = System.currentTimeMillis();
    }
}
