/*
 * Keeps the stream settings as a single StreamSettingsModel row in its own Realm file. Writes go
 * through beginTransaction, then updateSettings, then commit, which ends the write and returns
 * this object; reads get null until the first commit stores a row.
 */
package cloud.dravara.mobile.videocontrol.utils.db;

import android.content.Context;
import android.support.annotation.NonNull;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

public class StreamSettingsDB {

    private static final String STREAM_SETTINGS_DB = "realm_db_ipeye_stream_settings";
    private Realm realm;
    private StreamSettingsDB instance;

    public StreamSettingsDB(Context context){
        Realm.init(context);
        RealmConfiguration config = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().name(STREAM_SETTINGS_DB).build();
        realm = Realm.getInstance(config);
        instance = this;
    }

    public InTransaction beginTransaction(){
        realm.beginTransaction();
        return new InTransactionImpl();
    }

    public boolean ifSettingsEmpty(){
        return realm.where(StreamSettingsModel.class).findAll().isEmpty();
    }

    @SuppressWarnings("ConstantConditions")
    public StreamSettingsModel getSettings(){
        RealmResults<StreamSettingsModel> allStremSettings = realm.where(StreamSettingsModel.class).findAll();
        // Runs a second query for the emptiness check; first() would throw on empty results, so
        // null is returned instead.
        return ifSettingsEmpty()? null : allStremSettings.first();
    }

    public void registerListener(RealmChangeListener listener){
        realm.addChangeListener(listener);
    }

    public void removeListener(){
        // Removes every listener on this Realm, not only one passed to registerListener.
        realm.removeAllChangeListeners();
    }

    public void close(){
        realm.close();
    }

    private class InTransactionImpl implements InTransaction{

        @Override
        public InTransaction updateSettings(@NonNull StreamSettingsModel settingsModel) {
            // Models are built with id 1, so this overwrites the one existing row instead of
            // adding another.
            realm.copyToRealmOrUpdate(settingsModel);
            return this;
        }

        @Override
        public StreamSettingsDB commit() {
            realm.commitTransaction();
            return instance;
        }
    }

    public interface InTransaction{
        InTransaction updateSettings(StreamSettingsModel settingsModel);
        StreamSettingsDB commit();
    }
}
