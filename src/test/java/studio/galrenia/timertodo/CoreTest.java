/*
 * Tests the Timer table through TimerDao, the AppUtils cipher, the single alarm that
 * AppUtils.cancelTimerAlarm and TimerAlarmReceiver arm, advanceExpiredTimers' rollover for each
 * loop kind, and the accent-blind filter of AppPickAdapter. Each test starts from the freshly
 * copied database that AppTestBase prepares. Timers are built with its timer and timerAt helpers
 * and read back with stored. armedTimer decodes the Timer JSON carried by the next scheduled
 * alarm. In these tests the loop values read as 1 once, 2 daily, 3 weekly, 4 monthly, 5 yearly and
 * 6 every AboutTime minutes.
 */
package studio.galrenia.timertodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import studio.galrenia.timertodo.adapter.AppPickAdapter;
import studio.galrenia.timertodo.common.AppUtils;
import studio.galrenia.timertodo.common.BatteryPrefs;
import studio.galrenia.timertodo.db.timer.TimerDao;
import studio.galrenia.timertodo.entites.PInfo;
import studio.galrenia.timertodo.entites.Timer;

/** The database, the cipher, the alarm chain and its period rules. */
public class CoreTest extends AppTestBase {

    @Test
    public void databaseIsCopiedAtStartAndTimersRoundTrip() {
        // The start step in AppTestBase.freshApp copies the database into the files folder under
        // databases.
        assertTrue(new File(app.getFilesDir(), "databases/Timer.db").exists());
        Timer t = timer(1, "Buy milk", 90, 2);
        t.setPriority(2);
        assertTrue(TimerDao.getInstance().save(t));

        Timer back = stored(t.getTimerID());
        assertEquals("Buy milk", back.getContent());
        // timer() zeroes seconds and milliseconds, so this exact Date comparison does not depend
        // on sub-minute precision.
        assertEquals(t.getStartTime(), back.getStartTime());
        assertEquals(2, back.getIsLoopByDay());
        assertEquals(2, back.getPriority());
        // The list pages compare StartTime as minute text.
        assertEquals(1, TimerDao.getInstance().query("select * from Timer where StartTime > "
                + "strftime('%Y-%m-%d %H:%M', datetime('now','localtime'))").size());

        back.setContent("Buy bread");
        assertTrue(TimerDao.getInstance().update(back));
        assertEquals("Buy bread", stored(t.getTimerID()).getContent());
        // After the delete, stored finds no row with the ID and returns null.
        assertTrue(TimerDao.getInstance().delete(back));
        assertNull(stored(t.getTimerID()));
    }

    @Test
    public void cipherRoundTripsAndRefusesAnotherKey() throws Exception {
        String data = AppUtils.getCipher().encrypt("[{\"Content\":\"x\"}]", "keyA");
        assertEquals("[{\"Content\":\"x\"}]", AppUtils.getCipher().decrypt(data, "keyA"));
        try {
            // fail throws an AssertionError, which the catch of Exception below does not swallow.
            // A decrypt that returns text therefore fails the test, and only a thrown exception
            // passes.
            AppUtils.getCipher().decrypt(data, "keyB");
            fail("decrypted with the wrong key");
        } catch (Exception expected) {
        }
    }

