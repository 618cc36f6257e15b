/*
 * Three endpoints that share one GET path and PanoJson result and differ only in method name.
 * getOtherApi builds them on the same base URL and client, puts obsId into the path and sends the
 * tenant id as a header.
 */
package com.valdazo.kooping.api;

import com.valdazo.kooping.ui.player.pano.PanoJson;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

import io.reactivex.Observable;

public interface OtherApi {
    @GET("/app-api/panoJson/{obsId}")
    Observable<PanoJson> getDesignShow(
            @Path("obsId") String obsId,
            @Header("tenant-id") String tenantId
    );

    @GET("/app-api/panoJson/{obsId}")
    Observable<PanoJson> getAiRoaming(
            @Path("obsId") String obsId,
            @Header("tenant-id") String tenantId
    );

    @GET("/app-api/panoJson/{obsId}")
    Observable<PanoJson> getXiaoguotu(
            @Path("obsId") String obsId,
            @Header("tenant-id") String tenantId
    );
}
