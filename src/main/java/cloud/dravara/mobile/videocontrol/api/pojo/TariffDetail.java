/*
 * Describes one tariff with fields set once in the constructor and read through getters, with no
 * setters. Every value is text except tariff_length, so costs and limits must be parsed before any
 * arithmetic.
 */
package cloud.dravara.mobile.videocontrol.api.pojo;

public class TariffDetail {

    private String tariff_id;
    private String activeu;
    private String extra_limit_cost;
    private String tariff_dvr_limit;
    private String tariff_name;
    private String tariff_cost;
    /**
     * The only primitive field, so unlike the others it can never be null.
     */
    private int tariff_length;
    private String tariff_cost_length;
    private String tariff_desc;

    public TariffDetail(String tariff_id, String activeu, String extra_limit_cost, String tariff_dvr_limit, String tariff_name, String tariff_cost, int tariff_length, String tariff_cost_length, String tariff_desc) {
        this.tariff_id = tariff_id;
        this.activeu = activeu;
        this.extra_limit_cost = extra_limit_cost;
        this.tariff_dvr_limit = tariff_dvr_limit;
        this.tariff_name = tariff_name;
        this.tariff_cost = tariff_cost;
        this.tariff_length = tariff_length;
        this.tariff_cost_length = tariff_cost_length;
        this.tariff_desc = tariff_desc;
    }

    public String getTariff_id() {
        return tariff_id;
    }

    public String getActiveu() {
        return activeu;
    }

    public String getExtra_limit_cost() {
        return extra_limit_cost;
    }

    public String getTariff_dvr_limit() {
        return tariff_dvr_limit;
    }

    public String getTariff_name() {
        return tariff_name;
    }

    public String getTariff_cost() {
        return tariff_cost;
    }

    public int getTariff_length() {
        return tariff_length;
    }

    public String getTariff_cost_length() {
        return tariff_cost_length;
    }

    public String getTariff_desc() {
        return tariff_desc;
    }
}
