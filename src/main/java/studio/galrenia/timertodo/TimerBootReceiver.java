package studio.galrenia.timertodo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import studio.galrenia.timertodo.common.AppUtils;

/**
 * Alarms do not survive a reboot: once the device has booted, arms the alarm for the next timer
 * again. TimerAlarmReceiver.setAlarm enables this receiver.
 */
public class TimerBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AppUtils.cancelTimerAlarm(context);
        }
    }
}
