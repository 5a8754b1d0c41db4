/*
 * Realm row holding stream quality, resolution, bitrate and paid rate. Both constructors set id to
 * 1, so with copyToRealmOrUpdate the file keeps a single row that each save replaces.
 */
package cloud.dravara.mobile.videocontrol.utils.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class StreamSettingsModel extends RealmObject {

    /**
     * No setter checks these constants, so quality and paid_rate accept any Integer, including
     * null.
     */
    public static final int LOW_Q = 1;
    public static final int MEDIUM_Q = 2;
    public static final int HIGH_Q = 3;
    public static final int CUSTOM_Q = 4;

    public static final int RECORD_PAID_RATE_FREE = 0;
    public static final int RECORD_PAID_RATE_DETECTION = 1;
    public static final int RECORD_PAID_RATE_FULL_LIMIT = 2;
    public static final int RECORD_PAID_RATE_FULL_UNLIMIT = 3;

    /**
     * Both constructors fix this at 1; calling setId with another value before saving would add a
     * second row rather than replace the first.
     */
    @PrimaryKey
    private Integer id;
    /**
     * These are boxed fields: the no-argument constructor leaves every one of them null until it
     * is set, so callers must check before unboxing.
     */
    private Integer quality;
    private Integer resolution_width;
    private Integer resolution_height;
    private Integer bitrate;
    private Integer paid_rate;

    /**
     * Realm needs this no-argument constructor to create instances when reading rows.
     */
    public StreamSettingsModel() {
        this.id = 1;
    }

    public StreamSettingsModel(Integer quality, Integer resolution_width, Integer resolution_height, Integer bitrate, Integer paid_rate) {
        this.id = 1;
        this.quality = quality;
        this.resolution_width = resolution_width;
        this.resolution_height = resolution_height;
        this.bitrate = bitrate;
        this.paid_rate = paid_rate;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getQuality() {
        return quality;
    }

    public void setQuality(Integer quality) {
        this.quality = quality;
    }

    public Integer getResolution_width() {
        return resolution_width;
    }

    public void setResolution_width(Integer resolution_width) {
        this.resolution_width = resolution_width;
    }

    public Integer getResolution_height() {
        return resolution_height;
    }

    public void setResolution_height(Integer resolution_height) {
        this.resolution_height = resolution_height;
    }

    public Integer getBitrate() {
        return bitrate;
    }

    public void setBitrate(Integer bitrate) {
        this.bitrate = bitrate;
    }

    public Integer getPaid_rate() {
        return paid_rate;
    }

    public void setPaid_rate(Integer paid_rate) {
        this.paid_rate = paid_rate;
    }
}
