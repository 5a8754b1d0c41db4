/*
 * Holds one public camera from the public device list and exposes it read-only through getters.
 * With no @SerializedName annotations, Gson binds JSON keys spelled exactly like the fields unless
 * its naming policy says otherwise. Poster and thumbnail URLs are built by joining the server URL,
 * a fixed path and the devcode.
 */
package cloud.dravara.mobile.videocontrol.api.pojo;

import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;

public class PublicCamera {
    private String devcode;
    private String name;
    private String url;
    private String lat;
    private String lon;
    private String address;
    /**
     * Relative poster path; e.g. server S and devcode abc give S + "v1/stream/poster/1/abc", using
     * segment 1 where CameraInfo uses 12.
     */
    private final String posterURL = "v1/stream/poster/1/";

    public PublicCamera(String devcode, String name, String url, String lat, String lon, String address) {
        this.devcode = devcode;
        this.name = name;
        this.url = url;
        this.lat = lat;
        this.lon = lon;
        this.address = address;
    }

    public String getDevcode() {
        return devcode;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getAddress() {
        return address;
    }

    public String getPosterURL() {
        return (IPEYEBasicService.getServerUrl() + posterURL + devcode);
    }

    public String getThumbURL() {
        // No separator is added, so the server URL must end with a slash; e.g. S +
        // "v1/stream/thumb/1/0.2/abc".
        return (IPEYEBasicService.getServerUrl() + "v1/stream/thumb/1/0.2/" + devcode);
    }
}
