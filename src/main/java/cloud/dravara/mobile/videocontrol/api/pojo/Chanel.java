/*
 * Gson-mapped holder for one channel's cloud connection data, with each field bound to the JSON
 * key named in its @SerializedName. The accessors only read and set fields and do no checks. Every
 * field is a String, including the port and status, so a caller that needs a number must parse it.
 */
package cloud.dravara.mobile.videocontrol.api.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Chanel {
    @Expose
    @SerializedName("chanel")
    private String chanel;
    @Expose
    @SerializedName("cloud_id")
    private String cloudId;
    @Expose
    @SerializedName("camera_login")
    private String cameraLogin;
    @Expose
    @SerializedName("camera_password")
    private String cameraPassword;
    @Expose
    @SerializedName("cloud_server")
    private String cloudServer;
    /**
     * Declared as String; Gson's string handling also accepts a JSON number here and stores its
     * text, e.g. 554 becomes "554".
     */
    @Expose
    @SerializedName("cloud_port")
    private String cloudPort;
    @Expose
    @SerializedName("cloud_url")
    private String cloudUrl;
    @Expose
    @SerializedName("status")
    private String status;

    public String getChanel() {
        return chanel;
    }

    public void setChanel(String chanel) {
        this.chanel = chanel;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getCameraLogin() {
        return cameraLogin;
    }

    public void setCameraLogin(String cameraLogin) {
        this.cameraLogin = cameraLogin;
    }

    public String getCameraPassword() {
        return cameraPassword;
    }

    public void setCameraPassword(String cameraPassword) {
        this.cameraPassword = cameraPassword;
    }

    public String getCloudServer() {
        return cloudServer;
    }

    public void setCloudServer(String cloudServer) {
        this.cloudServer = cloudServer;
    }

    public String getCloudPort() {
        return cloudPort;
    }

    public void setCloudPort(String cloudPort) {
        this.cloudPort = cloudPort;
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public void setCloudUrl(String cloudUrl) {
        this.cloudUrl = cloudUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
