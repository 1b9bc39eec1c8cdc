package studio.galrenia.timertodo.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.TimerAlarmReceiver;
import studio.galrenia.timertodo.db.DateUtils;
import studio.galrenia.timertodo.db.timer.TimerDao;
import studio.galrenia.timertodo.entites.Timer;

/**
 * Shared helpers: text and dates, store pages, the interstitial ad, the backup file and its
 * cipher, and the alarm chain that keeps one alarm armed for the next timer.
 */
public class AppUtils {
    private static final String BACKUP_FILE = "TimerToDo/timer_backup.dat";

    public static String formatDate(Date date, String pattern) {
        return DateUtils.format(date, pattern);
    }

    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String html) {
        String text = html == null ? "" : html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Drops diacritics so that "Tiếng Việt" becomes "Tieng Viet"; đ has no decomposition and is
     * mapped by hand.
     */
    public static String removeAccents(String text) {
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replace('đ', 'd').replace('Đ', 'D');
    }

    public static void openAppPage(Activity activity) {
        openStore(activity, "details?id=" + activity.getPackageName());
    }

    public static void openDeveloperPage(Activity activity) {
        openStore(activity, "search?q=pub:" + Uri.encode(activity.getString(R.string.developer_name)));
    }

    /**
     * Opens the store app, or the store's web page where no store app is installed.
     */
    private static void openStore(Activity activity, String path) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + path)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/" + path)));
        }
    }

    /**
     * Shows an interstitial ad about percent times in a hundred, never after ads were removed.
     */
    public static void showInterstitialAd(Activity activity, int percent) {
        if (BatteryPrefs.getInstance().getBoolean("ISREMOVEAD", false)
                || new Random().nextInt(100) >= percent) {
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static TextCipher getCipher() {
        return new TextCipher();
    }

    private static File backupFile() {
        return new File(Environment.getExternalStorageDirectory(), BACKUP_FILE);
    }

    public static boolean writeBackup(String data, Context context) {
        File file = backupFile();
        file.getParentFile().mkdirs();
        try {
            OutputStream os = new FileOutputStream(file);
            try {
                os.write(data.getBytes("UTF-8"));
            } finally {
                os.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when there is no backup file.
     */
    public static String readBackup(Context context) throws IOException {
        File file = backupFile();
        if (!file.exists()) {
            return null;
        }
        InputStream is = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = is.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } finally {
            is.close();
        }
    }

    /**
     * Cancels the armed alarm and arms the next one: the earliest active timer after the current
     * minute, counting the next period of repeating timers that fire in this minute. Every change to
     * the timers and every fired alarm ends here.
     */
    public static void cancelTimerAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = PendingIntent.getBroadcast(context, 142,
                new Intent(context, TimerAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
        if (pending != null) {
            alarmManager.cancel(pending);
            // The PendingIntent goes with its alarm, so none is left when no timer is armed.
            pending.cancel();
        }
        advanceExpiredTimers();

        Timer next = nextTimer();
        if (next != null) {
            new TimerAlarmReceiver().setAlarm(context, next);
        }
    }

    /**
     * The timer the alarm chain arms: the earliest active timer after the current minute, a
     * repeating timer that fires in this minute or before it counted at its next period (the
     * returned timer carries that start). Null when there is none.
     */
    public static Timer nextTimer() {
        Date nextMinute = minuteStart(1);
        Timer next = null;
        List<Timer> timers = TimerDao.getInstance().query("SELECT * FROM Timer WHERE IsActive = 1");
        if (timers == null) {
            return null;
        }
        for (Timer t : timers) {
            if (t.getStartTime() == null) {
                continue;
            }
            if (t.getStartTime().before(nextMinute) && t.getIsLoopByDay() != 1) {
                t.setStartTime(advance(t, nextMinute));
            }
            if (!t.getStartTime().before(nextMinute)
                    && (next == null || t.getStartTime().before(next.getStartTime()))) {
                next = t;
            }
        }
        return next;
    }

    /**
     * Moves every active repeating timer whose start lies before the current minute on by its
     * period until it does not, and saves it; with the auto-delete setting, deletes one-shot timers
     * that have fired. Timers of the current minute are left for the alarm that is firing them.
     */
    public static void advanceExpiredTimers() {
        Date thisMinute = minuteStart(0);
        boolean autoDelete = BatteryPrefs.getInstance().getBoolean("CACHED_AUTO_DELETE", false);
        List<Timer> timers = TimerDao.getInstance().query("SELECT * FROM Timer WHERE IsActive = 1");
        if (timers == null) {
            return;
        }
        for (Timer t : timers) {
            if (t.getStartTime() == null || !t.getStartTime().before(thisMinute)) {
                continue;
            }
            if (t.getIsLoopByDay() == 1) {
                if (autoDelete) {
                    TimerDao.getInstance().delete(t);
                }
            } else {
                Date start = advance(t, thisMinute);
                if (!start.equals(t.getStartTime())) {
                    t.setStartTime(start);
                    TimerDao.getInstance().update(t);
                }
            }
        }
    }

    /**
     * Steps the timer's start by its period, with the rules of TimerAdapter.updateStatus, until it
     * is not before limit; stops where a period does not move it (an unknown loop, or 0 minutes).
     */
    private static Date advance(Timer timer, Date limit) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timer.getStartTime());
        while (calendar.getTime().before(limit)) {
            long before = calendar.getTimeInMillis();
            switch (timer.getIsLoopByDay()) {
                case 2:
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
                    break;
                case 3:
                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                    break;
                case 4:
                    calendar.add(Calendar.MONTH, 1);
                    break;
                case 5:
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                    break;
                case 6:
                    calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + timer.getAboutTime());
                    break;
            }
            if (calendar.getTimeInMillis() <= before) {
                break;
            }
        }
        return calendar.getTime();
    }

    /**
     * The start of the current minute, plus the given number of minutes.
     */
    private static Date minuteStart(int plusMinutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, plusMinutes);
        return calendar.getTime();
    }
}
