/*
 * Runs the work for each fired timer alarm on the IntentService worker thread. onHandleIntent may
 * first open ShowActivity when a network is available. It then reads the alarm's timer from the
 * TimerObject extra as JSON and acts on it with handleTimer. It also acts on every other active
 * timer whose StartTime equals the current local minute. handleTimer picks an action by timer
 * type, and nearly every branch then calls showTimerNotification, which derives icon, ongoing
 * state, sound, pop-up and notification ID from priority and type. The wakeful intent is completed
 * in a finally block, and the home-screen widgets are then told to refresh.
 */
package studio.galrenia.timertodo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.List;
import java.util.Random;

import studio.galrenia.timertodo.common.App;
import studio.galrenia.timertodo.common.AppUtils;
import studio.galrenia.timertodo.common.EnumType;
import studio.galrenia.timertodo.common.NewAppWidget;
import studio.galrenia.timertodo.db.timer.TimerDao;
import studio.galrenia.timertodo.entites.Call;
import studio.galrenia.timertodo.entites.PInfo;
import studio.galrenia.timertodo.entites.SendMessage;
import studio.galrenia.timertodo.entites.SendMessager;
import studio.galrenia.timertodo.entites.Song;
import studio.galrenia.timertodo.entites.Timer;
import studio.galrenia.timertodo.entites.Wifi;

public class SampleSchedulingService extends IntentService {
    /**
     * IntentService needs a no-argument constructor so the system can create it; the name given to
     * super names its worker thread.
     */
    public SampleSchedulingService() {
        super("SchedulingService");
    }

