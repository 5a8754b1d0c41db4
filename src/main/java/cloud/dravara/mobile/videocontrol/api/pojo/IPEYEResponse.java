package cloud.dravara.mobile.videocontrol.api.pojo;

/** The reply of BasicAPI.editDevice; nothing in the app reads it. */
public class IPEYEResponse {
}
