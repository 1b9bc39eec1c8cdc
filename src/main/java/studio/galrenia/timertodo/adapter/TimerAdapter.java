/*
 * Binds a list of Timer records to card rows that show what each timer does, when it runs, how it
 * repeats and how long is left, and lets the user switch a timer on or off, open it for editing or
 * delete it. fillViewHolder decodes the timer's content with Gson according to its type, fills the
 * texts and icon, and wires the click handlers. updateStatus sets the switch and the countdown,
 * and it also runs on its own when a partial refresh carries an IUpdateTime payload. Toggles and
 * deletes write through TimerDao and then call AppUtils.cancelTimerAlarm. Each holder keeps the
 * Timer it was last fully bound to, and the handlers and partial refreshes act on that Timer.
 */
package studio.galrenia.timertodo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import studio.galrenia.timertodo.MainActivity;
import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.common.App;
import studio.galrenia.timertodo.common.AppUtils;
import studio.galrenia.timertodo.common.EnumLoop;
import studio.galrenia.timertodo.common.EnumType;
import studio.galrenia.timertodo.db.timer.TimerDao;
import studio.galrenia.timertodo.entites.Call;
import studio.galrenia.timertodo.entites.IUpdateTime;
import studio.galrenia.timertodo.entites.PInfo;
import studio.galrenia.timertodo.entites.SendMessage;
import studio.galrenia.timertodo.entites.SendMessager;
import studio.galrenia.timertodo.entites.Song;
import studio.galrenia.timertodo.entites.Timer;
import studio.galrenia.timertodo.entites.Wifi;

public class TimerAdapter extends RecyclerView.Adapter<TimerAdapter.TimerViewHolder> {
    /**
     * The caller's list, held by reference. Positions index straight into it, and this adapter
     * never adds or removes entries itself.
     */
    private final List<Timer> timers;

    /**
     * A single Gson instance reused on every bind to read each timer's content string as JSON.
     */
    private final Gson gson;
    /**
     * Used as the context for the delete dialog and for cancelTimerAlarm; texts come from
     * App.getAppContext instead.
     */
    private Activity activity;

    @Override
    public void onBindViewHolder(TimerViewHolder holder, int position) {

        fillViewHolder(holder,position);
    };

    @Override
    public void onBindViewHolder(TimerViewHolder holder, int position, List<Object> payloads) {

        // RecyclerView calls this overload whenever payloads may exist, so full binds also pass
        // through bindWithPayloads.
        bindWithPayloads(holder, position, payloads);
    }

    @Override
    public TimerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public TimerAdapter(List<Timer> items, Activity context) {
        timers = items;
        gson = new Gson();
        this.activity = context;

    }

