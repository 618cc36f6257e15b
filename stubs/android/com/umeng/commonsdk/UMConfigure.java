/*
 * Stand-in for the Umeng SDK's set-up call, which is not served by any registry this project can
 * reach. It only logs that analytics were set up.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_BOX = 2;

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init device type " + deviceType);
    }
}
