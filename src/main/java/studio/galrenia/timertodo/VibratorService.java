/*
 * A started service that vibrates in a repeating pattern until it is destroyed. Each new start
 * command cancels the running pattern and starts it again.
 */
package studio.galrenia.timertodo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;

public class VibratorService extends Service  {
    private Vibrator vibrator;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Cancels the previous pattern so that repeated starts do not overlap.
            if (vibrator != null) {
                vibrator.cancel();
            }

            vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            // Pulses of 200 ms or 500 ms separated by pauses of 2000 to 10000 ms, ending with a
            // 10000 ms pause before it loops.
            long[] pattern = new long[]{
                    0, 200, 2000, 200, 2000, 200, 5000, 500, 2000, 500, 2000, 500, 5000, 200, 2000, 200, 2000, 200, 10000
            };
            vibrator.vibrate(pattern, 0);
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which starts
        // the vibration again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

}
