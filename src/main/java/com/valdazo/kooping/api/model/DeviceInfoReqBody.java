/*
 * Every field is read once, when the body is built, from SessionCache, MacAddressProvider,
 * Build.MODEL and AppUtils; later changes need a fresh body.
 */
package com.valdazo.kooping.api.model;

import android.os.Build;

import common.SessionCache;
import device.MacAddressProvider;
import util.AppUtils;

/**
 * What the screen reports of itself once it plays or browses.
 */
public class DeviceInfoReqBody {
    public final String deviceId = SessionCache.getInstance().getDeviceId();
    public final String mac = MacAddressProvider.getInstance().getMacAddress();
    public final String model = Build.MODEL;
    public final String appVersion = AppUtils.getVersionName();
}