    @Test
    public void alarmFollowsSavesTogglesAndFirings() {
        // soon starts 10 minutes ahead and later 20; only later is stored at first.
        Timer soon = timer(1, "soon", 10, 1);
        Timer later = timer(1, "later", 20, 1);
        TimerDao.getInstance().save(later);
        // Despite its name, the next assert shows this call re-arms the alarm for the earliest
        // active stored timer.
        AppUtils.cancelTimerAlarm(app);
        assertEquals(later.getTimerID(), armedTimer().getTimerID());
        // Arming an unsaved timer directly replaces the stored one's alarm.
        new TimerAlarmReceiver().setAlarm(app, soon);
        assertEquals(soon.getTimerID(), armedTimer().getTimerID());

        TimerDao.getInstance().save(soon);
        AppUtils.cancelTimerAlarm(app);
        assertEquals(soon.getStartTime().getTime(), alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(soon.getTimerID(), armedTimer().getTimerID());
        // Re-arming leaves exactly one alarm rather than adding a second.
        assertEquals(1, alarms().getScheduledAlarms().size());

        // IsActive 2 switches the timer off, so the chain falls back to later.
        soon.setIsActive(2);
        TimerDao.getInstance().update(soon);
        AppUtils.cancelTimerAlarm(app);
        assertEquals(later.getTimerID(), armedTimer().getTimerID());

        TimerDao.getInstance().delete(later);
        AppUtils.cancelTimerAlarm(app);
        // With no active stored timer left, no alarm is armed.
        assertNull(armedTimer());
    }

    @Test
    public void firedRepeatingTimerComesRoundAgain() {
        // It starts at the current minute, which is already past, and repeats daily.
        Timer daily = timer(1, "stand up", 0, 2);
        TimerDao.getInstance().save(daily);
        // The fired intent carries the timer as JSON under the same TimerObject extra that
        // armedTimer reads.
        Intent fired = new Intent(app, TimerAlarmReceiver.class)
                .putExtra("TimerObject", new Gson().toJson(daily));
        new TimerAlarmReceiver().onReceive(app, fired);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(daily.getStartTime());
        tomorrow.add(Calendar.DATE, 1);
        // The daily timer comes round at the same clock time one day later.
        assertEquals(tomorrow.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(daily.getTimerID(), armedTimer().getTimerID());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void expiredTimersMoveOnByTheirPeriod() {
        Date now = new Date();
        Timer monthly = timerAt(1, "rent", date(2025, Calendar.JANUARY, 31, 9, 0), 4);
        Timer yearly = timerAt(1, "leap", date(2024, Calendar.FEBRUARY, 29, 7, 30), 5);
        Timer weekly = timerAt(1, "gym", date(2025, Calendar.MARCH, 4, 18, 0), 3);
        // It started 120 minutes ago and repeats every 45, so it moves by 3 steps (135 minutes) to
        // land 15 minutes ahead: 2 steps would leave it 30 minutes in the past.
        Timer every45 = timer(1, "water", -120, 6);
        every45.setAboutTime(45);
        Timer off = timerAt(1, "off", date(2025, Calendar.MARCH, 4, 18, 0), 2);
        off.setIsActive(2);
        Timer once = timer(1, "once", -5, 1);
        for (Timer t : new Timer[]{monthly, yearly, weekly, every45, off, once}) {
            TimerDao.getInstance().save(t);
        }

        AppUtils.advanceExpiredTimers();

        Calendar c = Calendar.getInstance();
        // 31 January plus a month is 28 February; later months keep the 28th.
        c.setTime(stored(monthly.getTimerID()).getStartTime());
        assertEquals(28, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
        // After now shows that the month step repeats until the start has passed the present,
        // rather than moving once.
        assertTrue(c.getTime().after(now));
        c.setTime(stored(yearly.getTimerID()).getStartTime());
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        // A 29 February start is expected on 1 March, not on 28 February.
        assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
        c.setTime(stored(weekly.getTimerID()).getStartTime());
        assertEquals(Calendar.TUESDAY, c.get(Calendar.DAY_OF_WEEK));
        assertTrue(c.getTime().after(now));
        c.add(Calendar.DATE, -7);
        // One week earlier is already past, so the weekly timer sits at its first Tuesday after
        // now.
        assertTrue(c.getTime().before(now));
        long every45Moved = stored(every45.getTimerID()).getStartTime().getTime() - every45.getStartTime().getTime();
        assertEquals(3 * 45 * 60000L, every45Moved);
        assertEquals(off.getStartTime(), stored(off.getTimerID()).getStartTime());
        // Without auto-delete a fired one-shot timer stays, with it it goes.
        assertNotNull(stored(once.getTimerID()));
        BatteryPrefs.getInstance().putBoolean("CACHED_AUTO_DELETE", true);
        AppUtils.advanceExpiredTimers();
        assertNull(stored(once.getTimerID()));
    }

    @Test
    public void appSearchIgnoresAccents() {
        List<PInfo> apps = new ArrayList<>();
        apps.add(app("Tiếng Việt"));
        apps.add(app("Calendar"));
        AppPickAdapter adapter = new AppPickAdapter(apps, app);
        adapter.filter("tieng");
        // Lowercase "tieng" matches "Tiếng Việt", so both case and accents are ignored.
        assertEquals(1, adapter.getItemCount());
        // An empty query brings back every app.
        adapter.filter("");
        assertEquals(2, adapter.getItemCount());
    }

    private static PInfo app(String name) {
        PInfo p = new PInfo();
        p.setAppname(name);
        return p;
    }

    private static Date date(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, seconds and milliseconds included, before the date is set;
        // the month is the 0-based Calendar constant.
        c.clear();
        c.set(y, m, d, h, min);
        return c.getTime();
    }
}
