/*
 * Retrofit interface for the screen backend. Each method maps to one HTTP call and returns an
 * RxJava 2 Observable, and KooPingService.getApi turns it into a live proxy that decodes through
 * WrapperConverterFactory around Gson. The bind-code calls send no headers. The other screen calls
 * carry KooPingToken and tenant-id headers, and logBehavior sends only tenant-id. Paths that start
 * with "/" resolve from the host root, while the others are appended to the base URL's path.
 */
package com.valdazo.kooping.api;

import com.valdazo.kooping.api.model.BackgroundMusicBody;
import com.valdazo.kooping.api.model.BindCodeReqBody;
import com.valdazo.kooping.api.model.BindCodeResBody;
import com.valdazo.kooping.api.model.DeviceInfoReqBody;
import com.valdazo.kooping.api.model.DeviceOwnerInfo;
import com.valdazo.kooping.api.model.FolderFileResBody;
import com.valdazo.kooping.api.model.HeartBeatResBody;
import com.valdazo.kooping.api.model.ScreenModeResBody;
import com.valdazo.kooping.api.model.TaskResBody;

import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import io.reactivex.Observable;

public interface Api {
    /**
     * Sends the request body as JSON through the Gson converter. checkBinding takes a device id
     * and bind code as query parameters and decodes into the same BindCodeResBody type.
     */
    @POST("app-api/kooping/api/getbindcode")
    Observable<BindCodeResBody> getBindCode(
            @Body BindCodeReqBody body
    );

    @GET("app-api/kooping/api/getbindscreen")
    Observable<BindCodeResBody> checkBinding(
            @Query("deviceId") String deviceId,
            @Query("bindCode") String bindCode
    );

    /**
     * lastModifyTime, materialId and id go out as query parameters, and Retrofit leaves out any of
     * them whose String value is null. errCode is an int, so it is always sent.
     */
    @GET("app-api/kooping/api/task/screenCurrentTask")
    Observable<TaskResBody> pullTask(
            @Header("KooPingToken") String token,
            @Header("tenant-id") String tenantId,
            @Query("lastModifyTime") String lastModifyTime,
            @Query("errCode") int errCode,
            @Query("materialId") String materialId,
            @Query("id") String taskId
    );

    @GET("/app-api/kooping/api/screen_show_type/root_account_id")
    Observable<ScreenModeResBody> getScreenMode(
            @Header("KooPingToken") String token,
            @Header("tenant-id") String tenantId
    );

    /**
     * The device id is a query parameter in addition to the token and tenant headers.
     */
    @GET("app-api/kooping/api/screen/heartbeat")
    Observable<HeartBeatResBody> heartBeat(
            @Header("KooPingToken") String token,
            @Header("tenant-id") String tenantId,
            @Query("deviceId") String deviceId
    );

    @GET("/app-api/kooping/api/screen/store_name_tenant_name")
    Observable<DeviceOwnerInfo> getDeviceOwnerInfo(
            @Header("KooPingToken") String token,
            @Header("tenant-id") String tenantId
    );

    /**
     * pid picks the folder to list and name filters by file name. storeType is a primitive int, so
     * it is sent even when zero.
     */
    @GET("/app-api/kooping/api/folder/list/folder_file/app")
    Observable<FolderFileResBody> getFolderAndFile(
            @Header("KooPingToken") String token,
            @Header("tenant-id") String tenantId,
            @Query("pid") String folderId,
            @Query("name") String fileName,
            @Query("storeType") int storeType
    );

    @GET("/app-api/kooping/api/backMusic/business/rootAccountId")
    Observable<BackgroundMusicBody> getBackgroundMusic(
            @Header("KooPingToken") String token,
            @Header("tenant-id") String tenantId
    );

    /**
     * The request names no screen, so the screen is identified only through the token and
     * tenant-id headers. The Boolean result comes from the converter.
     */
    @DELETE("/app-api/kooping/api/screen/del/app")
    Observable<Boolean> unbindScreen(
            @Header("KooPingToken") String token,
            @Header("tenant-id") String tenantId
    );

    @POST("/app-api/kooping/api/screenExt")
    Observable<String> updateDeviceInfo(
            @Header("KooPingToken") String token,
            @Header("tenant-id") String tenantId,
            @Body DeviceInfoReqBody body
    );

    /**
     * Receives the JSON tree built by KooPingService.logBehavior, and the response is read as a
     * String.
     */
    @POST("/app-api/system/stats/record")
    Observable<String> logBehavior(
            @Header("tenant-id") String tenantId,
            @Body JsonObject jsonObject
    );
}
