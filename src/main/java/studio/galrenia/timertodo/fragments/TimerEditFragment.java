/*
 * Builds the screen for creating or editing one scheduled timer action: the start date and time, a
 * priority, a repeat mode and one of ten action types, each edited through its own sub-view. The
 * host passes in the Timer with setTimer and the activity with setMainActivity before the fragment
 * is shown. onViewCreated binds the widgets and then loadTimer copies the timer's stored values
 * into them. Picking a type in the spinner rebuilds the action sub-view and records the type code.
 * saveTimer checks the input, writes it back into the same Timer, saves it through TimerDao and
 * leaves the screen, while onActivityResult feeds picker results into the current sub-view.
 */
package studio.galrenia.timertodo.fragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.xw.repo.BubbleSeekBar;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import studio.galrenia.timertodo.MainActivity;
import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.common.App;
import studio.galrenia.timertodo.common.AppUtils;
import studio.galrenia.timertodo.common.TextProvider;
import studio.galrenia.timertodo.db.timer.TimerDao;
import studio.galrenia.timertodo.entites.GsonHelper;
import studio.galrenia.timertodo.entites.PInfo;
import studio.galrenia.timertodo.entites.Timer;
import studio.galrenia.timertodo.views.AppView;
import studio.galrenia.timertodo.views.BluetoothView;
import studio.galrenia.timertodo.views.CallView;
import studio.galrenia.timertodo.views.ModeView;
import studio.galrenia.timertodo.views.MusicView;
import studio.galrenia.timertodo.views.NotificationView;
import studio.galrenia.timertodo.views.ObservableScrollView;
import studio.galrenia.timertodo.views.SendMessageView;
import studio.galrenia.timertodo.views.SmsView;
import studio.galrenia.timertodo.views.ToggleButtonGroupTableLayout;
import studio.galrenia.timertodo.views.UrlView;
import studio.galrenia.timertodo.views.WifiToggleView;

/**
 * Also serves as a TextProvider, whose getValue gives the title text for this screen.
 */
public class TimerEditFragment extends Fragment implements TextProvider {

    /**
     * Its items are the ten names in typeNames; the selected position decides which sub-view sits
     * in actionLayout.
     */
    private Spinner typeSpinner;
    /**
     * Type code of the chosen action, always the spinner position plus one (1 to 10), which
     * saveTimer switches on and stores on the timer; it stays 0 until the spinner listener has run
     * once.
     */
    private int actionType;
    private SingleDateAndTimePicker datePicker;
    private NotificationView notificationView;
    private MusicView musicView;
    private SmsView smsView;
    private CallView callView;
    private WifiToggleView wifiView;
    private SendMessageView messageView;
    private UrlView urlView;
    private ModeView modeView;
    private BluetoothView bluetoothView;
    private AppView appView;
    private List<String> typeNames;
    /**
     * The timer being edited; the spinner listener and saveTimer dereference it, so setTimer must
     * have supplied one before the view is used.
     */
    private Timer timer;
    /**
     * Static, so one MediaPlayer is shared by every instance through the class rather than owned
     * by a single screen.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    private ToggleButtonGroupTableLayout loopGroup;
    /**
     * Container that holds exactly one action sub-view at a time; the type builders clear it
     * before adding a new one.
     */
    private LinearLayout actionLayout;
    private View cancelButton;
    private MainActivity mainActivity;
    /**
     * Priority kept as the seek bar progress minus one; resetPriority and loadTimer convert back
     * by adding one.
     */
    private int priority;
    private ObservableScrollView scrollView;
    private BubbleSeekBar repeatSeekBar;
    /**
     * Block shown for most action types and hidden for music; the type builders toggle its
     * visibility.
     */
    private View actionParent;

    /**
     * Must be called before the view is created, because onViewCreated passes this timer straight
     * to loadTimer.
     */
    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    /**
     * Start time chosen so far; seeded in onCreate, then replaced by the picker listener or by the
     * timer's stored start time.
     */
    private Date startDate;

    /**
     * Empty public constructor, which Android needs to re-create the fragment on its own.
     */
    public TimerEditFragment() {

    }

