/*
 * A broadcast receiver that ends a timer which has fired. For a music timer it only stops
 * MusicService. For other types it dismisses the timer's notification and opens the follow-up
 * screen for that type. Both paths read the timer as JSON from the TimerObj extra and decode it
 * with Gson into Timer, whose content field holds a second JSON object specific to each type.
 * Errors in onReceive are ignored, while errors inside the action switch show a generic error
 * toast.
 */
package studio.galrenia.timertodo;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import studio.galrenia.timertodo.common.App;
import studio.galrenia.timertodo.common.EnumType;
import studio.galrenia.timertodo.entites.Call;
import studio.galrenia.timertodo.entites.SendMessage;
import studio.galrenia.timertodo.entites.SendMessager;
import studio.galrenia.timertodo.entites.Timer;

/**
 * Registered to receive the broadcast that ends a fired timer; all its work happens on the
 * receiving thread, inside onReceive.
 */
public class StopMusicRevicer extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing extra makes fromJson return null, so m.getType() throws and the empty
            // catch ends the broadcast with nothing done.
            String timerobj = intent.getStringExtra("TimerObj");
            Timer m = new Gson().fromJson(timerobj, Timer.class);
            // Music timers only need the service stopped; their notification is not touched on
            // this path.
            if (m.getType() == EnumType.PLAY_MUSIC.getValue()) {

                Intent m2 = new Intent(context, MusicService.class);
                context.stopService(m2);
            } else handerNotification(intent, context);
        } catch (Exception ex) {
        }
    }

    /**
     * Public and driven entirely by the intent passed in, so any intent with the TimerObj and
     * NotifiID extras can use it.
     */
    public void handerNotification(Intent intent, Context context) {

        String timerobj = intent.getStringExtra("TimerObj");
        // Without a timer payload, neither the notification nor any action can be handled.
        if (timerobj == null) return;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d("handerNotification", timerobj);
        // -1 marks an absent id, so cancel is only called when the sender supplied one.
        int notifid = intent.getIntExtra("NotifiID", -1);
        if (notifid != -1) {
            notificationManager.cancel(notifid);
        }

        Timer m = new Gson().fromJson(timerobj, Timer.class);
        Gson gson = new Gson();
        try {
            // The type numbers match the ones VibratorActivity uses: 2 ringtone, 3 SMS, 4 call, 6
            // share message, 7 open URL. Any other type only gets its notification cancelled.
            switch (m.getType()) {
                case 2:
                    Intent ii = new Intent(context, MusicService.class);
                    context.stopService(ii);
                    break;
                case 3://send sms
                    SendMessage sm = new Gson().fromJson(m.getContent(), SendMessage.class);
                    // A timer marked send-now opens nothing here; otherwise the SMS app opens with
                    // the number and message filled in for the user to send.
                    if (sm.isSendNow() == false) {
                        Uri uri = Uri.parse("smsto:" + sm.getPhoneNumber());
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        it.putExtra("sms_body", sm.getMessage());
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                        // receiver's non-activity context.
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(it);
                    }
                    break;
                case 4://call
                    Call call = gson.fromJson(m.getContent(), Call.class);
                    if (call != null) {
                        if (call.isSendNow() == false) {
                            // ACTION_DIAL only fills in the dialer with the number; the user still
                            // has to place the call.
                            Intent intentcall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call.getUser()));
                            intentcall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.getApplicationContext().startActivity(intentcall);
                        }
                    }
                    break;
                case 6:// send message
                    SendMessager sendMessager = new Gson().fromJson(m.getContent(), SendMessager.class);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    sendIntent.setType("text/plain");
                    // An image URI is attached as EXTRA_STREAM only when its string is non-empty;
                    // the text is always sent.
                    if (sendMessager.getImage() != null && sendMessager.getImage().length() > 0)
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(sendMessager.getImage()));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sendMessager.getContent());

                    // The chooser is the activity actually started, so it carries its own NEW_TASK
                    // flag.
                    Intent chooser = Intent.createChooser(sendIntent, App.getAppContext().getString(R.string.share));
                    chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(chooser);
                    break;
                case 7: //openurl
                    Intent openWebPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + m.getContent()));
                    openWebPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(openWebPageIntent);

                    break;
            }

        } catch (Exception ex) {
            // Any failure in the switch, such as malformed content JSON or no app able to handle
            // the intent, ends in this toast.
            Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
        }
    }
}
