/*
 * Runs timers through the same path the system takes: the alarm receiver gets the timer as Gson
 * JSON, the service it starts is built and handled on the test thread, and then started
 * activities, started services and posted notifications are read back from the shadows. The main
 * table test pairs each timer with an Effect and runs them in insertion order, clearing
 * notifications before each firing so a check can read posted.get(0) as that firing's
 * notification. The other tests cover priority popups, the music service's lifecycle, taps on the
 * notification and the home screen widget. Started-activity and started-service queues are popped
 * as each test goes, so intents left over from one firing are not mistaken for the next one's.
 */
package studio.galrenia.timertodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import studio.galrenia.timertodo.common.AppUtils;
import studio.galrenia.timertodo.common.NewAppWidget;
import studio.galrenia.timertodo.db.timer.TimerDao;
import studio.galrenia.timertodo.entites.Call;
import studio.galrenia.timertodo.entites.PInfo;
import studio.galrenia.timertodo.entites.SendMessage;
import studio.galrenia.timertodo.entites.SendMessager;
import studio.galrenia.timertodo.entites.Song;
import studio.galrenia.timertodo.entites.Timer;
import studio.galrenia.timertodo.entites.Wifi;

/** A timer firing as the system starts it: its action, alert, music, notification tap and widget. */
public class FiringTest extends AppTestBase {
    /**
     * Used as each Song's des and as the data source registered with ShadowMediaPlayer, so a
     * MusicService given this path can play it, while the other path in the music test has no
     * media info.
     */
    private static final String SONG_PATH = "/sdcard/Music/wake.mp3";

    /**
     * One case's expectations, given the activities drained after its firing and every
     * notification the shadow manager holds at that moment.
     */
    private interface Effect {
        void check(List<Intent> activities, List<Notification> posted);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The alarm's broadcast, then the service it starts, run as the system runs an IntentService. */
    private void fire(Timer t) {
        // The timer goes in as Gson JSON under the TimerObject extra.
        new TimerAlarmReceiver().onReceive(app, new Intent(app, TimerAlarmReceiver.class)
                .putExtra("TimerObject", new Gson().toJson(t)));
        // getNextStartedService pops the oldest queued start, so this fails if the receiver
        // started anything other than SampleSchedulingService first.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SampleSchedulingService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work synchronously on the test thread, so its effects
        // exist by the time this returns.
        Robolectric.buildIntentService(SampleSchedulingService.class, service).create().handleIntent();
        idle();
    }

