/*
 * Realm row for one camera alert entry, keyed by devcode; Realm needs the empty constructor to
 * build instances when it reads rows.
 */
package cloud.dravara.mobile.videocontrol.utils.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PushModel extends RealmObject {

    /**
     * As the primary key, it allows at most one row per devcode, which AlertDB relies on when
     * adding or updating.
     */
    @PrimaryKey
    private String devcode;
    private String cameraName;

    public PushModel() {
    }

    public PushModel(String devcode, String cameraName) {
        this.devcode = devcode;
        this.cameraName = cameraName;
    }

    public String getDevcode() {
        return devcode;
    }

    public void setDevcode(String devcode) {
        this.devcode = devcode;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }
}
