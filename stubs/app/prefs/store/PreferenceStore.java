package app.prefs.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.eldarex.App;

/**
 * Stand-in for the preferences store library (not available here): reads and writes the app's
 * default SharedPreferences, those of App.getAppContext().
 */
public final class PreferenceStore {
    private static PreferenceStore instance;

    private final Context context;
    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The store of the current application; a new application gets a new store. */
    public static synchronized PreferenceStore getInstance() {
        Context context = App.getAppContext();
        if (instance == null || instance.context != context) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    /** A new editor; its changes are stored by its apply() or commit(). */
    public SharedPreferences.Editor editor() {
        return prefs.edit();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
