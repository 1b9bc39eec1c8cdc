package studio.galrenia.timertodo.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class BatteryPrefs {
    private static BatteryPrefs instance;
    private final SharedPreferences prefs;

    private BatteryPrefs(Context context) {
        prefs = context.getSharedPreferences("timer_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized BatteryPrefs getInstance() {
        if (instance == null) {
            instance = new BatteryPrefs(App.getAppContext());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
