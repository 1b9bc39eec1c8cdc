package studio.galrenia.timertodo.common;

import android.app.Application;
import android.content.Context;

import studio.galrenia.timertodo.db.DatabaseHelper;

/**
 * The application: keeps the application context for the classes that have none, and copies the
 * bundled Timer.db on the first start so that TimerDao can open it.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        try {
            DatabaseHelper.getInstance().ensureDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getAppContext() {
        return context;
    }
}
