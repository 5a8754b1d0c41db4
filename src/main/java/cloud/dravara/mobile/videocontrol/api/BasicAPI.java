/*
 * Declares a Retrofit service interface: each method maps to one HTTP request built from its
 * annotations, and calling it only returns a Call that the caller runs with execute or enqueue.
 * Many endpoints share the mobile.php script and differ by the request value fixed in the
 * annotation, so each @Query argument is added after it. Return types are String, JSONObject or
 * pojo classes, and which of these can be produced depends on the converters registered on the
 * Retrofit instance that creates this interface.
 */
package cloud.dravara.mobile.videocontrol.api;

import cloud.dravara.mobile.videocontrol.api.pojo.CameraInfo;
import cloud.dravara.mobile.videocontrol.api.pojo.HomeStatus;
import cloud.dravara.mobile.videocontrol.api.pojo.IPEYEResponse;
import cloud.dravara.mobile.videocontrol.api.pojo.PublicCamera;
import cloud.dravara.mobile.videocontrol.api.pojo.UserBalance;
import cloud.dravara.mobile.videocontrol.api.pojo.sys.CameraCharacteristics;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BasicAPI {
    /**
     * Gson-style conversion turns the response body into a list of PublicCamera entries, one per
     * public camera.
     */
    @GET("mobile.php?request=pubDevices")
    Call<List<PublicCamera>> getPublicCameras();

    @POST("addcamera.php")
    @FormUrlEncoded
    Call<String> addCamera(
            @Field("action") String action,
            @Field("login") String login,
            @Field("password") String password,
            @Field("login_camera") String loginCamera,
            @Field("password_camera") String passwordCamera,
            @Field("data") String data);

    @GET("streams")
    Call<String> getStreams();

    /**
     * The two arguments follow the fixed request=ptz, giving for example
     * mobile.php?request=ptz&dev=X&action=Y.
     */
    @GET("mobile.php?request=ptz")
    Call<String> doPtzAction(
            @Query("dev") String devcode,
            @Query("action") String action);

    /**
     * One of three overloads named addDevice; Java picks one by argument types, and this one is a
     * GET on mobile.php while the others POST to device/add and stream/add.
     */
    @GET("mobile.php?request=adddev")
    Call<String> addDevice(
            @Query("uid") Integer uid,
            @Query("url") String devcode);

    @GET("mobile.php?request=account")
    Call<UserBalance> getUserBalance(@Query("uid") Integer uid);

    /**
     * Same URL as getCamerasList plus sub_user; Retrofit leaves out a query parameter whose value
     * is null, so passing null sub_user sends exactly the request getCamerasList sends.
     */
    @GET("mobile.php?request=dev")
    Call<List<CameraInfo>> getCamerasListSub(
            @Query("uid") Integer uid,
            @Query("sub_user") Integer sub_user);

    @GET("mobile.php?request=dev")
    Call<List<CameraInfo>> getCamerasList(
            @Query("uid") Integer uid);

    /**
     * Login and password are sent as query parameters, so they appear in the request URL.
     */
    @GET("mobile.php?request=auth")
    Call<String> getUserId(
            @Query("login") String userName,
            @Query("password") String password);

    @GET("mobile.php?request=dev_tariffs")
    Call<String> getCurrentUserTariff(
            @Query("uid") Integer uid,
            @Query("devcode") String devcode);

    /**
     * The leading slash makes this path resolve from the host root of the base URL, dropping any
     * path the base URL carries, unlike the relative paths elsewhere.
     */
    @GET("/device/alarm/map/{devcode}/{start_timestamp}/{end_timestamp}")
    Call<String> getAlarmRange(
            @Path("devcode") String devcode,
            @Path("start_timestamp") long start_timestamp,
            @Path("end_timestamp") long end_timestamp);

    /**
     * The long and int values are turned into text path segments, e.g. devcode abc, timestamp 100
     * and length 60 give stream/url_dvr_hls/abc/100/60.
     */
    @GET("stream/url_dvr_hls/{devcode}/{timestamp}/{length}")
    Call<String> getArchiveURL(
            @Path("devcode") String devcode,
            @Path("timestamp") long timestamp,
            @Path("length") int length);

    @GET("status/json")
    Call<HomeStatus> getStatus();

    /*Get Cloudserver url for cloud RTSP*/
    @GET("camera/get_cloud_server/{cloud_id}")
    Call<String> getCloudServerIp(
            @Path(value = "cloud_id", encoded = true) String cloud_id);

    @GET("stream/server/{devcode}")
    Call<String> getServerIP(
            @Path("devcode") String devcode);

    @GET("stream/url_hls/{devcode}")
    Call<String> getHLSUrl(
            @Path("devcode") String devcode);

    @GET("stream/url_rtsp/{devcode}")
    Call<String> getRTSPUrl(
            @Path("devcode") String devcode);

    @GET("stream/url_rtmp/{devcode}")
    Call<String> getRTMPUrl(
            @Path("devcode") String devcode);

    @GET("camera/get_cloud_id/{devcode}")
    Call<String> getCloudId(
            @Path("devcode") String devcode);

    /**
     * Every Wi-Fi setting goes as a form field; the int arguments are sent as their decimal text.
     */
    @POST("form/WifiCfg")
    @FormUrlEncoded
    Call<String> changeWiFiNetwork(
            @Field("flag") int flag,
            @Field("language") String lang,
            @Field("WifiEnable") int ssid_enabled,
            @Field("WifiMode") int wifi_mode,
            @Field("WifiSSID") String ssid,
            @Field("WifiKey") String pass,
            @Field("WifiAPSSID") String wifiAPSSID,
            @Field("WifiChannel") int channel);

    //api for adding device
    @POST("device/add")
    @FormUrlEncoded
    Call<JSONObject> addDevice(@Field("stream") String stream);

    /**
     * Credentials become path segments; Retrofit encodes path values by default, so a slash inside
     * a password is sent as %2F instead of splitting the path.
     */
    @GET("stream/ptz/move/{action}/{ip}/{port}/{login}/{pass}")
    Call<String> doPTZAction(
            @Path("action") String action,
            @Path("ip") String ip,
            @Path("port") String port,
            @Path("login") String login,
            @Path("pass") String pass
    );

    //Get thumb from local IPEYE camera
    @GET("jpgmulreq/1/image.jpg")
    Call<String> getLocalCameraThumb(
            @Query("key") String login,
            @Query("lq") String password);

    /**
     * A form field and a path value are mixed; the annotations, not the argument order, decide
     * where each one goes.
     */
    @POST("devices/edit/{devcode}")
    @FormUrlEncoded
    Call<IPEYEResponse> editDevice(
            @Field("name") String name,
            @Path("devcode") String devcode);

    @GET("stream/info/{devcode}")
    Call<CameraCharacteristics> getCameraSysInfo(@Path("devcode") String devcode);

    @GET("camera/ptz_to_rtsp/{ip}/{port}/{login}/{password}")
    Call<String> getONVIFUrl(
            @Path("ip") String ip,
            @Path("port") String port,
            @Path("login") String login,
            @Path("password") String password);

    /**
     * The second argument, named timestamp in Java, is sent under the query name api.
     */
    @GET("json?")
    Call<String> callGetCurrentAddress(
            @Query("latlng") String latLng,
            @Query("api") String timestamp);

    //create account
    @GET("mobile.php?request=reg")
    Call<String> createAccount(
            @Query("email") String email,
            @Query("password") String password);

    //add user CAMERA
    @POST("stream/add")
    Call<JSONObject> addDevice(@Body() Map<String, Object> params);

    /**
     * uid goes in the URL query while the coordinates, address and pub_flag go in the form body of
     * the same POST.
     */
    @POST("mobile.php?request=dev_edit")
    @FormUrlEncoded
    Call<String> editDeviceCoords(
            @Query("uid") Integer uid,
            @Field("devcode") String devcode,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("address") String address,
            @Field("pub_flag") int pubFlag);

    /**
     * Same endpoint and uid query as editDeviceCoords, but the body carries name, tariff and url
     * instead of location fields.
     */
    @POST("mobile.php?request=dev_edit")
    @FormUrlEncoded
    Call<String> editDeviceName(
            @Query("uid") Integer uid,
            @Field("devcode") String devcode,
            @Field("name") String name,
            @Field("tariff") String tariff,
            @Field("url") String url);
}
