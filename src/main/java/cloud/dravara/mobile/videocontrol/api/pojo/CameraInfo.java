/*
 * Holds one camera entry that Gson fills from the camera-list responses, with each field bound to
 * a JSON key by @SerializedName, and implements Parcelable so an instance can be passed between
 * Android components. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order; a new field has to be added at the same position in both or every later field is
 * read into the wrong slot. Thumbnail and poster URLs are built by joining the server URL from
 * IPEYEBasicService with the devcode.
 */
package cloud.dravara.mobile.videocontrol.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;

public class CameraInfo implements Parcelable {
    @Expose
    @SerializedName("devcode")
    private String devcode;
    @Expose
    @SerializedName("storage_server")
    private String storageServer;
    @Expose
    @SerializedName("stream_type")
    private String streamType;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("url_mobile")
    private String urlMobile;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("pzt")
    private String pzt;
    @Expose
    @SerializedName("pzt_port")
    private String pztPort;
    @Expose
    @SerializedName("pzt_url")
    private String pztUrl;
    @Expose
    @SerializedName("url2")
    private String url2;
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;
    @Expose
    @SerializedName("pub_flag")
    private String pub_flag;
    /**
     * Kept as Integer rather than int so it stays null when the JSON has no status key.
     */
    @Expose
    @SerializedName("status")
    private Integer status;

    /**
     * Leaves every field null; Gson can create the object through it and then set fields from
     * JSON.
     */
    public CameraInfo() {
    }

    /**
     * Besides devcode and name, only pzt is set to "0" and streamType to "1"; every other field,
     * status included, stays null.
     */
    public CameraInfo(String devcode, String name) {
        this.devcode = devcode;
        this.name = name;
        this.pzt = "0";
        this.streamType = "1";
    }

    /**
     * Does not set latitude, longitude or pub_flag, which stay null.
     */
    public CameraInfo(String devcode, String storageServer, String streamType, String url, String urlMobile, String name, String pzt, String pztPort, String pztUrl, String url2, Integer status) {
        this.devcode = devcode;
        this.storageServer = storageServer;
        this.streamType = streamType;
        this.url = url;
        this.urlMobile = urlMobile;
        this.name = name;
        this.pzt = pzt;
        this.pztPort = pztPort;
        this.pztUrl = pztUrl;
        this.url2 = url2;
        this.status = status;
    }

    public String getDevcode() {
        return devcode;
    }

    public void setDevcode(String devcode) {
        this.devcode = devcode;
    }

    public String getStorageServer() {
        return storageServer;
    }

    public void setStorageServer(String storageServer) {
        this.storageServer = storageServer;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlMobile() {
        return urlMobile;
    }

    public void setUrlMobile(String urlMobile) {
        this.urlMobile = urlMobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPzt() {
        return pzt;
    }

    public void setPzt(String pzt) {
        this.pzt = pzt;
    }

    public String getPztPort() {
        return pztPort;
    }

    public void setPztPort(String pztPort) {
        this.pztPort = pztPort;
    }

    public String getPztUrl() {
        return pztUrl;
    }

    public void setPztUrl(String pztUrl) {
        this.pztUrl = pztUrl;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPub_flag() {
        return pub_flag;
    }

    public void setPub_flag(String pub_flag) {
        this.pub_flag = pub_flag;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Joins without adding a separator, so the server URL must end with a slash; e.g. server S and
     * devcode abc give S + "v1/stream/thumb/12/0.2/abc", and a null devcode yields the text
     * "null".
     */
    public String getThumbURL() {
        return (IPEYEBasicService.getServerUrl() + "v1/stream/thumb/12/0.2/" + devcode);
    }

    /**
     * Built only from the server URL and devcode, e.g. S + "v1/stream/poster/12/abc".
     */
    public String getPosterURL(Integer id) {
        return (IPEYEBasicService.getServerUrl() + "v1/stream/poster/12/" + devcode);
    }

    /**
     * Leaves out latitude, longitude and pub_flag, so two objects differing only in those print
     * the same.
     */
    @Override
    public String toString() {
        return "CameraInfo{" +
                "devcode='" + devcode + '\'' +
                ", storageServer='" + storageServer + '\'' +
                ", streamType='" + streamType + '\'' +
                ", url='" + url + '\'' +
                ", urlMobile='" + urlMobile + '\'' +
                ", name='" + name + '\'' +
                ", pzt='" + pzt + '\'' +
                ", pztPort='" + pztPort + '\'' +
                ", pztUrl='" + pztUrl + '\'' +
                ", url2='" + url2 + '\'' +
                ", status=" + status +
                '}';
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; status uses readValue because it
     * may be null, which a plain int read cannot represent.
     */
    protected CameraInfo(Parcel in) {
        devcode = in.readString();
        storageServer = in.readString();
        streamType = in.readString();
        url = in.readString();
        urlMobile = in.readString();
        name = in.readString();
        pzt = in.readString();
        pztPort = in.readString();
        pztUrl = in.readString();
        url2 = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        pub_flag = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays when
     * unparcelling.
     */
    public static final Creator<CameraInfo> CREATOR = new Creator<CameraInfo>() {
        @Override
        public CameraInfo createFromParcel(Parcel in) {
            return new CameraInfo(in);
        }

        @Override
        public CameraInfo[] newArray(int size) {
            return new CameraInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(devcode);
        parcel.writeString(storageServer);
        parcel.writeString(streamType);
        parcel.writeString(url);
        parcel.writeString(urlMobile);
        parcel.writeString(name);
        parcel.writeString(pzt);
        parcel.writeString(pztPort);
        parcel.writeString(pztUrl);
        parcel.writeString(url2);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeString(pub_flag);
        // writeValue records a type tag before the value, so a null status survives the round
        // trip.
        parcel.writeValue(status);
    }
}
