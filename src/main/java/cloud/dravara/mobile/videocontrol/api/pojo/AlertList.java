package cloud.dravara.mobile.videocontrol.api.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts parsed from one alarm answer, with the answer's code.
 */
public class AlertList {

    private int code;
    private List<Alert> alerts = new ArrayList<Alert>();

    public AlertList(int code) {
        this.code = code;
    }

    public void addAlert(Alert alert) {
        alerts.add(alert);
    }

    public List<Alert> getAlerts() {
        return alerts;
    }
}