    public TimerViewHolder inflateViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_timer_v2, parent, false);
        return new TimerViewHolder(view);
    }

    public void bindWithPayloads(final TimerViewHolder holder,int position, List<Object> payloads){

        // An empty payload list asks for a full bind, as after the switch handler's
        // notifyItemChanged(position), which passes no payload.
        if (payloads.isEmpty()) {
            Log.d("payloads","full");
            fillViewHolder(holder, position);
        } else {
            Log.d("payloads","partial");

            // Only IUpdateTime payloads do anything, and they refresh only the status area. That
            // relies on holder.timer from an earlier full bind; any other payload object leaves
            // the row unchanged.
            for (Object obj : payloads) {
                if(obj instanceof IUpdateTime){
                    updateStatus(holder);
                }
            }
        }
    }

    public void fillViewHolder(final TimerViewHolder holder,final int position) {
        Log.d("payloads","onBindViewHolder");


        // Stored on the holder so the click handlers and later partial refreshes work on this
        // Timer object rather than looking the position up again.
        holder.timer = timers.get(position);

        // The whole bind sits in one try. If reading the content or any lookup throws, the catch
        // hides the card instead of letting the list fail.
        try {
            if (holder.timer.getType() == EnumType.SEND_SMS.getValue()) {
                String content = "<b>"+ App.getAppContext().getString(R.string.content)+"</b> ";
                // SMS content holds a message and a phone number; the row reads as bold content
                // label, message, the "to" string, then the number.
                SendMessage sendMessage = gson.fromJson(holder.timer.getContent(), SendMessage.class);
                content += sendMessage.getMessage() + " " + App.getAppContext().getString(R.string.to) + " " + sendMessage.getPhoneNumber();
                holder.contentText.setText(Html.fromHtml(content));

                holder.typeText.setText(Html.fromHtml(EnumType.getLabel(timers.get(position).getType())));
                holder.contentText.setVisibility(View.VISIBLE);

            } else if(holder.timer.getType() == EnumType.WIFI.getValue()) {
                // For WIFI only the on/off flag is read. It fills the placeholder in title_wifi,
                // and the content line is hidden.
                Wifi wifi = gson.fromJson(holder.timer.getContent(), Wifi.class);

                String title = App.getAppContext().getString(R.string.title_wifi);
                title = String.format(title, wifi.isOn() ? App.getAppContext().getString(R.string.on) : App.getAppContext().getString(R.string.off));

                holder.typeText.setText(Html.fromHtml(title));
                holder.contentText.setVisibility(View.GONE);

            }  else if(holder.timer.getType() == EnumType.BLUE_TOOTH.getValue()) {
                // Bluetooth content is read with the Wifi class as well, using only its on/off
                // flag for title_bluetool.
                Wifi wifi = gson.fromJson(holder.timer.getContent(), Wifi.class);

                String title = App.getAppContext().getString(R.string.title_bluetool);
                title = String.format(title, wifi.isOn() ? App.getAppContext().getString(R.string.on) : App.getAppContext().getString(R.string.off));

                holder.typeText.setText(Html.fromHtml(title));
                holder.contentText.setVisibility(View.GONE);

            }else if(holder.timer.getType() == EnumType.RUN_APP.getValue()) {
                // Only the app name of the stored PInfo is used, inserted into title_run_app.
                PInfo pInfo = gson.fromJson(holder.timer.getContent(), PInfo.class);

                String title = App.getAppContext().getString(R.string.title_run_app);
                title = String.format(title, pInfo.getAppname());

                holder.typeText.setText(Html.fromHtml(title));
                holder.contentText.setVisibility(View.GONE);

            } else {
                // Every remaining type shows both a content line and the type label from
                // EnumType.getLabel, set after the branch.
                holder.contentText.setVisibility(View.VISIBLE);

                if(holder.timer.getType() == EnumType.MESSAGER.getValue()){
                    SendMessager msg = gson.fromJson(holder.timer.getContent(), SendMessager.class);
                    String other = "";
                    // The image itself is not shown; a non-empty image value only appends the
                    // have_image note in parentheses.
                    if(msg.getImage() != null && msg.getImage().length() > 0){
                        other = " ("+App.getAppContext().getString(R.string.have_image)+")";
                    }
                    holder.contentText.setText(Html.fromHtml("<b>"+ App.getAppContext().getString(R.string.content)+"</b> "+msg.getContent()+other));
                } else if(holder.timer.getType() == EnumType.CALL.getValue()){
                    Call call = gson.fromJson(holder.timer.getContent(), Call.class);
                    String other = "";
                    // When a user name is present it follows the number in parentheses; otherwise
                    // only the number is shown.
                    if(call.getUserName() != null && call.getUserName().length() > 0){
                        other = " ("+call.getUserName()+")";
                    }
                    String content = "<b>"+ App.getAppContext().getString(R.string.content)+"</b> "+App.getAppContext().getString(R.string.call_to)+" "+call.getUser()+other;
                    holder.contentText.setText(Html.fromHtml(content));
                } else if(holder.timer.getType() == EnumType.PLAY_MUSIC.getValue()){
                    Song song = gson.fromJson(holder.timer.getContent(), Song.class);
                    String notification = "";
                    // A non-empty notification value is put in parentheses before the play-music
                    // label and the song description.
                    if(song.getNotification() != null && song.getNotification().length() > 0){
                        notification = "("+song.getNotification()+") ";
                    }
                    String content = "<b>"+ App.getAppContext().getString(R.string.content)+"</b> "+notification+App.getAppContext().getString(R.string.type_play_music)+": "+song.getDes();
                    holder.contentText.setText(Html.fromHtml(content));
                }
                else if(holder.timer.getType() == EnumType.MODE.getValue()){
                    String content = "";
                    // MODE content is a plain string rather than JSON. "1" to "3" pick a title,
                    // and any other value leaves the content text empty.
                    switch (holder.timer.getContent()){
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
                    holder.contentText.setText(content);
                }else {
                    // Any other type shows its raw content string, parsed as HTML, after the bold
                    // label.
                    String content = "<b>"+ App.getAppContext().getString(R.string.content)+"</b> "+timers.get(position).getContent();
                    holder.contentText.setText(Html.fromHtml(content));
                }

                holder.typeText.setText(Html.fromHtml(EnumType.getLabel(timers.get(position).getType())));
            }

            // Timers looping by a number of minutes also show getAboutTime and the minus string
            // after the loop label; all others show only the label.
            if(holder.timer.getIsLoopByDay() == EnumLoop.ABOUT_TIME.getValue()){
                holder.dateText.setText(AppUtils.formatDate(holder.timer.getStartTime(),"HH:mm dd-MM-yyy")+" ("+EnumLoop.getLabel(holder.timer.getIsLoopByDay())+" "+holder.timer.getAboutTime()+" "+App.getAppContext().getString(R.string.minus)+")");
            } else {
                holder.dateText.setText(AppUtils.formatDate(holder.timer.getStartTime(),"HH:mm dd-MM-yyy")+" ("+EnumLoop.getLabel(holder.timer.getIsLoopByDay())+")");
            }


            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MainActivity.instance is a static reference; when it is null the tap does
                    // nothing.
                    if(MainActivity.instance != null) MainActivity.instance.showTimerEditor(holder.timer);
                }
            });

            // This is a click listener rather than a checked-change listener, so the setChecked
            // calls in updateStatus don't fire it. It flips the state: 1 becomes 2, and any other
            // value becomes 1.
            holder.statusSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.timer.getIsActive() == 1) {
                        holder.timer.setIsActive(2);
                    } else {
                        holder.timer.setIsActive(1);
                    }
                    // The state is saved first, then cancelTimerAlarm runs, then notifyItemChanged
                    // without a payload, which rebinds this row in full through fillViewHolder.
                    TimerDao.getInstance().update(holder.timer);
                    AppUtils.cancelTimerAlarm(activity);
                    notifyItemChanged(position);
                }
            });

            // Must run after holder.timer is set above; it may save the timer if it moves the
            // start time.
            updateStatus(holder);

            holder.deleteButton.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v){
                    // Deletion asks for confirmation first; the negative button only closes the
                    // dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(App.getAppContext().getString(R.string.dialog_fire_missiles))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The adapter's list is not changed here. The row disappears
                                    // only when the home fragment reloads its page, and any
                                    // exception from that reload is ignored.
                                    TimerDao.getInstance().delete(holder.timer);
                                    AppUtils.cancelTimerAlarm(activity);
                                    try {
                                        if(MainActivity.instance != null) MainActivity.instance.getHomeFragment().refreshCurrentPage();
                                    } catch (Exception ex){}
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
            });


            // The icon background depends on the active state and priority, and the glyph on the
            // type.
            TimerAdapter.setTypeIcon(holder.timer,holder.iconView);
            // Made visible again because a recycled row may have been hidden by an earlier failed
            // bind.
            holder.cardView.setVisibility(View.VISIBLE);

        } catch (Exception ex){
            holder.cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the switch and status text for holder.timer. When a repeating timer's start time has
     * passed, its start time moves forward by whole periods until it is no longer past, and is
     * saved. So even a partial refresh can write to TimerDao.
     */
    private void updateStatus(final TimerViewHolder holder) {
        // Only isActive == 1 counts as on; any other value shows no_action with the switch off.
        if(holder.timer.getIsActive() == 1) {
            holder.statusSwitch.setChecked(true);
            Date now = Calendar.getInstance().getTime();
            Date startTime;
            // The start time is now or still ahead, so a countdown is shown. For example, at
            // 10:00:00 with a start of 10:05:30 it shows the left string, then 5 minutes 30
            // seconds.
            if (Calendar.getInstance().getTime().compareTo(holder.timer.getStartTime()) == -1 || Calendar.getInstance().getTime().compareTo(holder.timer.getStartTime()) == 0) {
                holder.statusText.setText(formatTimeLeft(Calendar.getInstance().getTime(), holder.timer.getStartTime()));
                holder.statusLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {
                // start time has passed: repeating timers move on to their next run
                switch (holder.timer.getIsLoopByDay()) {
                    // Loop value 1 does not repeat. The status just shows the timered string, and
                    // the start time stays as it is.
                    case 1:
                        holder.statusText.setText(App.getAppContext().getString(R.string.timered));
                        break;
                    case 2:
                        startTime = holder.timer.getStartTime();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(startTime);
                        // Moves one day at a time; the lenient Calendar carries a day past the
                        // month's end into the next month. For example, 08:00 on the 30th of a
                        // 30-day month, checked at 09:00 on the 1st of the next month, moves to
                        // the 1st at 08:00 and then to the 2nd at 08:00.
                        while (calendar.getTime().before(now)) {
                            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
                        }
                        holder.timer.setStartTime(calendar.getTime());
                        holder.statusText.setText(formatTimeLeft(Calendar.getInstance().getTime(), holder.timer.getStartTime()));
                        // Saved so the moved start time persists. This write happens on any status
                        // refresh that finds the start time past, including partial ones.
                        TimerDao.getInstance().update(holder.timer);
                        break;
                    case 3:
                        startTime = holder.timer.getStartTime();
                        calendar = Calendar.getInstance();
                        calendar.setTime(startTime);
                        while (calendar.getTime().before(now)) {
                            // Moves a week at a time, so a Monday 08:00 start checked the
                            // following Wednesday lands on the next Monday at 08:00.
                            calendar.add(Calendar.WEEK_OF_YEAR, 1);
                        }
                        holder.timer.setStartTime(calendar.getTime());
                        holder.statusText.setText(formatTimeLeft(Calendar.getInstance().getTime(), holder.timer.getStartTime()));

                        TimerDao.getInstance().update(holder.timer);
                        break;
                    case 4:
                        startTime = holder.timer.getStartTime();
                        calendar = Calendar.getInstance();
                        calendar.setTime(startTime);
                        // add stays in the next month, so 31 January becomes 28 February in a
                        // non-leap year.
                        while (calendar.getTime().before(now)) {
                            calendar.add(Calendar.MONTH, 1);
                        }
                        holder.timer.setStartTime(calendar.getTime());
                        holder.statusText.setText(formatTimeLeft(Calendar.getInstance().getTime(), holder.timer.getStartTime()));

                        TimerDao.getInstance().update(holder.timer);
                        break;
                    case 5:
                        startTime = holder.timer.getStartTime();
                        calendar = Calendar.getInstance();
                        calendar.setTime(startTime);
                        while (calendar.getTime().before(now)) {
                            // Moves by whole years through set on YEAR, keeping month, day and
                            // time.
                            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                        }
                        holder.timer.setStartTime(calendar.getTime());
                        holder.statusText.setText(formatTimeLeft(Calendar.getInstance().getTime(), holder.timer.getStartTime()));

                        TimerDao.getInstance().update(holder.timer);
                        break;
                    case 6:
                        startTime = holder.timer.getStartTime();
                        calendar = Calendar.getInstance();
                        calendar.setTime(startTime);
                        // Adds getAboutTime minutes, so 10:50 with 15 becomes 11:05; 0 minutes
                        // leave it.
                        while (calendar.getTime().before(now) && holder.timer.getAboutTime() > 0) {
                            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + holder.timer.getAboutTime());
                        }
                        holder.timer.setStartTime(calendar.getTime());
                        holder.statusText.setText(formatTimeLeft(Calendar.getInstance().getTime(), holder.timer.getStartTime()));

                        TimerDao.getInstance().update(holder.timer);
                        break;
                    // Any other loop value leaves the status text as it was.
                    default:
                        break;
                }
            }
        } else {
            holder.statusSwitch.setChecked(false);
            holder.statusText.setText(App.getAppContext().getString(R.string.no_action));
        }
    }


    /**
     * Inactive timers always get the dark background, whatever their priority. Active ones use
     * priority 0 for green, 1 for medium and 2 for high, and any other priority falls back to
     * green.
     */
    public static void setTypeIcon(Timer timer, ImageView iconView){

        Context context = App.getAppContext();

        if(timer.getIsActive() == 1){
            switch (timer.getPriority()){
                case 0:{
                    iconView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_border_oval_green));
                    break;
                }
                case 1:{
                    iconView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_border_oval_medium));
                    break;
                }
                case 2:{
                    iconView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_border_oval_hight));
                    break;
                }
                default:{
                    iconView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_border_oval_green));
                    break;
                }
            }
        } else {
            iconView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_border_oval_dark));
        }

        // Types 1 to 10 each map to one glyph. Any other type sets none, so the view keeps
        // whatever image it had.
        switch (timer.getType()){
            case 1:{
                iconView.setImageResource(R.drawable.icon_notifications_while);
                break;
            }
            case 2:{
                iconView.setImageResource(R.drawable.icon_music_while);
                break;
            }
            case 3:{
                iconView.setImageResource(R.drawable.textsms_while);
                break;
            }
            case 4:{
                iconView.setImageResource(R.drawable.call_white);
                break;
            }
            case 5:{
                iconView.setImageResource(R.drawable.network_wifi_while);
                break;
            }
            case 6:{
                iconView.setImageResource(R.drawable.chat_white);
                break;
            }
            case 7 :{
                iconView.setImageResource(R.drawable.open_in_browser_while);
                break;
            }
            case 8: {
                iconView.setImageResource(R.drawable.ic_mode);
                break;
            }
            case 9: {
                iconView.setImageResource(R.drawable.bluetooth);
                break;
            }
            case 10: {
                iconView.setImageResource(R.drawable.run_app);
                break;
            }
        }
    }

    /**
     * Returns the left string followed by the time from now to timeDown in words. For example, now
     * at 10:00:00 and timeDown at 12:30:00 the next day give 1 day, the and separator, 2 hours 30
     * minutes, with the words taken from string resources. Fields that are zero are skipped, and
     * each value takes its singular or plural suffix.
     */
    public static String formatTimeLeft(Date now,Date timeDown){
        DateTime dateTime1 = new DateTime(now);
        DateTime dateTime2 = new DateTime(timeDown);

        PeriodFormatter formatterForPeriods = new PeriodFormatterBuilder()
                .appendMonths().appendSuffix( " " + App.getAppContext().getString(R.string.month) + " " ," " + App.getAppContext().getString(R.string.months) + " ")
                .appendWeeks().appendSuffix(" " + App.getAppContext().getString(R.string.week)+ " "," " + App.getAppContext().getString(R.string.weeks)+ " ")
                .appendDays().appendSuffix(" " + App.getAppContext().getString(R.string.day), " " + App.getAppContext().getString(R.string.days))
                .appendSeparator(" "+ App.getAppContext().getString(R.string.and) + " ")
                .appendHours().appendSuffix(" " + App.getAppContext().getString(R.string.hour), " " + App.getAppContext().getString(R.string.hours))
                .appendSeparator(" ")
                .appendMinutes().appendSuffix(" " + App.getAppContext().getString(R.string.minute), " " + App.getAppContext().getString(R.string.minutes))
                .appendSeparator(" ")
                .appendSeconds().appendSuffix(" " + App.getAppContext().getString(R.string.second), " " + App.getAppContext().getString(R.string.seconds))
                .toFormatter();

        // The period runs from now to timeDown, so a timeDown in the past gives negative values.
        Period period = new Period(dateTime1, dateTime2);
        return App.getAppContext().getString(R.string.left) + " " + formatterForPeriods.print(period.normalizedStandard());
    }

    @Override
    public int getItemCount() {
        return timers.size();
    }

    public static class TimerViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView contentText;
        public final TextView typeText;
        public final TextView dateText;
        public final TextView statusText;
        public final ImageView iconView;
        public final View cardView;
        public final View statusLayout;
        public final Switch statusSwitch;
        private final View deleteButton;
        /**
         * Set by each full bind and read by the handlers and updateStatus; it stays null until the
         * first fillViewHolder.
         */
        public Timer timer;

        public TimerViewHolder(View view) {
            super(view);
            rootView = view;
            contentText = (TextView) view.findViewById(R.id.content);
            cardView = view.findViewById(R.id.cardView);
            typeText = (TextView) view.findViewById(R.id.tvType);
            dateText = (TextView) view.findViewById(R.id.tvDate);
            statusText = (TextView) view.findViewById(R.id.tvStatus);
            iconView = (ImageView) view.findViewById(R.id.ivIcon);
            statusLayout = view.findViewById(R.id.layoutStatus);
            statusSwitch = (Switch) view.findViewById(R.id.switchStatus);
            deleteButton = view.findViewById(R.id.tvDelete);
        }

        @Override
        public String toString() {
            // Adds the current content text to the default holder description for logging and
            // debugging.
            return super.toString() + " '" + contentText.getText() + "'";
        }
    }
}
