/*
 * Read-only holder with no setters; CheckBindingConsumer treats a null token as not yet bound and
 * saves the token and tenant id once one arrives.
 */
package com.valdazo.kooping.api.model;

/**
 * The bind code for a device; once an operator has bound the screen, checkBinding also returns
 * the account token and the tenant id.
 */
public class BindCodeResBody {
    private String bindCode;
    private String token;
    private String tenantId;

    public String getBindCode() {
        return bindCode;
    }

    public String getToken() {
        return token;
    }

    public String getTenantId() {
        return tenantId;
    }
}
