package studio.galrenia.timertodo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import studio.galrenia.timertodo.common.BatteryPrefs;
import studio.galrenia.timertodo.db.DatabaseHelper;
import studio.galrenia.timertodo.db.timer.TimerDao;
import studio.galrenia.timertodo.entites.Timer;

/**
 * Each test gets a fresh app: Robolectric makes a new Application and files folder per test, but
 * keeps static fields, so the singletons that hold the old folder are dropped and the app's start
 * step (copying Timer.db) runs again for the new one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clearStatic(DatabaseHelper.class, "instance");
        clearStatic(BatteryPrefs.class, "instance");
        DatabaseHelper.getInstance().ensureDatabase();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A timer starting the given minutes from the start of the current minute. */
    protected static Timer timer(int type, String content, int minutesFromNow, int loop) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MINUTE, minutesFromNow);
        return timerAt(type, content, cal.getTime(), loop);
    }

    protected static Timer timerAt(int type, String content, Date start, int loop) {
        Timer t = new Timer();
        t.setTimerID(UUID.randomUUID().toString());
        t.setType(type);
        t.setContent(content);
        t.setStartTime(start);
        t.setIsLoopByDay(loop);
        t.setIsActive(1);
        return t;
    }

    protected static Timer stored(String id) {
        List<Timer> rows = TimerDao.getInstance().query("SELECT * FROM Timer");
        for (Timer t : rows) {
            if (t.getTimerID().equals(id)) {
                return t;
            }
        }
        return null;
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The timer carried by the armed alarm, or null when none is armed. */
    protected Timer armedTimer() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        if (alarm == null) {
            return null;
        }
        String json = shadowOf(alarm.operation).getSavedIntent().getStringExtra("TimerObject");
        return new Gson().fromJson(json, Timer.class);
    }

    /** Runs the main looper until the condition holds: the lists load on a background thread. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
