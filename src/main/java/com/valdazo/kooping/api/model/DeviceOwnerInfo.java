/*
 * Read-only holder of store id, store name and tenant name, filled from outside the class.
 */
package com.valdazo.kooping.api.model;

public class DeviceOwnerInfo {
    private String storeId;
    private String storeName;
    private String tenantName;

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getTenantName() {
        return tenantName;
    }
}
