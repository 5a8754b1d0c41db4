/*
 * Marker display data holding a title, a device code and a thumbnail URL. The constructor forms
 * the URL by appending the device code to a fixed poster prefix; setDevcode later leaves thumb as
 * it was.
 */
package cloud.dravara.mobile.videocontrol.map;

public class MarkerInfoData {

    private final String posterURL = "http://203.0.113.10/v1/stream/poster/12/";
    private String thumb;
    private String title;
    private String devcode;

    public MarkerInfoData(String title, String devcode) {
        this.title = title;
        this.devcode = devcode;
        this.thumb = posterURL + devcode;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDevcode() {
        return devcode;
    }

    public void setDevcode(String devcode) {
        this.devcode = devcode;
    }
}
