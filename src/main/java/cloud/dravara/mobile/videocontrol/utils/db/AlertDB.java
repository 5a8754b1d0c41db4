/*
 * Stores camera alert entries (PushModel rows keyed by devcode) in a named Realm file and edits
 * them through a fluent transaction object. beginTransaction opens a Realm write transaction and
 * returns an InTransaction whose calls each return that same object, so adds, removes and updates
 * chain until commit ends the transaction and hands back this AlertDB.
 */
package cloud.dravara.mobile.videocontrol.utils.db;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

public class AlertDB {

    private static final String ALERT_DB = "realm_db_ipeye_alert";
    private Realm realm;
    private AlertDB instance;

    public AlertDB(Context context){
        Realm.init(context);
        // deleteRealmIfMigrationNeeded means a schema change erases every stored alert instead of
        // migrating it.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().name(ALERT_DB).build();
        realm = Realm.getInstance(realmConfiguration);
        instance = this;
    }

    public InTransaction beginTransaction(){
        realm.beginTransaction();
        return new InTransactionImp();
    }

    public void close(){
        realm.close();
    }

    /**
     * The results are live and tied to this Realm, so they can't be read after close.
     */
    public RealmResults<PushModel> findAll() {
        return realm.where(PushModel.class).findAll();
    }

    public boolean checkCamera(String devcode){
        return realm.where(PushModel.class).equalTo("devcode", devcode).findAll().size() > 0;
    }

    public interface InTransaction {
        InTransaction addCamera(PushModel pushModel);
        InTransaction removeCamera(String devcode);
        InTransaction updateCamera(PushModel pushModel);
        AlertDB commit();
    }

    private class InTransactionImp implements  InTransaction{

        @Override
        public InTransaction addCamera(PushModel pushModel) {
            // Skipping an existing devcode keeps copyToRealm from hitting a duplicate primary key,
            // and leaves the stored camera name as it is.
            if (findCamera(pushModel) != null){
                return this;
            }
            realm.copyToRealm(pushModel);
            return this;
        }

        @Override
        public InTransaction removeCamera(String devcode) {
            RealmResults<PushModel> rows = realm.where(PushModel.class).equalTo("devcode", devcode).findAll();
            rows.deleteFirstFromRealm();
            return this;
        }

        @Override
        public InTransaction updateCamera(PushModel pushModel) {
            realm.copyToRealmOrUpdate(pushModel);
            return this;
        }

        @Override
        public AlertDB commit() {
            realm.commitTransaction();
            return instance;
        }

        private PushModel findCamera(PushModel pushModel){
            return realm.where(PushModel.class).equalTo("devcode", pushModel.getDevcode()).findFirst();
        }
    }

}