    /**
     * Set again on every showTimerNotification call; no other method reads it.
     */
    private NotificationManager notificationManager;
    @Override
    protected void onHandleIntent(Intent intent)
    {
        try{
            // Sits in its own try, so a failure here never stops the timer handling below.
            if(AppUtils.isNetworkAvailable(this)) {
                Intent ins = new Intent(this, ShowActivity.class);
                ins.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(ins);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{

                // Extract the timer passed with the alarm
                String timerObj_str = intent.getStringExtra("TimerObject");
                Gson gson = new Gson();
                // A missing extra makes fromJson return null, so handleTimer throws. The catch
                // below then also skips the due-timer query and the wake lock.
                Timer timerObj = gson.fromJson(timerObj_str, Timer.class);

                handleTimer(gson, timerObj);

            // Matches timers whose StartTime text equals the current local time cut to the minute
            // in 'YYYY-MM-DD HH:MM' form, so only rows stored in exactly that format and minute
            // fire here. The alarm's own timer is excluded because it was handled just above, and
            // ORDER BY Type DESC handles higher types first, for example an app launch (10) before
            // a plain reminder (1).
            String sql = "SELECT * FROM Timer where StartTime = strftime('%Y-%m-%d %H:%M', datetime('now','localtime')) AND IsActive = 1 AND TimerID != " + DatabaseUtils.sqlEscapeString(String.valueOf(timerObj.getTimerID())) + " ORDER BY Type DESC";
            List<Timer> listAllTimer = TimerDao.getInstance().query(sql);
                for (Timer item : listAllTimer){
                    handleTimer(gson, item);
                }

            // Acquire a wake lock that turns the screen on
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);

            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP,"TAG");
            // The wakeful intent is completed after every due timer has been handled and the
            // screen lock is taken, or after a failure. The lock only wakes the screen, so it
            // times out by itself.
            wl.acquire(1500);

        } catch (Exception e)
        {
            e.printStackTrace();
        } finally {
            // Complete the wakeful intent...
            TimerAlarmReceiver.completeWakefulIntent(intent);
        }

        // Runs after the wakeful intent is completed and in its own try, so widgets refresh even
        // when timer handling failed; it sends ACTION_APPWIDGET_UPDATE with the IDs of every
        // placed NewAppWidget, an empty array when none is placed.
        try{
            Intent intent2 = new Intent(getApplication(), NewAppWidget.class);
            intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(getApplication())
                    .getAppWidgetIds(new ComponentName(getApplication(), NewAppWidget.class));
            intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent2);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Performs the action for one timer, chosen by getType() from 1 to 10; any other type does
     * nothing and posts no notification. Content is a JSON payload for most types and plain text
     * for 7 and 8. Type 2 posts through showMusicNotification, every other handled type through
     * showTimerNotification.
     */
    private void handleTimer(Gson gson, Timer timerObj){
        switch (timerObj.getType()) {
            case 1:
                showTimerNotification(timerObj);
                break;
            case 2:
                // isShow chooses between background playback in MusicService and the on-screen
                // PlayMusic activity; both receive the raw JSON content.
                Song songObj = new Gson().fromJson(timerObj.getContent(), Song.class);
                if(!songObj.isShow()) {
                    // Go to the music service...
                    Intent musicIntent = new Intent(SampleSchedulingService.this, MusicService.class);
                    // Begin the service..
                    musicIntent.putExtra("Content", timerObj.getContent());
                    startService(musicIntent);
                } else {
                    Intent musicIntent = new Intent(SampleSchedulingService.this, PlayMusic.class);
                    musicIntent.putExtra("Obj", timerObj.getContent());
                    musicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(musicIntent);
                }

                // Posted for both playback routes; type 2 never goes through
                // showTimerNotification.
                showMusicNotification(getApplicationContext(), timerObj, songObj);
                break;
            case 3:
                // Posted before the SMS step, so it is already shown if that step throws.
                showTimerNotification(timerObj);

                // Send the SMS or open the messaging app...
                SendMessage message = gson.fromJson(timerObj.getContent(), SendMessage.class);
                String number = message.getPhoneNumber();
                // With isSendNow the SMS goes out at once and a failed send gets its own toast.
                // Otherwise the messaging app opens with the number and body filled in, and
                // the user sends it.
                if(message.isSendNow()) {
                    try {
                        SmsManager smsManager = SmsManager.getDefault();
                        smsManager.sendTextMessage(message.getPhoneNumber(), null,
                                message.getMessage(), null, null);
                        Toast.makeText(getApplicationContext(), "SMS Sent!",
                                Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "SMS not sent!",
                                Toast.LENGTH_LONG).show();
                    }
                }else {
                    Uri uri = Uri.parse("smsto:" + number);
                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
                    sendIntent.putExtra("sms_body", message.getMessage());
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(sendIntent);
                }
                break;

            case 4:
                showTimerNotification(timerObj);

                Call call = gson.fromJson(timerObj.getContent(), Call.class);
                // A null result, as Gson gives for empty content, skips the call step while the
                // notification above stays posted.
                if(null != call){
                    if(call.isSendNow()) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + call.getUser()));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // From Android M on, CALL_PHONE is a runtime permission: when it is not
                        // granted the call is silently skipped, with no request and no dialer
                        // fallback. Below M no runtime check is made.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            int permission = ActivityCompat.checkSelfPermission(SampleSchedulingService.this,
                                    Manifest.permission.CALL_PHONE);

                            if (permission == PackageManager.PERMISSION_GRANTED) {
                                getApplicationContext().startActivity(callIntent);
                            }
                        }else{
                            getApplicationContext().startActivity(callIntent);
                        }
                    } else {
                        // Without isSendNow the dialer opens with the number filled in and the
                        // user places the call; ACTION_DIAL needs no permission.
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        dialIntent.setData(Uri.parse("tel:"+call.getUser()));
                        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(dialIntent);
                    }
                }

                break;
            case 5:
                Wifi wif = gson.fromJson(timerObj.getContent(), Wifi.class);
                WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(wif.isOn());
                showTimerNotification(timerObj);
                break;
            case 6:
                SendMessager mes = gson.fromJson(timerObj.getContent(), SendMessager.class);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("image/*");

                if(mes.getImage() != null)
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mes.getImage()));

                intent.putExtra(Intent.EXTRA_TEXT, mes.getContent());
                Intent shareIntent = Intent.createChooser(intent, App.getAppContext().getString(R.string.share));
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(shareIntent);
                showTimerNotification(timerObj);
                break;

            case 7:
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + timerObj.getContent()));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
                showTimerNotification(timerObj);
                break;

            case 8:
                String content = timerObj.getContent();
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                // Content is a mode code. "1" sets the normal ringer with music at half the
                // maximum volume, "2" sets vibrate with music at a third, and "3" sets silent with
                // music at zero. Any other value changes nothing but still posts the notification.
                // Division is integer, so a maximum of 15 gives 7 for normal and 5 for vibrate.
                switch (content) {
                    case "1":
                        // Bình thường
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager
                                        .STREAM_MUSIC) / 2,
                                0);
                        break;
                    case "2":
                        // Rung
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager
                                        .STREAM_MUSIC) / 3,
                                0);
                        break;
                    case "3":
                        // Im lặng
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        // From Lollipop on, the switch to silent runs on a new thread 100 ms after
                        // the music volume is zeroed, and an interrupt during the sleep skips it;
                        // earlier versions switch at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(100);
                                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        break;
                    default:
                        break;
                }
                showTimerNotification(timerObj);
                break;
            case 9:
                // Bluetooth timers reuse the Wifi entity only for its on/off flag.
                Wifi blu = gson.fromJson(timerObj.getContent(), Wifi.class);
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if(blu.isOn()) {
                    mBluetoothAdapter.enable();
                } else {
                    mBluetoothAdapter.disable();
                }
                showTimerNotification(timerObj);
                break;
            case 10:
                PInfo info = gson.fromJson(timerObj.getContent(), PInfo.class);
                // The stored package is started by its launch intent; an app that is gone or has
                // no launcher has none, and only the notification is posted.
                Intent launch = getPackageManager().getLaunchIntentForPackage(info.getPname());
                if (launch != null)
                    startActivity(launch);
                showTimerNotification(timerObj);
                break;
        }
    }

    /**
     * Plays the bundled sound once and releases the player when playback completes. Any failure,
     * including MediaPlayer.create returning null, is swallowed, so the notification still posts.
     */
    private void playNotificationSound(){
        try
        {
            MediaPlayer mp = MediaPlayer.create(App.getAppContext(), R.raw.sound_notification);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            mp.start();
        } catch (Exception ignore){}
    }

    /**
     * Static and driven only by its arguments and the given Context. It always uses notification
     * ID 1412, so a new music notification replaces the previous one, and any exception is
     * swallowed. Tapping the notification or its pause action opens MainActivity with the timer
     * JSON and that ID, while dismissing it broadcasts the same extras to StopMusicRevicer.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showMusicNotification(Context context, Timer content, Song song) {
        try {
            String marquee = "";
            // A non-empty label goes in parentheses ahead of the title and ticker, e.g. label Gym
            // gives "(Gym) ".
            if(song.getNotification() != null && song.getNotification().length() > 0) {
                marquee = "(" + song.getNotification() + ") ";
            }

            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TimerObj", new Gson().toJson(content));
            intent.putExtra("NotifiID", 1412);

            // Create the pending intent...
            int r = (int) (Math.random() * 100);
            PendingIntent pin = PendingIntent.getActivity(context, r, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setPriority(Notification.PRIORITY_MAX);
            int iconNofi = R.drawable.ic_laucher_no;
            // Below M the launcher-style icon is used; M and later get the alarm status icon.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                iconNofi = R.drawable.ic_laucher_no;
            } else {
                iconNofi = R.drawable.ic_stat_access_alarm;
            }
            builder.setContentIntent(pin).setSmallIcon(iconNofi)
                    .setTicker(marquee + context.getString(R.string.timer_play_music) + ": " + song.getDes())
                    .setOngoing(false)
                    .setContentTitle(marquee + context.getString(R.string.timer_play_music) + ": " + song.getDes())
                    .setContentText(context.getString(R.string.touch_to_stop));

            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setPriority(Notification.PRIORITY_MAX);
            // The pause action reuses the content PendingIntent, so it acts the same as tapping
            // the notification.
            builder.addAction(R.drawable.close_white, App.getAppContext().getString(R.string.pause_music), pin);

            Intent deleteIntent = new Intent(context, StopMusicRevicer.class);
            deleteIntent.putExtra("TimerObj", new Gson().toJson(content));
            deleteIntent.putExtra("NotifiID", 1412);
            PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(context, (int) (Math.random() * 100), deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setDeleteIntent(pendingCloseIntent);

            Notification notification = builder.build();

            NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            manager.notify(1412, notification);
        } catch(Exception e) {
        }
    }

    /**
     * Builds and posts the status notification for a handled timer in three steps. Priority sets
     * icon, ongoing state and sound. Type sets title, text and notification ID. Then the sound,
     * the pop-up and the notification itself are issued.
     */
    private void showTimerNotification(Timer content){
        Gson gson = new Gson();
        int resIcon = R.drawable.ic_c_laucher_notifi;
        boolean isOnGoing = true;
        int playSound = 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            resIcon = R.drawable.ic_c_laucher_notifi;
        }

        // Priority 0 is dismissible except for music timers, and 1 is ongoing and silent. 2 is
        // ongoing with the red icon and plays a sound unless the timer plays music. Other values
        // keep the defaults: ongoing, no sound.
        switch (content.getPriority()) {
            case 0:
                resIcon = R.drawable.ic_c_laucher_notifi;
                playSound = 0;
                isOnGoing = false;
                if(content.getType() == EnumType.PLAY_MUSIC.getValue()) {
                    isOnGoing = true;
                }
                break;
            case 1:
                resIcon = R.drawable.ic_c_laucher_notifi;
                isOnGoing = true;
                playSound = 0;
                break;
            case 2:
                isOnGoing = true;
                playSound = 1;

                if(content.getType() == EnumType.PLAY_MUSIC.getValue()) {
                    playSound = 0;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    resIcon = R.drawable.ic_c_laucher_notifi_red;
                } else {
                    resIcon = R.drawable.ic_c_laucher_notifi_red;
                }
                break;
            default:
                resIcon = R.drawable.ic_c_laucher_notifi;
                playSound = 0;
        }

        String titleNotification = "";
        String contentNotification = "";

        int notifiID = 0;
        try {

            String tempname;
            // A random offset of 0 to 999 on a per-type base usually keeps several timers of one
            // type as separate notifications. Types 5, 9 and 10 use fixed IDs, so a newer one
            // replaces the older. For example, an SMS timer gets 2512 plus 0 to 999, i.e. 2512 to
            // 3511. A parse failure is swallowed and keeps whatever values were set so far, with
            // the ID still 0 if parsing failed first.
            switch (content.getType()) {
                case 1:
                    titleNotification = App.getAppContext().getString(R.string.title_notification);
                    contentNotification = content.getContent();
                    // The ID range depends on the priority
                    switch (content.getPriority()) {
                        case 1:
                            notifiID = 122310 + new Random().nextInt(1000);
                            break;
                        case 2:
                            notifiID = 152320 + new Random().nextInt(1000);
                            break;
                        default:
                            notifiID = 183430 + new Random().nextInt(1000);
                            break;
                    }
                    break;
                case 2:
                    // Nothing
                    break;
                case 3:
                    titleNotification = App.getAppContext().getString(R.string.title_sms);
                    SendMessage message = gson.fromJson(content.getContent(), SendMessage.class);
                    // An SMS sent at once makes the notification dismissible, overriding the
                    // priority's ongoing setting; calls with isSendNow do the same below.
                    if(message.isSendNow()) {
                        isOnGoing = false;
                    }
                    tempname = "";
                    // A non-empty name is put in parentheses after the number, that joined text
                    // fills the content_sms format, and the message body is appended after it.
                    if(message.getName() != null && message.getName().length() > 0){
                        tempname = "(" + message.getName() + ") ";
                    }
                    contentNotification = String.format(App.getAppContext().getString(R.string.content_sms), message.getPhoneNumber() + tempname) + " " + message.getMessage();
                    notifiID = new Random().nextInt(1000) + 2512;
                    break;

                case 4:
                    titleNotification = App.getAppContext().getString(R.string.title_call);
                    Call call = gson.fromJson(content.getContent(), Call.class);
                    if(null != call) {
                        contentNotification = App.getAppContext().getString(R.string.content_call) + ": " + call.getUser();
                        if(call.isSendNow()) {
                            isOnGoing = false;
                        }
                    }
                    notifiID = new Random().nextInt(1000) + 3513;
                    break;

                case 5:
                    Wifi wifi = gson.fromJson(content.getContent(), Wifi.class);
                    titleNotification = String.format(App.getAppContext().getString(R.string.title_wifi),(wifi.isOn() ? App.getAppContext().getString(R.string.on) : App.getAppContext().getString(R.string.off)));
                    contentNotification = String.format(App.getAppContext().getString(R.string.title_wifi),(wifi.isOn() ? App.getAppContext().getString(R.string.on) : App.getAppContext().getString(R.string.off)));
                    notifiID = 4514;
                    break;

                case 6:
                    String imageNote = "";
                    SendMessager mes = gson.fromJson(content.getContent(), SendMessager.class);
                    titleNotification = App.getAppContext().getString(R.string.title_messager);
                    if(mes.getImage() != null && mes.getImage().length() > 0){
                        imageNote = " (" + App.getAppContext().getString(R.string.have_image) + ")";
                    }
                    contentNotification = String.format(App.getAppContext().getString(R.string.content_messager), " " + mes.getContent() + imageNote);
                    notifiID = new Random().nextInt(1000) + 5516;
                    break;

                case 7:
                    titleNotification = App.getAppContext().getString(R.string.title_open_url);
                    contentNotification = String.format(App.getAppContext().getString(R.string.content_open_url), content.getContent());
                    notifiID = new Random().nextInt(1000) + 6517;
                    break;

                case 8:
                    titleNotification = App.getAppContext().getString(R.string.title_mode);
                    String cont = content.getContent();
                    tempname = "";
                    // Same mode codes as handleTimer; an unknown code leaves the text empty.
                    switch (cont) {
                        case "1":
                            tempname = App.getAppContext().getString(R.string.mode_title_1);
                            break;
                        case "2":
                            tempname = App.getAppContext().getString(R.string.mode_title_2);
                            break;
                        case "3":
                            tempname = App.getAppContext().getString(R.string.mode_title_3);
                            break;
                    }

                    contentNotification = tempname;
                    notifiID = new Random().nextInt(1000) + 1517;
                    break;

                case 9:
                    Wifi wifiB = gson.fromJson(content.getContent(), Wifi.class);
                    titleNotification = String.format(App.getAppContext().getString(R.string.title_bluetool),(wifiB.isOn() ? App.getAppContext().getString(R.string.on) : App.getAppContext().getString(R.string.off)));
                    contentNotification = String.format(App.getAppContext().getString(R.string.title_bluetool),(wifiB.isOn() ? App.getAppContext().getString(R.string.on) : App.getAppContext().getString(R.string.off)));
                    notifiID = 5515;
                    break;

                case 10:
                    PInfo info = gson.fromJson(content.getContent(), PInfo.class);
                    titleNotification = String.format(App.getAppContext().getString(R.string.run_app));
                    contentNotification = String.format(App.getAppContext().getString(R.string.title_run_app), info.getAppname());
                    notifiID = 5516;
                    break;
            }
        } catch (Exception e) {

        }

        // The sound and the VibratorActivity pop-up start before the notification is built. The
        // pop-up runs for priority 1 or 2 and receives the same notification ID.
        if (playSound != 0) {
            playNotificationSound();
        }

            if(content.getPriority() == 2 || content.getPriority() == 1) {
            showVibratorPopup(gson, content, notifiID, true);
        }

        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // Tapping sends the timer JSON and ID to StopMusicRevicer through one PendingIntent with a
        // random request code from 0 to 99. Dismissing does the same, but only for ongoing
        // notifications.
        Intent intent = new Intent(this, StopMusicRevicer.class);
        intent.putExtra("TimerObj", gson.toJson(content));
        intent.putExtra("NotifiID", notifiID);

        int r = (int) (Math.random() * 100);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SampleSchedulingService.this, r, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Title and text pass through AppUtils.toSpanned, and the big-text style shows the full
        // content when the notification is expanded.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(resIcon)
                .setContentTitle(AppUtils.toSpanned(titleNotification))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(AppUtils.toSpanned(contentNotification)))
                .setContentText(AppUtils.toSpanned(contentNotification));

        mBuilder.setOngoing(isOnGoing);

        mBuilder.setContentIntent(pendingIntent);

        if(isOnGoing) {
            mBuilder.setDeleteIntent(pendingIntent);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        mBuilder.setPriority(Notification.PRIORITY_MAX);

        Notification notification = mBuilder.build();
        notificationManager.notify(notifiID, notification);

    }

    /**
     * Starts VibratorActivity with FLAG_ACTIVITY_NEW_TASK, which a service needs because it has no
     * task of its own, passing the timer JSON, the notification ID and the isShowPopup flag.
     */
    private void showVibratorPopup(Gson gson, Timer content, int notifiID, boolean isShowPopup) {
        Intent intent = new Intent(SampleSchedulingService.this, VibratorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("TimerObj", gson.toJson(content));
        intent.putExtra("NotifiID", notifiID);

        intent.putExtra("isShowPopup", isShowPopup);

        startActivity(intent);
    }
}