    private List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        // Popping every entry also empties the shadow queue, which is why some callers make this
        // call and ignore the result: it clears leftovers before the next check.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            started.add(i);
        }
        return started;
    }

    /**
     * Returns the first intent with exactly this action, or null; intents with a null action never
     * match because equals is called on the argument.
     */
    private static Intent find(List<Intent> intents, String action) {
        for (Intent i : intents) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static Intent findClass(List<Intent> intents, Class<?> type) {
        for (Intent i : intents) {
            // Matches on the explicit component class; implicit intents have no component and are
            // skipped rather than throwing.
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private static String title(Notification n) {
        // Fails with a NullPointerException if the notification has no title, which surfaces as a
        // test error rather than a failed assertion; text behaves the same.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static Timer typed(int type, Object content) {
        // Strings are stored as the content as they are and anything else is Gson-encoded, so
        // typed(8, "2") stores the text 2, not a quoted JSON string.
        return timer(type, content instanceof String ? (String) content : new Gson().toJson(content), 0, 1);
    }

    private static Song song(boolean show) {
        // show picks the branch under test: false expects a MusicService start, true expects the
        // PlayMusic activity and no service, as the table cases assert.
        Song s = new Song();
        s.setDes(SONG_PATH);
        s.setNotification("Wake up");
        s.setShow(show);
        return s;
    }

    private static SendMessage sms(boolean now) {
        // now=true expects SmsManager to send at once; false expects an smsto: compose screen
        // instead.
        SendMessage m = new SendMessage();
        m.setPhoneNumber("5550101");
        m.setName("Ann");
        m.setMessage("Running late");
        m.setSendNow(now);
        return m;
    }

    private static Call call(boolean now) {
        // now=true expects ACTION_CALL, false ACTION_DIAL; the table test grants CALL_PHONE for
        // the direct case.
        Call c = new Call();
        c.setUser("5550102");
        c.setSendNow(now);
        return c;
    }

    private static Wifi state(boolean on) {
        // Shared by the Wi-Fi (type 5) and Bluetooth (type 9) cases, which expect the radio
        // switched to this value.
        Wifi w = new Wifi();
        w.setOn(on);
        return w;
    }

    private static long minuteNow() {
        // Truncates to the start of the current minute, e.g. 10:42:37.512 gives 10:42:00.000, so
        // two calls agree only while the clock stays in one minute.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void everyTypeActsWhenItsAlarmFires() {
        // An installed package with a MAIN/LAUNCHER activity lets the type 10 case resolve
        // something to start; goneApp below names a package never installed.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        ComponentName notesMain = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notesMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notesMain, launcher);
        PInfo notesApp = new PInfo();
        notesApp.setAppname("Notes");
        notesApp.setPname("com.example.notes");
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts on and Bluetooth off so the cases that switch each to the other state show
        // a real change.
        wifi.setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        SendMessager share = new SendMessager();
        share.setContent("Party at 8");
        PInfo goneApp = new PInfo();
        goneApp.setAppname("Gone");
        goneApp.setPname("com.example.gone");
        // An SMS with an empty body is expected to be refused with a toast while the SMS
        // notification is still posted.
        SendMessage empty = sms(true);
        empty.setMessage("");

        // LinkedHashMap keeps the cases in the order written, so a failure points at a predictable
        // case.
        Map<Timer, Effect> cases = new LinkedHashMap<>();
        cases.put(typed(1, "Buy milk"), (started, posted) -> {
            assertEquals("Reminder", title(posted.get(0)));
            assertEquals("Buy milk", text(posted.get(0)));
        });
        cases.put(typed(2, song(false)), (started, posted) -> {
            // The scheduling service was already popped inside fire, so the next started service
            // is the music one.
            Intent music = shadowOf(app).getNextStartedService();
            assertEquals(MusicService.class.getName(), music.getComponent().getClassName());
            assertEquals(SONG_PATH, new Gson().fromJson(music.getStringExtra("Content"), Song.class).getDes());
            // Id 1412 is where the music notification is expected, here and in the notification
            // tap test.
            assertEquals("(Wake up) Playing: " + SONG_PATH, title(shadowOf(notifications()).getNotification(1412)));
            assertNull(findClass(started, PlayMusic.class));
        });
        cases.put(typed(2, song(true)), (started, posted) -> {
            assertEquals(SONG_PATH, new Gson().fromJson(findClass(started, PlayMusic.class).getStringExtra("Obj"), Song.class).getDes());
            // With show set, the song goes to PlayMusic, no service is started, yet the music
            // notification still appears.
            assertNull(shadowOf(app).getNextStartedService());
            assertNotNull(shadowOf(notifications()).getNotification(1412));
        });
        cases.put(typed(3, sms(true)), (started, posted) -> {
            assertEquals("5550101", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
            assertEquals("Running late", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
            // A direct send must not also open a compose screen.
            assertNull(find(started, Intent.ACTION_SENDTO));
            assertEquals("SMS", title(posted.get(0)));
            assertTrue(text(posted.get(0)).contains("SMS to 5550101(Ann)"));
        });
        cases.put(typed(3, empty), (started, posted) -> {
            assertEquals("SMS not sent!", ShadowToast.getTextOfLatestToast());
            assertEquals("SMS", title(posted.get(0)));
        });
        cases.put(typed(3, sms(false)), (started, posted) -> {
            Intent compose = find(started, Intent.ACTION_SENDTO);
            assertEquals("smsto:5550101", compose.getDataString());
            assertEquals("Running late", compose.getStringExtra("sms_body"));
        });
        cases.put(typed(4, call(false)), (started, posted) -> {
            assertEquals("tel:5550102", find(started, Intent.ACTION_DIAL).getDataString());
            assertNull(find(started, Intent.ACTION_CALL));
            assertEquals("Call to: 5550102", text(posted.get(0)));
        });
        cases.put(typed(4, call(true)), (started, posted) -> {
            assertEquals("tel:5550102", find(started, Intent.ACTION_CALL).getDataString());
            assertNull(find(started, Intent.ACTION_DIAL));
        });
        cases.put(typed(5, state(false)), (started, posted) -> {
            assertFalse(wifi.isWifiEnabled());
            assertEquals("Wi-Fi off", title(posted.get(0)));
        });
        cases.put(typed(6, share), (started, posted) -> {
            Intent chooser = find(started, Intent.ACTION_CHOOSER);
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Party at 8", send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("Share a message", title(posted.get(0)));
        });
        cases.put(typed(7, "example.com/news"), (started, posted) -> {
            assertEquals("http://example.com/news", find(started, Intent.ACTION_VIEW).getDataString());
            assertEquals("Open example.com/news", text(posted.get(0)));
        });
        cases.put(typed(8, "2"), (started, posted) -> {
            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
            assertEquals("Vibrate", text(posted.get(0)));
        });
        cases.put(typed(9, state(true)), (started, posted) -> {
            assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
            assertEquals("Bluetooth on", title(posted.get(0)));
        });
        cases.put(typed(10, notesApp), (started, posted) -> {
            assertEquals("com.example.notes", find(started, Intent.ACTION_MAIN).getComponent().getPackageName());
            assertEquals("Run Notes", text(posted.get(0)));
        });
        // A package that is not installed starts no MAIN intent, but its notification is still
        // posted.
        cases.put(typed(10, goneApp), (started, posted) -> {
            assertNull(find(started, Intent.ACTION_MAIN));
            assertEquals("Run Gone", text(posted.get(0)));
        });

        // Notifications are cancelled before each firing and activities drained after it, so every
        // check sees only what this one timer produced.
        for (Map.Entry<Timer, Effect> c : cases.entrySet()) {
            notifications().cancelAll();
            fire(c.getKey());
            List<Intent> started = startedActivities();
            // Whatever its action, every type also starts ShowActivity.
            assertNotNull(findClass(started, ShowActivity.class));
            c.getValue().check(started, shadowOf(notifications()).getAllNotifications());
            // The screen is woken, not held on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The latest wake lock is the one taken for this firing; it must be released within
            // the two seconds of looper time just advanced.
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        }

        // Built with no timer extras, ShowActivity is expected to finish itself straight away.
        assertTrue(Robolectric.buildActivity(ShowActivity.class).setup().get().isFinishing());
    }

    @Test
    public void activeTimersDueInTheSameMinuteRunOnceWithIt() {
        // The checks need setup and firing to fall in one clock minute; an attempt that crosses a
        // minute boundary is discarded, and two crossings in a row fail the test.
        for (int attempt = 0; attempt < 2; attempt++) {
            long minute = minuteNow();
            Timer fired = typed(1, "Stand up");
            // Due at the same time and active, so it is expected to run along with fired.
            Timer alsoDue = timer(7, "example.org", 0, 1);
            Timer off = timer(7, "example.edu", 0, 1);
            // isActive 2 is the value MainTest's row switch writes when a timer is turned off, so
            // this one must not run.
            off.setIsActive(2);
            // The timer built with 5 as its third argument is not due in this minute and must not
            // run either.
            for (Timer t : new Timer[]{fired, alsoDue, off, timer(7, "example.net", 5, 1)}) {
                TimerDao.getInstance().save(t);
            }
            notifications().cancelAll();
            fire(fired);
            List<Intent> started = startedActivities();
            if (minuteNow() != minute) {
                continue;
            }
            // Exactly two notifications: the fired reminder's and alsoDue's.
            assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
            Intent opened = find(started, Intent.ACTION_VIEW);
            assertEquals("http://example.org", opened.getDataString());
            // Removing the one match and searching again shows a single ACTION_VIEW started, so
            // neither example.edu nor example.net opened and alsoDue did not open twice.
            started.remove(opened);
            assertNull(find(started, Intent.ACTION_VIEW));
            return;
        }
        throw new AssertionError("the minute changed twice");
    }

    @Test
    public void alertFollowsThePriority() {
        // Without a priority set, no VibratorActivity popup is started.
        fire(typed(1, "Quiet"));
        assertNull(findClass(startedActivities(), VibratorActivity.class));

        Timer normal = typed(1, "Water the plants");
        normal.setPriority(1);
        fire(normal);
        Intent popup = findClass(startedActivities(), VibratorActivity.class);
        // The popup carries the firing timer as Gson JSON under TimerObj; matching the id shows it
        // is this timer.
        assertEquals(normal.getTimerID(), new Gson().fromJson(popup.getStringExtra("TimerObj"), Timer.class).getTimerID());
        VibratorActivity alert = Robolectric.buildActivity(VibratorActivity.class, popup).setup().get();
        assertEquals("Reminder", ((TextView) alert.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Water the plants", ((TextView) alert.findViewById(R.id.tvNotifi)).getText().toString());
        // At priority 1 both back and the cancel button dismiss the popup; each is tried on a
        // fresh instance.
        alert.onBackPressed();
        assertTrue(alert.isFinishing());
        alert = Robolectric.buildActivity(VibratorActivity.class, popup).setup().get();
        alert.findViewById(R.id.btnCancel).performClick();
        assertTrue(alert.isFinishing());

        Timer urgent = typed(3, sms(false));
        urgent.setPriority(2);
        fire(urgent);
        popup = findClass(startedActivities(), VibratorActivity.class);
        // The controller is kept so the activity can be destroyed later and the vibrator checked
        // afterwards.
        ActivityController<VibratorActivity> controller = Robolectric.buildActivity(VibratorActivity.class, popup).setup();
        alert = controller.get();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        alert.onBackPressed();
        // At priority 2 back is ignored; only the action button, labelled for the timer's type,
        // closes the popup after performing the action.
        assertFalse(alert.isFinishing());
        TextView action = (TextView) alert.findViewById(R.id.btn);
        assertEquals("Send SMS", action.getText().toString());
        action.performClick();
        assertEquals("smsto:5550101", find(startedActivities(), Intent.ACTION_SENDTO).getDataString());
        assertTrue(alert.isFinishing());
        controller.destroy();
        // Vibration stops only once the activity is destroyed.
        assertFalse(shadowOf(vibrator).isVibrating());

        SendMessager text = new SendMessager();
        text.setContent("Party at 8");
        Timer share = typed(6, text);
        share.setPriority(1);
        fire(share);
        alert = Robolectric.buildActivity(VibratorActivity.class, findClass(startedActivities(), VibratorActivity.class)).setup().get();
        // Tapping the popup's main view repeats the share; with no image set, the send intent
        // carries no stream.
        alert.findViewById(R.id.viewMain).performClick();
        Intent send = find(startedActivities(), Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Party at 8", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void musicPlaysUntilStoppedAndAMissingFileEndsTheService() {
        // Registers SONG_PATH with a 1000 ms duration and no preparation delay so the shadow
        // player can start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG_PATH), new ShadowMediaPlayer.MediaInfo(1000, 0));
        fire(typed(2, song(false)));
        Intent start = shadowOf(app).getNextStartedService();
        // fire only handles the scheduling service, so the captured MusicService start is replayed
        // into a built service here.
        ServiceController<MusicService> music = Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1);
        // The player field is read by reflection to observe its state, so renaming that field
        // breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(music.get(), "player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertFalse(shadowOf(music.get()).isStoppedBySelf());
        // Destroying the service releases the player, which the shadow reports as END.
        music.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        Song missing = song(false);
        missing.setDes("/sdcard/Music/gone.mp3");
        // A path unknown to ShadowMediaPlayer makes the service stop itself instead of staying
        // started.
        ServiceController<MusicService> broken = Robolectric.buildService(MusicService.class,
                new Intent(app, MusicService.class).putExtra("Content", new Gson().toJson(missing))).create().startCommand(0, 1);
        assertTrue(shadowOf(broken.get()).isStoppedBySelf());
    }

    @Test
    public void tappingTheNotificationRepeatsTheActionOrStopsTheMusic() {
        fire(typed(7, "example.com"));
        // Drains the firing's own activities so the check after the tap sees only what the tap
        // started.
        startedActivities();
        Notification url = shadowOf(notifications()).getAllNotifications().get(0);
        // Delivering the content PendingIntent's saved intent to StopMusicRevicer stands in for
        // the tap; it is expected to open the URL again and clear all notifications.
        new StopMusicRevicer().onReceive(app, shadowOf(url.contentIntent).getSavedIntent());
        assertEquals("http://example.com", find(startedActivities(), Intent.ACTION_VIEW).getDataString());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        SendMessager photo = new SendMessager();
        photo.setContent("Look");
        photo.setImage("content://media/external/images/media/7");
        fire(typed(6, photo));
        startedActivities();
        Notification shared = shadowOf(notifications()).getAllNotifications().get(0);
        new StopMusicRevicer().onReceive(app, shadowOf(shared.contentIntent).getSavedIntent());
        Intent again = find(startedActivities(), Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        // With an image set, the repeated share carries it as EXTRA_STREAM, equal to the same
        // parsed Uri.
        assertEquals(Uri.parse(photo.getImage()), again.getParcelableExtra(Intent.EXTRA_STREAM));

        fire(typed(2, song(false)));
        // Discards the MusicService start left by this firing.
        shadowOf(app).getNextStartedService();
        Notification music = shadowOf(notifications()).getNotification(1412);
        // Swiping the music notification away sends its delete intent, which is expected to stop
        // MusicService.
        new StopMusicRevicer().onReceive(app, shadowOf(music.deleteIntent).getSavedIntent());
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Tapping it instead opens MainActivity, whose setup is expected to stop the music and
        // remove notification 1412.
        Intent open = shadowOf(music.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications()).getNotification(1412));
    }

    @Test
    public void widgetShowsTheNextTimerAfterAFiring() {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(NewAppWidget.class, R.layout.new_app_widget);
        // No timer is stored yet, so the widget shows its empty text.
        assertEquals(app.getString(R.string.widget_no_timer), widgetText(id));

        // After firing, the daily timer is expected one day on from its start, which is sooner
        // than the timer three days out, so the widget shows it.
        Timer daily = timer(1, "Stretch", 0, 2);
        TimerDao.getInstance().save(daily);
        TimerDao.getInstance().save(timer(7, "example.net", 3 * 24 * 60, 1));
        fire(daily);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(daily.getStartTime());
        tomorrow.add(Calendar.DATE, 1);
        // Line one is the type's label, line two the next run formatted as HH:mm dd-MM-yyyy.
        assertEquals("Notification\n" + AppUtils.formatDate(tomorrow.getTime(), "HH:mm dd-MM-yyyy"), widgetText(id));

        // Ninety minutes out is sooner than the daily timer's next run, so after another firing
        // the widget is expected to switch to it.
        Timer next = timer(7, "example.com", 90, 1);
        TimerDao.getInstance().save(next);
        fire(typed(1, "Now"));
        assertEquals("Open a web page\n" + AppUtils.formatDate(next.getStartTime(), "HH:mm dd-MM-yyyy"), widgetText(id));
    }

    private String widgetText(int id) {
        // Reads the text from the view the shadow widget manager holds for this widget id.
        return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id)
                .findViewById(R.id.appwidget_text)).getText().toString();
    }
}
