/*
 * Turns incoming push messages into system notifications: onMessageReceived reads the "message"
 * extra as JSON, maps it with Gson onto a Notification, and hands it to the static
 * displayInboxStyleNotification. That method builds the tap intent from the notification's type
 * and package name and posts it under the notification's own id. Parsing and posting errors are
 * caught and printed, so a bad message is dropped without any notification. Separate helpers send
 * an in-process broadcast and briefly wake the screen.
 */
package studio.galrenia.timertodo.entites;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import studio.galrenia.timertodo.MainActivity;
import studio.galrenia.timertodo.R;

public class GcmMessageHandler extends GcmListenerService {

    /**
     * Raw text of the last message received; overwritten on every call.
     */
    private String msg;
    /**
     * Action string that local receivers must register for to get the broadcast sent by
     * raiseLocalBroadcast_ReceiveNotification.
     */
    public final static String LocalBroadcast_ReceiveNotification = "LocalBroadcast_ReceiveNotification";
    private final String EXTRA_MESSAGE = "message";

    //region Implement
    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // Messages without a data bundle are ignored.
        if (bundle != null) {
            try {
                msg = bundle.getString(EXTRA_MESSAGE);
                Log.d("MESSAGE", msg);

                Gson gson = new Gson();
                // JSON field names must match Notification's fields for Gson to fill them; fields
                // missing from the JSON keep their default values.
                Notification notification = gson.fromJson(msg, Notification.class);
                displayInboxStyleNotification(getApplication(), notification, MainActivity.class, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //endregion

    //region Local Broadcast

    /**
     * Raise Local Broadcast_ReceiveNotification
     *
     * @param bundle
     */
    private void raiseLocalBroadcast_ReceiveNotification(Bundle bundle) {
        try {
            // LocalBroadcastManager delivers only to receivers registered in this app's process;
            // any failure while sending is swallowed.
            Intent intent = new Intent(LocalBroadcast_ReceiveNotification);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    //endregion

    //region Private Method

    private void wakeLockDevice() {
        //Thức dậy
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on; the lock is held for
        // about 1.5 seconds and is released even if the sleep is interrupted.
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wakelock.example");
        wl.acquire();

        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {

        }
        wl.release();
    }

    private String getMessageFromJSON(String jsonResponse) throws JSONException {
        JSONObject response = new JSONObject(jsonResponse);
        String ret = "";
        return ret;
    }

    //endregion

    //region Static

    public static void displayInboxStyleNotification(Context context, Notification notification, Class<?> cls, int value) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();

        // Type 2 views the link. Type 3 opens the package's store listing. Any other type launches
        // the installed package and falls back to the store web page; e.g. type 1 for a package
        // that is not installed gets a null launch intent, so the web page is used.
        if (notification.getType() == 2)//open web
        {
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(notification.getLink());
            intent.setData(content_url);
        } else if (notification.getType() == 3) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + notification.getPackageName()));
                // Building the intent never throws: with no store app to open it, use the web page.
                if (intent.resolveActivity(context.getPackageManager()) == null) throw new ActivityNotFoundException();
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + notification.getPackageName()));
            }
        } else {
            try {
                intent = context.getPackageManager().getLaunchIntentForPackage(notification.getPackageName());
                if (intent == null) {//chua cai ung dung
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + notification.getPackageName()));
                }
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + notification.getPackageName()));
            }

        }
        // The description is attached as the notification_message extra for whichever activity the
        // intent opens.
        intent.putExtra("notification_message", notification.getDescription());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes an intent equal to an earlier one (same
        // action, data and component) reuse that pending intent with these new extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_laucher_no)
                        .setContentText(notification.getDescription())
                        .setTicker(notification.getDescription())
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentTitle(notification.getTitle())
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notification.getDescription()));

        // Auto-cancel removes the notification once it is tapped.
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        // Posting again with the same id replaces the existing notification instead of adding
        // another.
        mNotificationManager.notify(notification.getNotificationid(), mBuilder.build());
    }

    //endregion
}