    /**
     * Runs before the view exists, so it only prepares the default start time and adjusts the host
     * activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Round the default start time up to the next half hour
        startDate = new Date();
        // Example: 14:45 has minute 45, above 30, so the time becomes 15:00; 14:10 and exactly
        // 14:30 both become 14:30. At 23:45 the hour is set to 24, which the default lenient
        // Calendar rolls over to 00:00 of the next day. Seconds are left as they are here and only
        // cleared in saveTimer.
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        if (cal.get(Calendar.MINUTE) > 30) {
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1);
        } else {
            cal.set(Calendar.MINUTE, 30);
        }
        startDate = cal.getTime();
        // mainActivity is set only if setMainActivity ran before onCreate; without it the floating
        // button stays visible and the back bar is not set up.
        if (mainActivity != null) {
            // Hides the floating action button while editing; onDetach shows it again.
            mainActivity.getFab().setVisibility(View.GONE);
            if (getArguments() != null) {
            }
            mainActivity.configureBackBar();
        }
    }

    /**
     * Binding has to come first, since loadTimer writes into the seek bar, date picker, spinner
     * and loop group found by bindViews.
     */
    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        loadTimer(timer);
    }

    /**
     * Finds every widget in the inflated layout and wires its listener; getView() is only non-null
     * from onViewCreated on, which is where this is called.
     */
    private void bindViews() {
        scrollView = (ObservableScrollView) getView().findViewById(R.id.obsScrollView);
        actionParent = getView().findViewById(R.id.layoutParentP);
        actionLayout = (LinearLayout) getView().findViewById(R.id.layoutAction);
        datePicker = (SingleDateAndTimePicker) getView().findViewById(R.id.singleDateAndTimePicker);
        // One-minute steps so any minute can be chosen; saveTimer later drops the seconds.
        datePicker.setStepMinutes(1);
        // Keeps startDate in step with the wheel, so saveTimer reads the last shown value without
        // asking the picker.
        datePicker.setListener(new SingleDateAndTimePicker.Listener() {
            @Override
            public void onDateChanged(String displayed, Date date) {
                startDate = date;
            }
        });
        repeatSeekBar = (BubbleSeekBar) getView().findViewById(R.id.bubbleSeekBar);
        repeatSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Example: progress 1 gives priority 0 and progress 3 gives priority 2, the
                // inverse of the progress + 1 written by resetPriority and loadTimer.
                priority = progress - 1;
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        // The bubble seek bar sits inside the scroll view, so its bubble offset is recomputed on
        // every scroll to stay aligned with the thumb.
        scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ObservableScrollView view, int l, int t, int oldl, int oldt) {
                repeatSeekBar.correctOffsetWhenContainerOnScrolling();
            }
        });
        typeSpinner = (Spinner) getView().findViewById(R.id.spType);

        // The order of these names is a contract: position i here is case i in setupTypeSpinner
        // and loadTimer and type code i + 1 in saveTimer, so inserting or reordering an entry
        // shifts every stored type.
        typeNames = new ArrayList<>();
        typeNames.add(App.getAppContext().getString(R.string.type_notification));
        typeNames.add(App.getAppContext().getString(R.string.type_play_music));
        typeNames.add(App.getAppContext().getString(R.string.type_send_sms));
        typeNames.add(App.getAppContext().getString(R.string.type_call));
        typeNames.add(App.getAppContext().getString(R.string.type_wifi));
        typeNames.add(App.getAppContext().getString(R.string.type_send_message));
        typeNames.add(App.getAppContext().getString(R.string.type_brower));
        typeNames.add(App.getAppContext().getString(R.string.type_ringer_mode));
        typeNames.add(App.getAppContext().getString(R.string.type_bluetooth));
        typeNames.add(App.getAppContext().getString(R.string.type_run_app));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_type_timer, typeNames);
        typeSpinner.setAdapter(dataAdapter);
        setupTypeSpinner();
        loopGroup = (ToggleButtonGroupTableLayout) getView().findViewById(R.id.cbLoopTime);
        // Called when the repeat-after-minutes option is picked; it opens a dialog holding a
        // label, a seek bar and a numeric field that together set the interval.
        loopGroup.setCallAboutTime(new ToggleButtonGroupTableLayout.CallAboutTimeListener() {
            @Override
            public int onAboutTimeRequested() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(App.getAppContext().getString(R.string.choise_about_time_title));
                builder.setMessage(App.getAppContext().getString(R.string.choise_about_time));
                final LinearLayout ll = new LinearLayout(getActivity());
                ll.setOrientation(LinearLayout.VERTICAL);
                final TextView aboutTime = new TextView(getActivity());
                // The label starts at 5 to match the bar's starting progress set below.
                aboutTime.setText(String.format(App.getAppContext().getString(R.string.about_time), "5"));
                aboutTime.setPadding(30, 10, 10, 30);
                final EditText aboutEdit = new EditText(getActivity());
                // Number-only input, though the keyboard type alone still lets the field be empty
                // or too long, which the OK handler checks.
                aboutEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                aboutEdit.setHint(R.string.enter_about_time);
                aboutEdit.setPadding(30, 10, 10, 30);
                final SeekBar bar = new SeekBar(getActivity());
                bar.setProgress(5);
                ll.addView(aboutTime);
                ll.addView(bar);
                ll.addView(aboutEdit);
                // Each bar movement rewrites both the label and the field, so the field follows
                // the bar until the user types in it.
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        aboutTime.setText(String.format(App.getAppContext().getString(R.string.about_time), "" + progress));
                        aboutEdit.setText("" + progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // The three controls are stacked vertically in ll, which becomes the dialog body.
                builder.setView(ll);

                // On OK a valid entry relabels the about-time radio button and stores the minutes
                // on the timer; an invalid one shows a snackbar and falls back to no repeat.
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Both the bar and the field must be filled in, the field with at most nine
                        // digits, which an int holds. The saved value is parsed from the field, so a
                        // number typed there wins over the bar position.
                        if (bar.getProgress() > 0 && aboutEdit.getText().toString().length() > 0 && aboutEdit.getText().toString().length() < 10) {
                            ((RadioButton) loopGroup.findViewById(R.id.rbAboutTime)).setText(App.getAppContext().getString(R.string.restart_after) + " " + aboutEdit.getText() + " " + App.getAppContext().getString(R.string.minus));
                            timer.setAboutTime(Integer.parseInt(aboutEdit.getText().toString()));
                        } else {
                            // The bar at 0, an empty field or ten or more digits all land here,
                            // and the group is put back on the no-repeat option so no unset
                            // interval remains checked.
                            Snackbar.make(getView(), App.getAppContext().getString(R.string.enter_about_time_not_validate), Snackbar.LENGTH_SHORT)
                                    .setAction("Action", null).show();
                            loopGroup.check(R.id.rbNoolop);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling also moves the choice back to no repeat, so the about-time
                        // option stays checked only after a valid OK.
                        loopGroup.check(R.id.rbNoolop);
                    }
                });
                // The dialog is not modal for this call: show returns at once and the chosen value
                // reaches the timer later through the button handlers.
                builder.show();
                // The return value is produced before the user has answered; the interval itself
                // is applied by the OK handler.
                return 0;
            }
        });

        // Saving happens only through this button; see saveTimer for the checks that can stop it.
        getView().findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTimer();
            }
        });

        cancelButton = getView().findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves through the activity's normal back handling, so nothing entered is
                // written to the timer.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Installs the listener that builds the action sub-view for the selected type; loadTimer calls
     * this again at its end to restore it after its own temporary listener.
     */
    private void setupTypeSpinner() {
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection starts from an empty container, so the previous type's view is
                // dropped and only the current type's field is filled in.
                actionLayout.removeAllViews();
                // Shown by default here; the music case hides it again further down.
                actionParent.setVisibility(View.VISIBLE);
                switch (i) {
                    case 0:
                        notificationView = new NotificationView(getActivity());
                        // The notification view takes the stored content only when the timer's
                        // type code matches this position (code 1); the other cases below hand
                        // setContent the timer's content directly.
                        if (timer.getType() == i + 1)
                            notificationView.setContent(timer.getContent());
                        actionLayout.addView(notificationView);
                        break;
                    case 1:
                        String[] permisionsMusic = new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        };
                        // EasyPermissions asks for anything missing with request code 1212; the
                        // request runs in the background and the view is built whatever the
                        // answer.
                        if (!EasyPermissions.hasPermissions(mainActivity, permisionsMusic)) {
                            EasyPermissions.requestPermissions(mainActivity, getString(R.string.permission_message), 1212,
                                    permisionsMusic);
                        }
                        // For music the actionParent block is hidden, unlike every other type.
                        actionParent.setVisibility(View.GONE);
                        musicView = new MusicView(getActivity());
                        musicView.setContent(timer.getContent());
                        actionLayout.addView(musicView);
                        break;
                    case 2:
                        String[] permisionsSms = new String[]{
                                Manifest.permission.SEND_SMS,
                                Manifest.permission.READ_CONTACTS,
                        };
                        if (!EasyPermissions.hasPermissions(mainActivity, permisionsSms)) {
                            EasyPermissions.requestPermissions(mainActivity, getString(R.string.permission_message), 1212,
                                    permisionsSms);
                        }
                        // The SMS view is also given the activity, unlike the other views built
                        // here.
                        smsView = new SmsView(getActivity());
                        smsView.setActivity(getActivity());
                        smsView.setContent(timer.getContent());
                        actionLayout.addView(smsView);
                        break;
                    case 3:
                        String[] permisionsCall = new String[]{
                                Manifest.permission.CALL_PHONE,
                                android.Manifest.permission.READ_CONTACTS,
                        };
                        if (!EasyPermissions.hasPermissions(mainActivity, permisionsCall)) {
                            EasyPermissions.requestPermissions(mainActivity, getString(R.string.permission_message), 1212,
                                    permisionsCall);
                        }
                        callView = new CallView(getActivity());
                        callView.setContent(timer.getContent());
                        actionLayout.addView(callView);
                        break;
                    case 4:
                        String[] permissions = new String[]{
                                Manifest.permission.INTERNET,
                                Manifest.permission.CHANGE_WIFI_STATE,
                                Manifest.permission.ACCESS_NETWORK_STATE
                        };

                        if (!EasyPermissions.hasPermissions(mainActivity, permissions)) {
                            EasyPermissions.requestPermissions(mainActivity, getString(R.string.permission_message), 1212,
                                    permissions);
                        }
                        wifiView = new WifiToggleView(getActivity());
                        wifiView.setContent(timer.getContent());
                        actionLayout.addView(wifiView);
                        // Wi-Fi, ringer mode, Bluetooth and run-app reset priority to 0 and move
                        // the seek bar to 1.
                        resetPriority();
                        break;
                    case 5:
                        messageView = new SendMessageView(getActivity());
                        messageView.setContent(timer.getContent());
                        actionLayout.addView(messageView);
                        break;
                    case 6:
                        urlView = new UrlView(getActivity());
                        urlView.setContent(timer.getContent());
                        actionLayout.addView(urlView);
                        break;
                    case 7:
                        modeView = new ModeView(getActivity());
                        modeView.setContent(timer.getContent());
                        actionLayout.addView(modeView);
                        resetPriority();
                        break;
                    case 8:

                        String[] permissionsBluetooth = new String[]{
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_ADMIN
                        };

                        if (!EasyPermissions.hasPermissions(mainActivity, permissionsBluetooth)) {
                            EasyPermissions.requestPermissions(mainActivity, getString(R.string.permission_message), 1212,
                                    permissionsBluetooth);
                        }
                        bluetoothView = new BluetoothView(getActivity());
                        bluetoothView.setContent(timer.getContent());
                        actionLayout.addView(bluetoothView);
                        resetPriority();
                        break;
                    case 9:
                        appView = new AppView(getActivity());
                        // The app view is filled through bindContent, which also takes the
                        // activity, instead of setContent.
                        appView.bindContent(timer.getContent(), getActivity());
                        actionLayout.addView(appView);
                        resetPriority();
                        break;
                }
                // Set after the switch, so it is updated for every position, including ones the
                // switch has no case for.
                actionType = i + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Checks the start time and the action content, copies them with the repeat mode and priority
     * into the timer, saves it and closes the screen; any failed check shows a message and returns
     * with the timer unsaved.
     */
    public void saveTimer() {
        // Zeroing the seconds keeps the stored time on a whole minute; for example 09:30:42 is
        // saved as 09:30:00.
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.set(Calendar.SECOND, 0);
        startDate = cal.getTime();
        String content = "";
        String message = "";
        Date d = new Date();

        try {
            // Only one-shot timers (no-repeat checked) are checked for time: a start in the same
            // minute as now or earlier is rejected. Example: now 10:15:40 and start 10:15:00
            // format to the same minute string and are refused; a daily timer with the same start
            // passes this test.
            if (loopGroup.getCheckedRadioButtonId() == R.id.rbNoolop && (AppUtils.formatDate(startDate, "yyyy-MM-dd HH:mm").equals(AppUtils.formatDate(d, "yyyy-MM-dd HH:mm")) || startDate.compareTo(d) < 0)) {
                Toast.makeText(mainActivity, App.getAppContext().getText(R.string.date_not), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {

        }

        // The first pass only reads the content of the current type's view and picks the message
        // shown when that content is empty; the timer is not touched yet.
        switch (actionType) {
            case 1:
                content = notificationView.getContent();
                message = App.getAppContext().getString(R.string.validate_notification);
                break;
            case 2:
                // Choosing music always sets priority to 1, whatever the seek bar shows.
                priority = 1;
                content = musicView.getContent();
                message = App.getAppContext().getString(R.string.validate_play_music);
                break;
            case 3:
                content = smsView.getContent();
                message = App.getAppContext().getString(R.string.validate_sms);
                break;
            case 4:
                content = callView.getContent();
                message = App.getAppContext().getString(R.string.validate_call);
                break;
            case 5:
                // Wi-Fi and Bluetooth set no validation message of their own.
                content = wifiView.getContent();
                break;
            case 6:
                message = App.getAppContext().getString(R.string.validate_messager);
                content = messageView.getContent();
                break;
            case 7:
                message = App.getAppContext().getString(R.string.validate_url);
                content = urlView.getContent();
                break;
            case 8:
                message = App.getAppContext().getString(R.string.validate_mode);
                content = modeView.getContent();
                break;
            case 9:
                content = bluetoothView.getContent();
                break;
            case 10:
                message = App.getAppContext().getString(R.string.validate_run_app);
                content = appView.getContent();
                break;
        }
        // Empty or null content stops the save before any field of the timer is changed, so a
        // failed attempt leaves the timer as it was.
        if (content == null || content.isEmpty()) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // From here on the timer is changed in place: type code, active flag 1 and the content
            // of the chosen view.
            timer.setType(actionType);
            timer.setIsActive(1);
            // The second switch reads the same view again to fill the timer, and for SMS, call,
            // Wi-Fi and Bluetooth asks once more for any missing permissions with code 1212; the
            // request does not block the save.
            switch (actionType) {
                case 1:
                    timer.setContent(notificationView.getContent());
                    break;
                case 2:
                    timer.setContent(musicView.getContent());
                    break;
                case 3:

                    String[] permisions2 = new String[]{
                            Manifest.permission.SEND_SMS,
                            Manifest.permission.READ_CONTACTS,
                    };
                    if (!EasyPermissions.hasPermissions(mainActivity, permisions2)) {
                        EasyPermissions.requestPermissions(mainActivity, getString(R.string.permission_message), 1212,
                                permisions2);
                    }
                    timer.setContent(smsView.getContent());
                    break;
                case 4:
                    String[] permisionsCall = new String[]{
                            Manifest.permission.CALL_PHONE,
                            android.Manifest.permission.READ_CONTACTS,
                    };
                    if (!EasyPermissions.hasPermissions(mainActivity, permisionsCall)) {
                        EasyPermissions.requestPermissions(mainActivity, getString(R.string.permission_message), 1212,
                                permisionsCall);
                    }

                    timer.setContent(callView.getContent());
                    break;
                case 5:

                    String[] permisions3 = new String[]{
                            Manifest.permission.INTERNET,
                            Manifest.permission.CHANGE_WIFI_STATE,
                            Manifest.permission.ACCESS_NETWORK_STATE
                    };

                    if (!EasyPermissions.hasPermissions(mainActivity, permisions3)) {
                        EasyPermissions.requestPermissions(mainActivity, getString(R.string.permission_message), 1212,
                                permisions3);
                    }
                    timer.setContent(wifiView.getContent());
                    break;
                case 6:
                    timer.setContent(messageView.getContent());
                    break;
                case 7:
                    timer.setContent(urlView.getContent());
                    break;
                case 8:
                    timer.setContent(modeView.getContent());
                    break;
                case 9:
                    String[] permisionsBluetooth = new String[]{
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN
                    };

                    if (!EasyPermissions.hasPermissions(mainActivity, permisionsBluetooth)) {
                        EasyPermissions.requestPermissions(mainActivity, getString(R.string.permission_message), 1212,
                                permisionsBluetooth);
                    }
                    timer.setContent(bluetoothView.getContent());
                    break;
                case 10:
                    timer.setContent(appView.getContent());
                    break;
            }
            // Repeat codes: 1 none, 2 daily, 3 weekly, 4 monthly, 5 yearly, and 6 for any other
            // checked id, which covers the about-time option whose minutes the dialog stored
            // earlier. loadTimer turns the same codes back into radio buttons, so the two tables
            // must change together.
            int loop = 1;
            switch (loopGroup.getCheckedRadioButtonId()) {
                case R.id.rbNoolop:
                    loop = 1;
                    break;
                case R.id.rbLoopDay:
                    loop = 2;
                    break;
                case R.id.rbLoopWeek:
                    loop = 3;
                    break;
                case R.id.rbLoopMonth:
                    loop = 4;
                    break;
                case R.id.rbLoopYear:
                    loop = 5;
                    break;
                default:
                    loop = 6;
                    break;
            }
            timer.setIsLoopByDay(loop);

            // startDate is the seconds-cleared value computed at the top of this method.
            timer.setStartTime(startDate);
            timer.setPriority(priority);
            // The rest runs only when saveAndSync reports success; otherwise the screen stays open
            // without a message.
            if(TimerDao.getInstance().saveAndSync(timer))
            {
                // After saving it calls AppUtils.cancelTimerAlarm and refreshes the home list
                // through the static MainActivity.instance; any exception there becomes an error
                // snackbar, and the screen is still closed below.
                try {
                    AppUtils.cancelTimerAlarm(getActivity());
                    MainActivity.instance.getHomeFragment().refreshCurrentPage();
                } catch (Exception e) {
                    Snackbar.make(getView(), App.getAppContext().getText(R.string.error), Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
                }
                try {
                    // The soft keyboard is hidden from the focused field before leaving so it does
                    // not stay open over the previous screen.
                    View view=  getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Closes the screen through back handling once the save has gone through.
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Sets priority to 0 and moves the seek bar to 1 (priority + 1), keeping the two in the
     * relation used by the seek bar listener.
     */
    private void resetPriority() {
        priority = 0;
        repeatSeekBar.setProgress(priority + 1);
    }

    /**
     * Sends results from pickers started by the sub-views to the view that asked: 123 music file,
     * 500 app choice, 223 image, and the SMS or call contact pick codes. Any exception in the
     * chain is caught by the outer try and printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 123 && resultCode == RESULT_OK) {
                Uri fileUri = data.getData();
                // The returned content URI is turned into a file path through the MediaStore DATA
                // column and shown in the music view.
                String path = getPathFromUri(getActivity(), fileUri);
                if (musicView != null)
                    musicView.getTvUrlMusic().setText(path);
            }
            if (requestCode == 500 && resultCode == RESULT_OK) {

                try {
                    // The app picker returns a JSON string under the "result" extra, which Gson
                    // turns into a PInfo for the app view; a bad or missing value is caught and
                    // printed.
                    String result = data.getStringExtra("result");
                    PInfo pinfo = GsonHelper.getInstance().fromJson(result, PInfo.class);
                    appView.setAppInfo(pinfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The checks above test RESULT_OK themselves; from here on any other result code
            // simply ends the method.
            if (resultCode != RESULT_OK)
                return;
            if (requestCode == 223) {
                Uri imageuri = data.getData();
                if (messageView != null)
                    messageView.setImage(imageuri.toString());
                return;
            }

            if (requestCode == SmsView.REQUEST_PICK_CONTACT) {
                if (data == null) {
                    return;
                }

                // A result with no data or no contact URI is ignored and leaves the SMS fields
                // unchanged.
                Uri contactData = data.getData();
                if (contactData == null) {
                    return;
                }

                Cursor c = null;
                try {
                    // The projection fixes the column order: 0 is the phone number and 1 the
                    // display name, as read below.
                    c = getActivity().getContentResolver().query(contactData, new String[]{
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.Contacts.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.TYPE},
                            null, null, null);

                    if (c != null && c.moveToFirst()) {
                        String number = c.getString(0);
                        try {
                            // Removes every space from the number, for example "12 34 56" becomes
                            // "123456"; since replaceAll clears all spaces at once, the loop body
                            // runs at most once.
                            while (number.contains(" ")) {
                                number = number.replaceAll(" ", "");
                            }
                            String name = c.getString(1);

                            smsView.getEtUser().setText(number + "");
                            smsView.getEtUserName().setText(name);
                        } catch (Exception e) {

                        }
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else if (requestCode == CallView.REQUEST_PICK_CONTACT) {
                if (data == null) {
                    return;
                }

                Uri contactData = data.getData();
                if (contactData == null) {
                    return;
                }

                Cursor c = null;
                try {
                    c = getActivity().getContentResolver().query(contactData, new String[]{
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.Contacts.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.TYPE},
                            null, null, null);

                    if (c != null && c.moveToFirst()) {
                        String number = c.getString(0);
                        try {
                            while (number.contains(" ")) {
                                number = number.replaceAll(" ", "");
                            }
                            String name = c.getString(1);
                            int type = c.getInt(2);
                            callView.getEtUser().setText(number + "");
                            callView.getEtUserName().setText(name);
                        } catch (Exception e) {

                        }
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a content URI to a file path by querying its MediaStore DATA column and reading the
     * first row; loadInBackground runs the query on the calling thread. An empty or missing result
     * throws, which the outer catch in onActivityResult handles.
     */
    private String getPathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, uri, projection, null, null, null);

        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // The result only has meaning when the query returns at least one row; the path is read
        // from that first row.
        cursor.moveToFirst();

        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * Copies a stored timer into the widgets: priority, start time, action type with its sub-view
     * and repeat mode. With a null timer it only installs the spinner listener.
     */
    private void loadTimer(Timer timer) {
        if (timer != null) {
            priority = timer.getPriority();
            // Converts the stored priority back to seek bar progress; for example priority 2 shows
            // as 3.
            repeatSeekBar.setProgress(priority + 1);
            Calendar cal = Calendar.getInstance();
            // A timer without a start time keeps the rounded default from onCreate, so the picker
            // and startDate always agree.
            if (timer.getStartTime() != null) {
                startDate = timer.getStartTime();
                cal.setTime(timer.getStartTime());
            } else
                cal.setTime(startDate);

            datePicker.selectDate(cal);

            // Type code 0 means no type is stored, so the spinner and action area are left as they
            // are.
            if (timer.getType() != 0) {
                actionParent.setVisibility(View.VISIBLE);
                // A listener that does nothing replaces the building one while the stored type is
                // selected and its view is built right here; setupTypeSpinner at the end puts the
                // real listener back.
                typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Type codes start at 1 and spinner positions at 0, so code 3 selects position 2.
                typeSpinner.setSelection(timer.getType() - 1);
                actionParent.setVisibility(View.VISIBLE);
                // Builds the same sub-view as setupTypeSpinner for this position and fills it from
                // the stored content, including the permission requests and hiding actionParent
                // for music.
                switch (timer.getType() - 1) {
                    case 0:
                        notificationView = new NotificationView(getActivity());
                        notificationView.setContent(timer.getContent());
                        actionLayout.addView(notificationView);
                        break;
                    case 1:
                        String[] permisionsMusic = new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        };
                        if (!EasyPermissions.hasPermissions(mainActivity, permisionsMusic)) {
                            EasyPermissions.requestPermissions(mainActivity, getString(R.string.permission_message), 1212,
                                    permisionsMusic);
                        }
                        actionParent.setVisibility(View.GONE);
                        musicView = new MusicView(getActivity());
                        musicView.setContent(timer.getContent());
                        actionLayout.addView(musicView);
                        break;
                    case 2:

                        String[] permisions3 = new String[]{
                                Manifest.permission.SEND_SMS,
                                Manifest.permission.READ_CONTACTS,
                        };
                        if (!EasyPermissions.hasPermissions(mainActivity, permisions3)) {
                            EasyPermissions.requestPermissions(mainActivity, getString(R.string.permission_message), 1212,
                                    permisions3);
                        }
                        smsView = new SmsView(getActivity());
                        smsView.setActivity(getActivity());
                        smsView.setContent(timer.getContent());
                        actionLayout.addView(smsView);
                        break;
                    case 3:
                        String[] permisionsCall = new String[]{
                                Manifest.permission.CALL_PHONE,
                                android.Manifest.permission.READ_CONTACTS,
                        };
                        if (!EasyPermissions.hasPermissions(mainActivity, permisionsCall)) {
                            EasyPermissions.requestPermissions(mainActivity, getString(R.string.permission_message), 1212,
                                    permisionsCall);
                        }
                        callView = new CallView(getActivity());
                        callView.setContent(timer.getContent());
                        actionLayout.addView(callView);
                        break;
                    case 4:
                        String[] wifipermissions = new String[]{
                                Manifest.permission.INTERNET,
                                Manifest.permission.CHANGE_WIFI_STATE,
                                Manifest.permission.ACCESS_NETWORK_STATE
                        };

                        if (!EasyPermissions.hasPermissions(mainActivity, wifipermissions)) {
                            EasyPermissions.requestPermissions(mainActivity, getString(R.string.permission_message), 1212,
                                    wifipermissions);
                        }
                        wifiView = new WifiToggleView(getActivity());
                        wifiView.setContent(timer.getContent());
                        actionLayout.addView(wifiView);
                        break;
                    case 5:
                        messageView = new SendMessageView(getActivity());
                        messageView.setContent(timer.getContent());
                        actionLayout.addView(messageView);
                        break;
                    case 6:
                        urlView = new UrlView(getActivity());
                        urlView.setContent(timer.getContent());
                        actionLayout.addView(urlView);
                        break;
                    case 7:
                        modeView = new ModeView(getActivity());
                        modeView.setContent(timer.getContent());
                        actionLayout.addView(modeView);
                        break;
                    case 8:
                        String[] permissionsBluetooth = new String[]{
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_ADMIN
                        };

                        if (!EasyPermissions.hasPermissions(mainActivity, permissionsBluetooth)) {
                            EasyPermissions.requestPermissions(mainActivity, getString(R.string.permission_message), 1212,
                                    permissionsBluetooth);
                        }
                        bluetoothView = new BluetoothView(getActivity());
                        bluetoothView.setContent(timer.getContent());
                        actionLayout.addView(bluetoothView);
                        break;
                    case 9:
                        appView = new AppView(getActivity());
                        appView.bindContent(timer.getContent(), getActivity());
                        actionLayout.addView(appView);
                        break;
                }
            }
            // Reverses the repeat codes written by saveTimer; unknown codes fall back to no
            // repeat.
            switch (timer.getIsLoopByDay()) {
                case 1:
                    loopGroup.check(R.id.rbNoolop);
                    break;
                case 2:
                    loopGroup.check(R.id.rbLoopDay);
                    break;
                case 3:
                    loopGroup.check(R.id.rbLoopWeek);
                    break;
                case 4:
                    loopGroup.check(R.id.rbLoopMonth);
                    break;
                case 5:
                    loopGroup.check(R.id.rbLoopYear);
                    break;
                case 6:
                    ((RadioButton) loopGroup.findViewById(R.id.rbAboutTime)).setText(App.getAppContext().getString(R.string.restart_after) + " " + timer.getAboutTime() + " " + App.getAppContext().getString(R.string.minus));
                    loopGroup.check(R.id.rbAboutTime);
                    break;
                default:
                    loopGroup.check(R.id.rbNoolop);
                    break;
            }
        }

        // Runs for both null and non-null timers, so the spinner always ends up with the listener
        // that builds sub-views.
        setupTypeSpinner();
    }

    /**
     * Only inflates the layout; bindViews finds its widgets once onViewCreated runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_timer_v2, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Undoes the hiding done in onCreate by showing the floating button again; any failure is only
     * printed.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (mainActivity != null)
                mainActivity.getFab().setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before onCreate so the fab and back bar can be adjusted there; it is also the
     * context for permission checks and toasts.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }


    /**
     * Gives the title for this screen from the new_action string resource.
     */
    @Override
    public String getValue() {
        return App.getAppContext().getString(R.string.new_action);
    }
}
