package studio.galrenia.timertodo.entites;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    public interface GcmBroadcastReceiverListerner {
        public void onReceiveNotification(Intent intent);
    }

    /**
     * Static, so at most one listener is notified, and only while it is set; null means no one is
     * told.
     */
    public static GcmBroadcastReceiverListerner listener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmMessageHandler will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));

        // The listener gets the same intent object, already retargeted at GcmMessageHandler by
        // setComponent above.
        if (listener != null) {
            listener.onReceiveNotification(intent);
        }
    }
}
