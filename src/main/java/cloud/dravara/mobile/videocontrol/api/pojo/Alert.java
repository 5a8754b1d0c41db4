package cloud.dravara.mobile.videocontrol.api.pojo;

/**
 * One alarm of a camera: its start and end in epoch milliseconds, and the share of the picture
 * that moved (Area.ActivePrecent), 0 when the answer had none.
 */
public class Alert {

    private String devcode;
    private long start_time;
    private long end_time;
    private float depth;

    public Alert(String devcode, long start_time, long end_time) {
        this.devcode = devcode;
        this.start_time = start_time;
        this.end_time = end_time;
    }

    public Alert(String devcode, long start_time, long end_time, float depth) {
        this(devcode, start_time, end_time);
        this.depth = depth;
    }

    public String getDevcode() {
        return devcode;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }
}
