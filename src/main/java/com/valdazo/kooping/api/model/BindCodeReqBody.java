/*
 * Request body that carries only the device id.
 */
package com.valdazo.kooping.api.model;

public class BindCodeReqBody {
    public final String deviceId;

    public BindCodeReqBody(String deviceId) {
        this.deviceId = deviceId;
    }
}
