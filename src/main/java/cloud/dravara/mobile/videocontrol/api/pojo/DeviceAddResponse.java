/*
 * Holds the result of a device-add call: a list of messages under the JSON key danger and one
 * success value.
 */
package cloud.dravara.mobile.videocontrol.api.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeviceAddResponse {

    @SerializedName("danger")
    private List<String> dangers;
    @SerializedName("success")
    private String success;

    /**
     * Starts with an empty list, so if Gson uses this constructor and the danger key is absent,
     * getDangers returns an empty list rather than null.
     */
    public DeviceAddResponse() {
        this.dangers = new ArrayList<>();
    }

    /**
     * Stores the given list as passed, so a null argument leaves getDangers returning null.
     */
    public DeviceAddResponse(List<String> dangers, String success) {
        this.dangers = dangers;
        this.success = success;
    }

    public List<String> getDangers() {
        return dangers;
    }

    public void setDangers(List<String> dangers) {
        this.dangers = dangers;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
