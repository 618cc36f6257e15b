/*
 * Stand-in for the Umeng analytics SDK's event call, which is not served by any registry this
 * project can reach. It writes each event to the log instead of sending it.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        Log.i("MobclickAgent", eventId + (params == null ? "" : " " + params));
    }
}
