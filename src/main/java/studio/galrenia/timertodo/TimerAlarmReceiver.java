/*
 * Schedules one exact wake-up alarm for a timer, and when the alarm fires, hands the timer to
 * SampleSchedulingService while holding a wake lock. setAlarm turns the Timer into JSON in the
 * TimerObject extra of a broadcast aimed back at this receiver. It then picks the strongest alarm
 * API the device's SDK supports and enables TimerBootReceiver. onReceive decodes that extra,
 * encodes it again for the service, starts the service through startWakefulService, and then calls
 * AppUtils.cancelTimerAlarm.
 */
package studio.galrenia.timertodo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.gson.Gson;

import studio.galrenia.timertodo.common.AppUtils;
import studio.galrenia.timertodo.entites.Timer;

public class TimerAlarmReceiver extends WakefulBroadcastReceiver {
    /**
     * Both fields are set by setAlarm and never read by onReceive.
     */
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The key here is TimerObject, unlike the TimerObj extra read by StopMusicRevicer and
            // VibratorActivity.
            String timerobj = intent.getStringExtra("TimerObject");
            Log.d("TIMER ALARM", "onReceive "+timerobj);

            Timer t = new Gson().fromJson(timerobj, Timer.class);
            Intent serviceIntent = new Intent(context, SampleSchedulingService.class);
            serviceIntent.putExtra("TimerObject", new Gson().toJson(t));
            // startWakefulService holds a partial wake lock so the device stays awake until the
            // service is done with the intent.
            startWakefulService(context, serviceIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after the try block whether or not decoding and starting the service succeeded.
        AppUtils.cancelTimerAlarm(context);
    }

    public void setAlarm(Context context,Timer timer) {
        try {
            alarmManager = (AlarmManager)context. getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(context, TimerAlarmReceiver.class);
            intent.putExtra("TimerObject", new Gson().toJson(timer));
            // The receiver class and request code 142 identify a single PendingIntent, so a new
            // setAlarm replaces the previously scheduled time and timer.
            alarmIntent = PendingIntent.getBroadcast(context, 142, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // getStartTime() must be non-null; its epoch milliseconds are the RTC_WAKEUP trigger
            // time in every branch below.
            Log.d("TIMER ALARM", "setAlarm "+timer.getStartTime().getTime());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Wakes up the device in Doze Mode
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timer.getStartTime().getTime(), alarmIntent);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Wakes up the device in Idle Mode
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(timer.getStartTime().getTime(), alarmIntent);
                // The same PendingIntent serves as both the show intent inside AlarmClockInfo and
                // the operation fired at the trigger time.
                alarmManager.setAlarmClock(alarmClockInfo, alarmIntent);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // Wakes up the device in Idle Mode
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timer.getStartTime().getTime(), alarmIntent);
            }else
            {
                alarmManager.set(AlarmManager.RTC_WAKEUP, timer.getStartTime().getTime(),
                        alarmIntent);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        // On any scheduling failure, the timer alarm is cancelled through AppUtils.
        AppUtils.cancelTimerAlarm(context);
        }
        // Enabled after every call, including a failed one; DONT_KILL_APP keeps the app process
        // running while the component state changes.
        ComponentName receiver = new ComponentName(context, TimerBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
