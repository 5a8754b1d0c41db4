package cloud.dravara.mobile.videocontrol.api.pojo;

/** The reply of BasicAPI.getStatus; nothing in the app reads it. */
public class HomeStatus {
}
