/*
 * A full-screen alert shown when a timer fires, even over the lock screen. It builds a title and
 * message from the JSON timer in the TimerObj extra, colours the title by priority and may load a
 * banner ad. For priority 2 timers that are not calls, it vibrates in a loop until the activity is
 * destroyed. onCreate decodes the timer into the timer field, which the click handlers and
 * onBackPressed read later. Tapping the main area or the action button runs handleTimerAction when
 * isShowPopup is set; this cancels the notification and opens the follow-up for the timer type,
 * much like StopMusicRevicer.
 */
package studio.galrenia.timertodo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import studio.galrenia.timertodo.common.App;
import studio.galrenia.timertodo.common.BatteryPrefs;
import studio.galrenia.timertodo.common.EnumType;
import studio.galrenia.timertodo.entites.Call;
import studio.galrenia.timertodo.entites.PInfo;
import studio.galrenia.timertodo.entites.SendMessage;
import studio.galrenia.timertodo.entites.SendMessager;
import studio.galrenia.timertodo.entites.Timer;
import studio.galrenia.timertodo.entites.Wifi;

public class VibratorActivity extends Activity {
    /**
     * Comes from the isShowPopup extra and defaults to true; when it is false, taps only close the
     * alert and run no timer action.
     */
    private boolean showPopup;
    /**
     * Set in onCreate and overwritten by handleTimerAction; onBackPressed treats null as an
     * ordinary alert that may be closed.
     */
    private Timer timer;
    /**
     * Hidden by default; only SMS, call and open-URL timers show it, each with its own label.
     */
    private Button btnAction;
    /**
     * Obtained only for priority 2 alerts; onDestroy cancels it so the repeating pattern stops
     * along with the activity.
     */
    private Vibrator vibrator;
    private com.google.android.gms.ads.AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vibrator);
        // These flags let the alert turn the screen on, appear above the keyguard and keep the
        // screen on while it is shown.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //ad
        try {
            adView = (com.google.android.gms.ads.AdView) this.findViewById(R.id.adView);
            // No ad is requested once GiftCodeDialog has stored ISREMOVEAD.
            if (!BatteryPrefs.getInstance().getBoolean("ISREMOVEAD", false)) {
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
                // The view is made visible only in onAdLoaded, so a failed load leaves it however
                // the layout defines it.
                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        if (adView != null)
                            adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //ad
        tvNotifi = (TextView) this.findViewById(R.id.tvNotifi);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        iView = (ImageView) this.findViewById(R.id.ivView);
        // Hidden by default; only run-application timers show an app icon here.
        iView.setVisibility(View.GONE);
        showPopup = getIntent().getBooleanExtra("isShowPopup", true);
        this.findViewById(R.id.viewMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the timer's follow-up action first; the activity then closes unless the
                // priority is 2, so a high-priority alert stays until a button is used.
                if (showPopup)
                    handleTimerAction(getIntent(), VibratorActivity.this);

                if (timer.getPriority() != 2)
                    finish();
            }
        });

        // The empty listener makes the view clickable, so taps on it are consumed instead of
        // passing to a view behind it.
        this.findViewById(R.id.viewMain2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        this.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without running the timer action, even at priority 2.
                finish();
            }
        });

        btnAction = (Button) this.findViewById(R.id.btn);
        this.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same action as tapping the main area, but the activity always closes afterwards,
                // whatever the priority.
                if (showPopup)
                    handleTimerAction(getIntent(), VibratorActivity.this);

                finish();
            }
        });
        Gson gson = new Gson();
        String timerobj = getIntent().getStringExtra("TimerObj");

        // Without the extra, the alert keeps the layout's own text and no vibration starts.
        if (timerobj != null) {
            String title = "";
            String content = "";

            timer = new Gson().fromJson(timerobj, Timer.class);
            if (timer != null) {
                // Priority 2 vibrates unless the timer is a call.
                if (timer.getPriority() == 2 && timer.getType() != EnumType.CALL.getValue()) {
                    try {
                        // Cancels any vibration this instance already started before getting the
                        // service again.
                        if (vibrator != null) {
                            vibrator.cancel();
                        }

                        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
                        // Android patterns alternate wait and vibrate durations in milliseconds,
                        // starting with a wait. This one starts at once, gives 200 ms and 500 ms
                        // pulses, and ends with a 5000 ms pause before it repeats.
                        long[] pattern = new long[]{
                                0, 200, 200, 200, 200, 200, 500, 500, 200, 500, 200, 500, 500, 200, 200, 200, 200, 200, 5000
                        };
                        // Repeat index 0 loops the whole pattern until cancel() runs in onDestroy.
                        vibrator.vibrate(pattern, 0);
                    } catch (Exception ec) {
                        ec.printStackTrace();
                    }

                }
                // A priority outside 0 to 2 keeps the title's layout background.
                switch (timer.getPriority()) {
                    case 0:
                        tvTitle.setBackgroundResource(R.color.colorPrimary);
                        break;
                    case 1:
                        tvTitle.setBackgroundColor(Color.parseColor("#FFB300"));
                        break;
                    case 2:
                        tvTitle.setBackgroundColor(Color.parseColor("#d50000"));
                        break;
                }

                try {
                    // Hidden before the switch so that only the types that make it visible show
                    // the action button.
                    btnAction.setVisibility(View.GONE);
                    switch (timer.getType()) {
                        case 1://application notification
                            title = App.getAppContext().getString(R.string.title_notification);
                            content = timer.getContent();
                            break;
                        case 2://ringtone
                            // Ringtone timers get an empty title and no content.
                            title = "";
                            break;

                        case 3://sms
                            title = App.getAppContext().getString(R.string.title_sms);
                            SendMessage sm = gson.fromJson(timer.getContent(), SendMessage.class);
                            String name = "";
                            // A name, when present, goes after the number in parentheses; for
                            // example, number 555 with name Home gives "555(Home) ".
                            if (sm.getName() != null && sm.getName().length() > 0)
                                name = "(" + sm.getName() + ") ";
                            // The SMS text is added after the formatted string, separated by a
                            // single space.
                            content = String.format(App.getAppContext().getString(R.string.content_sms), sm.getPhoneNumber() + name) + " " + sm.getMessage();
                            btnAction.setVisibility(View.VISIBLE);
                            btnAction.setText(getString(R.string.send_sms_again));
                            break;
                        case 4://call
                            title = App.getAppContext().getString(R.string.title_call);
                            Call call = gson.fromJson(timer.getContent(), Call.class);
                            // If the call JSON decodes to null, the title is still set, but the
                            // content stays empty and no action button appears.
                            if (call != null) {
                                content = App.getAppContext().getString(R.string.content_call) + ": " + call.getUser();
                                if (call.getUserName() != null && call.getUserName().length() > 0)
                                    content += " (" + call.getUserName() + ")";

                                btnAction.setVisibility(View.VISIBLE);
                                btnAction.setText(getString(R.string.call_again));
                            }
                            break;

                        case 5://Wifi on/off
                            Wifi wifi = gson.fromJson(timer.getContent(), Wifi.class);
                            // Title and content use the same format string, so both show the same
                            // on/off text.
                            title = String.format(App.getAppContext().getString(R.string.title_wifi), wifi.isOn() ? App.getAppContext().getString(R.string.on) : App.getAppContext().getString(R.string.off));
                            content = String.format(App.getAppContext().getString(R.string.title_wifi), wifi.isOn() ? App.getAppContext().getString(R.string.on) : App.getAppContext().getString(R.string.off));
                            break;

                        case 6:// send message
                            SendMessager sendMessager = gson.fromJson(timer.getContent(), SendMessager.class);
                            title = App.getAppContext().getString(R.string.title_messager);

                            String imageNote = "";
                            if (sendMessager.getImage() != null && sendMessager.getImage().length() > 0)
                                imageNote = " (" + App.getAppContext().getString(R.string.have_image) + ")";
                            // The content argument starts with a space, and a note is added after
                            // it when an image is attached.
                            content = String.format(App.getAppContext().getString(R.string.content_messager), " " + sendMessager.getContent() + imageNote);
                            break;

                        case 7: //openurl
                            title = App.getAppContext().getString(R.string.title_open_url);
                            content = String.format(App.getAppContext().getString(R.string.content_open_url), timer.getContent());
                            btnAction.setVisibility(View.VISIBLE);
                            btnAction.setText(getString(R.string.open_again));
                            break;

                        case 8: //mode
                            title = App.getAppContext().getString(R.string.title_mode);
                            // Mode content is a plain string, not JSON; any value other than "1",
                            // "2" or "3" leaves the content empty.
                            switch (timer.getContent()) {
                                case "1":
                                    content = App.getAppContext().getString(R.string.mode_title_1);
                                    break;
                                case "2":
                                    content = App.getAppContext().getString(R.string.mode_title_2);
                                    break;
                                case "3":
                                    content = App.getAppContext().getString(R.string.mode_title_3);
                                    break;
                            }
                            break;

                        case 9://BluetoothState
                            // The Bluetooth state reuses the Wifi class for its on/off flag.
                            Wifi bt = gson.fromJson(timer.getContent(), Wifi.class);
                            title = String.format(App.getAppContext().getString(R.string.title_bluetool), bt.isOn() ? App.getAppContext().getString(R.string.on) : App.getAppContext().getString(R.string.off));
                            content = String.format(App.getAppContext().getString(R.string.title_bluetool), bt.isOn() ? App.getAppContext().getString(R.string.on) : App.getAppContext().getString(R.string.off));
                            break;

                        case 10://run application
                            PInfo itemapp = gson.fromJson(timer.getContent(), PInfo.class);
                            // An app entry that decodes to null closes the alert at once, and the
                            // return skips setting the text.
                            if (itemapp == null) {
                                finish();
                                return;
                            }
                            title = String.format(App.getAppContext().getString(R.string.run_app));
                            content = String.format(App.getAppContext().getString(R.string.title_run_app), itemapp.getAppname());

                            try {
                                iView.setVisibility(View.VISIBLE);
                                // getApplicationIcon throws when the package is not installed; the
                                // catch then leaves the image view visible but without an icon.
                                Drawable icon = getPackageManager().getApplicationIcon(itemapp.getPname());
                                iView.setImageDrawable(icon);
                            } catch (Exception ec) {
                                ec.getMessage();
                            }
                            break;
                    }
                    // Title and content are parsed as HTML, so markup in string resources or in
                    // user content is rendered.
                    tvTitle.setText(Html.fromHtml(title));
                    tvNotifi.setText(Html.fromHtml(content));
                } catch (Exception ec) {
                    ec.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops the music through the activity itself rather than the context argument, and replaces
     * the timer field with the newly decoded timer.
     */
    public void handleTimerAction(Intent intent, Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // -1 means no notification id was given; only a real id is cancelled.
        int notifid = intent.getIntExtra("NotifiID", -1);
        if (notifid != -1) {
            notificationManager.cancel(notifid);
        }

        String timerobj = intent.getStringExtra("TimerObj");

        if (timerobj != null) {
            timer = new Gson().fromJson(timerobj, Timer.class);
            Gson gson = new Gson();
            try {
                switch (timer.getType()) {
                    case 2:
                        Intent ii = new Intent(this, MusicService.class);
                        stopService(ii);
                        break;
                    case 3://send sms
                        // Unlike StopMusicRevicer, this opens the SMS composer whatever isSendNow
                        // says.
                        SendMessage sm = new Gson().fromJson(timer.getContent(), SendMessage.class);
                        Uri uri = Uri.parse("smsto:" + sm.getPhoneNumber());
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        it.putExtra("sms_body", sm.getMessage());
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(it);
                        break;
                    case 4://call
                        Call call = gson.fromJson(timer.getContent(), Call.class);

                        if (call != null) {
                            // Also ignores isSendNow; the dialer opens with the stored number
                            // filled in.
                            Intent intentcall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call.getUser()));
                            intentcall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.getApplicationContext().startActivity(intentcall);
                        }
                        break;

                    case 6:// send message
                        SendMessager sendMessager = new Gson().fromJson(timer.getContent(), SendMessager.class);
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        sendIntent.setType("text/plain");
                        if (sendMessager.getImage() != null && sendMessager.getImage().length() > 0)
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(sendMessager.getImage()));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sendMessager.getContent());

                        Intent chooser = Intent.createChooser(sendIntent, App.getAppContext().getString(R.string.share));
                        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(chooser);
                        break;
                    case 7: //openurl
                        Intent openWebPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + timer.getContent()));
                        openWebPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(openWebPageIntent);
                        break;
                }

            } catch (Exception ex) {
                // Failures such as malformed content or no app able to handle the intent show this
                // toast; the caller still decides whether to finish.
                Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does nothing extra, so vibration continues while the activity is stopped, until onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored for priority 2 so the alert can't be closed that way; a null timer
        // always allows it.
        if (timer == null)
            super.onBackPressed();
        else if (timer.getPriority() != 2)
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        try {
            // Stops the looping pattern started in onCreate; errors are ignored so super.onDestroy
            // still runs.
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * Declared at the end of the class but assigned at the top of onCreate, before any use.
     */
    private TextView tvNotifi;
    private TextView tvTitle;
    private ImageView iView;
}
