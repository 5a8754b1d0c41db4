/*
 * Reads and writes the sign-in (AuthData) and camera settings (CameraSettings) in one private
 * preferences file under fixed keys. Each getInstance call builds a new controller over the
 * application context's preferences of that name, so all instances see the same stored data. Saves
 * use apply, which writes to disk in the background while later loads in the process already see
 * the new values.
 */
package cloud.dravara.mobile.videocontrol.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's saved sign-in and camera settings, in SharedPreferences. */
public class PreferencesController {
    private static final String PREFS = "videocontrol";
    private static final String LOGIN = "login";
    private static final String PASS = "pass";
    private static final String ALIVE = "alive";
    private static final String ID = "id";
    private static final String STREAM_TYPE = "stream_type";
    private static final String MIC_VOLUME = "mic_volume";
    private static final String REC_MODE = "rec_mode";

    private final SharedPreferences preferences;

    private PreferencesController(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static PreferencesController getInstance(Context context) {
        return new PreferencesController(context);
    }

    /** The saved sign-in, or null when none was saved. */
    public AuthData loadAuth() {
        // The login key alone decides whether a sign-in exists; a missing pass or alive then falls
        // back to null or false.
        if (!preferences.contains(LOGIN)) {
            return null;
        }
        // contains is checked first because getInt can't return null; a stored 0 stays 0, an
        // absent id becomes null.
        Integer id = preferences.contains(ID) ? preferences.getInt(ID, 0) : null;
        return new AuthData(preferences.getString(LOGIN, null), preferences.getString(PASS, null),
                preferences.getBoolean(ALIVE, false), id);
    }

    public void saveAuthData(AuthData data) {
        SharedPreferences.Editor editor = preferences.edit()
                .putString(LOGIN, data.getLogin())
                .putString(PASS, data.getPass())
                .putBoolean(ALIVE, data.isAlive());
        // A null id removes the key, so a later loadAuth returns a null id instead of an older
        // one.
        if (data.getId() != null) {
            editor.putInt(ID, data.getId());
        } else {
            editor.remove(ID);
        }
        editor.apply();
    }

    /** The saved camera settings, or the defaults: RTMP, volume 1.0, push to talk. */
    public CameraSettings loadCameraSettings() {
        return new CameraSettings(preferences.getInt(STREAM_TYPE, 0), preferences.getFloat(MIC_VOLUME, 1.0f),
                preferences.getInt(REC_MODE, 0));
    }

    public void saveCameraSettings(CameraSettings settings) {
        preferences.edit()
                .putInt(STREAM_TYPE, settings.getStream_type())
                .putFloat(MIC_VOLUME, settings.getMic_volume())
                .putInt(REC_MODE, settings.getRec_mode())
                .apply();
    }
}
