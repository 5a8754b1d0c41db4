/*
 * Pairs a danger text with a Success payload; both are set only by the constructor and either may
 * be null if passed so.
 */
package cloud.dravara.mobile.videocontrol.api.pojo;

public class TariffInfo {
    private String danger;
    private Success success;

    public TariffInfo(String danger, Success success) {
        this.danger = danger;
        this.success = success;
    }

    public String getDanger() {
        return danger;
    }

    public Success getSuccess() {
        return success;
    }
}
