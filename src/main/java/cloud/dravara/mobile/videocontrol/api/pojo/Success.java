/*
 * Holds the current tariff id and a map of tariff entries keyed by string, both set only by the
 * constructor and readable through getters without setters.
 */
package cloud.dravara.mobile.videocontrol.api.pojo;

import java.util.Map;

public class Success {

    private String current_tariff_id;
    private Map<String, TariffDetail> tariff;

    public Success(String current_tariff_id, Map<String, TariffDetail> tariff) {
        this.current_tariff_id = current_tariff_id;
        this.tariff = tariff;
    }

    public String getCurrent_tariff_id() {
        return current_tariff_id;
    }

    public Map<String, TariffDetail> getTariff() {
        return tariff;
    }
}
