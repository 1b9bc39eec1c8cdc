/*
 * Binds timers, grouped under parent headers, to an expandable RecyclerView. Header rows show a
 * title and an arrow icon. Timer rows turn each timer's JSON content into display text chosen by
 * its type, show the start time with its repeat label, and show a countdown or a status. Binding a
 * row also moves an overdue repeating timer to its next run and saves it through TimerDao. The
 * row's switch and delete controls also save through TimerDao and then call
 * AppUtils.cancelTimerAlarm, and any exception during a row bind hides that row's card.
 */
package studio.galrenia.timertodo.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import studio.galrenia.timertodo.MainActivity;
import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.common.App;
import studio.galrenia.timertodo.common.AppUtils;
import studio.galrenia.timertodo.common.EnumLoop;
import studio.galrenia.timertodo.common.EnumType;
import studio.galrenia.timertodo.db.timer.TimerDao;
import studio.galrenia.timertodo.entites.Call;
import studio.galrenia.timertodo.entites.PInfo;
import studio.galrenia.timertodo.entites.SendMessage;
import studio.galrenia.timertodo.entites.SendMessager;
import studio.galrenia.timertodo.entites.Song;
import studio.galrenia.timertodo.entites.Timer;
import studio.galrenia.timertodo.entites.TimerParent;
import studio.galrenia.timertodo.entites.Wifi;

/**
 * Headers use ParentItemViewHolder and timer rows use the inner TimerViewHolder; the list items
 * must be TimerParent objects whose children are Timer objects, because both bind methods cast to
 * those types.
 */
public class TimerListAdapter extends
        ExpandableRecyclerAdapter<ParentItemViewHolder, TimerListAdapter.TimerViewHolder> {
    /**
     * One Gson instance is shared by every bind to parse a timer's content string into
     * SendMessage, Wifi, PInfo, SendMessager, Call or Song.
     */
    private Gson gson = new Gson();
    private LayoutInflater inflater;
    /**
     * Kept as the context for confirmation dialogs and for AppUtils.cancelTimerAlarm; the inflater
     * above is built from it once.
     */
    private final Activity activity;


    /**
     * @param parentList List of all parents to be displayed in the RecyclerView that this
     *                   adapter is linked to
     * @param activity   Activity used for inflating views and showing dialogs
     */
    public TimerListAdapter(List<ParentListItem> parentList, Activity activity) {
        super(parentList);
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public ParentItemViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View timerView = inflater.inflate(R.layout.item_parent_timer_list, parentViewGroup, false);
        return new ParentItemViewHolder(timerView);
    }

    @Override
    public TimerViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        final View timerView = inflater.inflate(R.layout.fragment_timer_v2, childViewGroup, false);
        return new TimerViewHolder(timerView);
    }

    @Override
    public void onBindParentViewHolder(ParentItemViewHolder parentViewHolder, int i, ParentListItem parentListItem) {
        // No try block guards this cast, so a non-TimerParent item in the list throws here.
        TimerParent parent = (TimerParent) parentListItem;
        // The arrow drawable comes from isInitiallyExpanded: true gives the plain white arrow,
        // false the "white2" variant.
        if (parent.isInitiallyExpanded()) {
            parentViewHolder.arrowView.setImageResource(R.drawable.arrow_drop_down_circle_white);
        } else {
            parentViewHolder.arrowView.setImageResource(R.drawable.arrow_drop_down_circle_white2);
        }
        parentViewHolder.titleText.setText(parent.getmTitle());
    }

    @Override
    public void onBindChildViewHolder(final TimerViewHolder viewHolder, final int position, Object o) {
        // The timer is stored on the holder so the click listeners set below read whichever timer
        // the recycled holder holds at click time.
        viewHolder.timer = (Timer) o;
        // Everything below runs inside one try block, so a parse failure or a null from Gson (for
        // example when content is null) only hides this card instead of stopping the list.
        try {
            // SMS, Wi-Fi, Bluetooth and run-app types set the type line themselves; every other
            // type shares the last branch, which sets the type line after its content text.
            if (viewHolder.timer.getType() == EnumType.SEND_SMS.getValue()) {
                // The label is wrapped in <b> and the line goes through Html.fromHtml so the label
                // shows in bold before the message text.
                String title = "<b>" + App.getAppContext().getString(R.string.content) + "</b> ";
                SendMessage content = gson.fromJson(viewHolder.timer.getContent(), SendMessage.class);
                String body = content.getMessage() + " " + App.getAppContext().getString(R.string.to)
                        + " " + content.getPhoneNumber();
                viewHolder.contentText.setText(Html.fromHtml(title + body));
                viewHolder.typeText.setText(Html.fromHtml(EnumType.getLabel(viewHolder.timer.getType())));
                viewHolder.contentText.setVisibility(View.VISIBLE);
            } else if (viewHolder.timer.getType() == EnumType.WIFI.getValue()) {
                // Only isOn is read, and it picks the on or off string that fills title_wifi; the
                // content line is hidden because the state is already in the type line.
                Wifi wifi = gson.fromJson(viewHolder.timer.getContent(), Wifi.class);
                String on = wifi.isOn() ? App.getAppContext().getString(R.string.on) : App.getAppContext().getString(R.string.off);
                viewHolder.typeText.setText(Html.fromHtml(String.format(App.getAppContext().getString(R.string.title_wifi), on)));
                viewHolder.contentText.setVisibility(View.GONE);
            } else if (viewHolder.timer.getType() == EnumType.BLUE_TOOTH.getValue()) {
                // Bluetooth content is parsed with the same Wifi class, and again only isOn is
                // used.
                Wifi wifi = gson.fromJson(viewHolder.timer.getContent(), Wifi.class);
                String on = wifi.isOn() ? App.getAppContext().getString(R.string.on) : App.getAppContext().getString(R.string.off);
                viewHolder.typeText.setText(Html.fromHtml(String.format(App.getAppContext().getString(R.string.title_bluetool), on)));
                viewHolder.contentText.setVisibility(View.GONE);
            } else if (viewHolder.timer.getType() == EnumType.RUN_APP.getValue()) {
                // The app name from the parsed PInfo fills the title_run_app format string.
                PInfo info = gson.fromJson(viewHolder.timer.getContent(), PInfo.class);
                viewHolder.typeText.setText(Html.fromHtml(String.format(App.getAppContext().getString(R.string.title_run_app), info.getAppname())));
                viewHolder.contentText.setVisibility(View.GONE);
            } else {
                // This is set visible again because a recycled holder may carry GONE from an
                // earlier Wi-Fi, Bluetooth or run-app row.
                viewHolder.contentText.setVisibility(View.VISIBLE);
                if (viewHolder.timer.getType() == EnumType.MESSAGER.getValue()) {
                    SendMessager sendMessager = gson.fromJson(viewHolder.timer.getContent(), SendMessager.class);
                    String imageNote = "";
                    // The image note is added only when the image string is non-null and
                    // non-empty.
                    if (sendMessager.getImage() != null && sendMessager.getImage().length() > 0) {
                        imageNote = " (" + App.getAppContext().getString(R.string.have_image) + ")";
                    }
                    String text = "<b>" + App.getAppContext().getString(R.string.content) + "</b> " + sendMessager.getContent() + imageNote;
                    viewHolder.contentText.setText(Html.fromHtml(text));
                } else if (viewHolder.timer.getType() == EnumType.CALL.getValue()) {
                    Call call = gson.fromJson(viewHolder.timer.getContent(), Call.class);
                    String nameNote = "";
                    // The contact name is appended in parentheses only when present, giving
                    // "call_to <number> (<name>)"; with no name only the number shows.
                    if (call.getUserName() != null && call.getUserName().length() > 0) {
                        nameNote = " (" + call.getUserName() + ")";
                    }
                    String text = "<b>" + App.getAppContext().getString(R.string.content) + "</b> " + App.getAppContext().getString(R.string.call_to) +
                           " " + call.getUser() + nameNote;
                    viewHolder.contentText.setText(Html.fromHtml(text));
                } else if (viewHolder.timer.getType() == EnumType.PLAY_MUSIC.getValue()) {
                    Song song = gson.fromJson(viewHolder.timer.getContent(), Song.class);
                    String notification = "";
                    // A non-empty notification text is placed in parentheses before the play-music
                    // label and the song description.
                    if (song.getNotification() != null && song.getNotification().length() > 0) {
                        notification = "(" + song.getNotification() + ") ";
                    }

                    String text = "<b>" + App.getAppContext().getString(R.string.content) + "</b> " + notification + App.getAppContext().getString(R.string.type_play_music)
                            + ": " + song.getDes();
                    viewHolder.contentText.setText(Html.fromHtml(text));
                } else if (viewHolder.timer.getType() == EnumType.MODE.getValue()) {
                    String text = "";
                    // Mode content is a code string "1", "2" or "3" mapped to a mode title; any
                    // other value leaves the text empty, and null content throws from the switch
                    // and is caught below.
                    switch (viewHolder.timer.getContent()) {
                        case "1":
                            text = App.getAppContext().getString(R.string.mode_title_1);
                            break;
                        case "2":
                            text = App.getAppContext().getString(R.string.mode_title_2);
                            break;
                        case "3":
                            text = App.getAppContext().getString(R.string.mode_title_3);
                            break;
                    }
                    // Mode titles are set as plain text, not through Html.fromHtml.
                    viewHolder.contentText.setText(text);
                } else {

                    // Any other type shows its raw content string after the bold label.
                    viewHolder.contentText.setText(Html.fromHtml("<b>" + App.getAppContext().getString(R.string.content) + "</b> " + viewHolder.timer.getContent()));
                }
                viewHolder.typeText.setText(Html.fromHtml(EnumType.getLabel(viewHolder.timer.getType())));
            }
            // Only the ABOUT_TIME repeat mode adds its interval to the date line, as "<time>
            // (<loop label> <aboutTime> <minus text>)"; the other modes show only the loop label.
            if (viewHolder.timer.getIsLoopByDay() == EnumLoop.ABOUT_TIME.getValue()) {
                viewHolder.dateText.setText(AppUtils.formatDate(viewHolder.timer.getStartTime(), "HH:mm dd-MM-yyy") + " (" + EnumLoop.getLabel(viewHolder.timer.getIsLoopByDay())
                        + " " + viewHolder.timer.getAboutTime() + " " + App.getAppContext().getString(R.string.minus) + ")");
            } else {
                viewHolder.dateText.setText(AppUtils.formatDate(viewHolder.timer.getStartTime(), "HH:mm dd-MM-yyy") + " (" + EnumLoop.getLabel(viewHolder.timer.getIsLoopByDay()) + ")");
            }


            // A row tap opens the editor through the static MainActivity.instance and does nothing
            // when that is null.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainActivity.instance != null) {
                        MainActivity.instance.showTimerEditor(viewHolder.timer);
                    }
                }
            });
            // A click listener is used rather than a checked-change listener, so the setChecked
            // calls later in this bind do not trigger a toggle.
            viewHolder.statusSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An active value of 1 becomes 2; any other value, 2 or not, becomes 1.
                    if (viewHolder.timer.getIsActive() == 1) {
                        viewHolder.timer.setIsActive(2);
                    } else {
                        viewHolder.timer.setIsActive(1);
                    }
                    // The new state is saved before cancelTimerAlarm runs and before the row is
                    // redrawn from the updated timer.
                    TimerDao.getInstance().update(viewHolder.timer);

                    AppUtils.cancelTimerAlarm(activity);

                    // Uses the holder's current position; groups above may have opened or closed.
                    notifyItemChanged(viewHolder.getAdapterPosition()); // re-draw my holder
                }
            });

            // Only an active value of 1 checks the switch and computes a countdown; any other
            // value counts as off.
            if (viewHolder.timer.getIsActive() == 1) {
                viewHolder.statusSwitch.setChecked(true);
                // This single snapshot bounds the advancing loops below, while each comparison and
                // countdown reads the clock again.
                Date now = Calendar.getInstance().getTime();
                // Date.compareTo returns -1, 0 or 1, so this holds while now is at or before the
                // start time, and a countdown is shown.
                if (Calendar.getInstance().getTime().compareTo(viewHolder.timer.getStartTime()) == -1
                        || Calendar.getInstance().getTime().compareTo(viewHolder.timer.getStartTime()) == 0) {
                    viewHolder.statusText.setText(TimerAdapter.formatTimeLeft(Calendar.getInstance().getTime(), viewHolder.timer.getStartTime()));
                    // The status background is only set in the countdown branch.
                    viewHolder.statusLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                } else {
                    // Start time has passed: move repeating timers on by one period
                    switch (viewHolder.timer.getIsLoopByDay()) {
                        // Loop mode 1 leaves the start time unchanged and only shows the "timered"
                        // text.
                        case 1:
                            viewHolder.statusText.setText(App.getAppContext().getString(R.string.timered));
                            break;
                        case 2:
                            // Rendering this row writes to the database: the advanced start time
                            // is saved. It moves on by as many periods as were missed.
                            Date time = viewHolder.timer.getStartTime();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(time);
                            // The start moves forward one day at a time until it is no longer
                            // before now. For example, with a 07:00 start two days back and now at
                            // 09:00, it takes three steps and ends at tomorrow's 07:00.
                            while (calendar.getTime().before(now)) {
                                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
                            }
                            viewHolder.timer.setStartTime(calendar.getTime());
                            viewHolder.statusText.setText(TimerAdapter.formatTimeLeft(Calendar.getInstance().getTime(), viewHolder.timer.getStartTime()));
                            TimerDao.getInstance().update(viewHolder.timer);
                            break;
                        case 3:
                            time = viewHolder.timer.getStartTime();
                            calendar = Calendar.getInstance();
                            calendar.setTime(time);
                            while (calendar.getTime().before(now)) {
                                // Adding whole weeks keeps the weekday and time of day, stepping
                                // until the start is at or after now.
                                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                            }
                            viewHolder.timer.setStartTime(calendar.getTime());
                            viewHolder.statusText.setText(TimerAdapter.formatTimeLeft(Calendar.getInstance().getTime(), viewHolder.timer.getStartTime()));
                            TimerDao.getInstance().update(viewHolder.timer);
                            break;
                        case 4:
                            time = viewHolder.timer.getStartTime();
                            calendar = Calendar.getInstance();
                            calendar.setTime(time);
                            // A day past the next month's end is clamped: day 31 moved into a
                            // 30-day month becomes day 30.
                            while (calendar.getTime().before(now)) {
                                // Once the day is clamped it stays clamped, because each later add
                                // starts from the reduced day.
                                calendar.add(Calendar.MONTH, 1);
                            }
                            viewHolder.timer.setStartTime(calendar.getTime());
                            viewHolder.statusText.setText(TimerAdapter.formatTimeLeft(Calendar.getInstance().getTime(), viewHolder.timer.getStartTime()));
                            TimerDao.getInstance().update(viewHolder.timer);
                            break;
                        case 5:
                            time = viewHolder.timer.getStartTime();
                            calendar = Calendar.getInstance();
                            calendar.setTime(time);
                            while (calendar.getTime().before(now)) {
                                // Setting the year on a lenient Calendar carries a leap day into
                                // the next day in a year without one.
                                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                            }
                            viewHolder.timer.setStartTime(calendar.getTime());
                            viewHolder.statusText.setText(TimerAdapter.formatTimeLeft(Calendar.getInstance().getTime(), viewHolder.timer.getStartTime()));
                            TimerDao.getInstance().update(viewHolder.timer);
                            break;
                        case 6:
                            time = viewHolder.timer.getStartTime();
                            calendar = Calendar.getInstance();
                            calendar.setTime(time);
                            // Adds getAboutTime() minutes with carry into the hour, so 10:50 plus
                            // 20 minutes gives 11:10; 0 minutes leave it.
                            while (calendar.getTime().before(now) && viewHolder.timer.getAboutTime() > 0) {
                                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + viewHolder.timer.getAboutTime());
                            }
                            viewHolder.timer.setStartTime(calendar.getTime());
                            viewHolder.statusText.setText(TimerAdapter.formatTimeLeft(Calendar.getInstance().getTime(), viewHolder.timer.getStartTime()));
                            // Each repeat mode saves its advanced start time, so the next bind
                            // sees the new start time and shows a countdown.
                            TimerDao.getInstance().update(viewHolder.timer);
                            break;
                    }
                }
            } else {
                // Inactive timers show the no_action text instead of a countdown.
                viewHolder.statusSwitch.setChecked(false);
                viewHolder.statusText.setText(App.getAppContext().getString(R.string.no_action));
            }
            // Delete asks for confirmation in a dialog built on the activity; only the positive
            // button changes anything.
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(App.getAppContext().getString(R.string.dialog_fire_missiles))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The timer is removed from the database, alarms are
                                    // cancelled, and the home fragment's current page is reloaded.
                                    // Any exception from that reload is swallowed so the deletion
                                    // still stands.
                                    TimerDao.getInstance().delete(viewHolder.timer);
                                    AppUtils.cancelTimerAlarm(activity);
                                    try {
                                        if (MainActivity.instance != null)
                                            MainActivity.instance.getHomeFragment().refreshCurrentPage();
                                    } catch (Exception ex) {

                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                // Cancel does nothing beyond the dialog closing itself.
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    builder.create().show();
                }
            });
            // The type icon comes from the shared helper in TimerAdapter.
            TimerAdapter.setTypeIcon(viewHolder.timer, viewHolder.iconImage);
            // Visibility is restored at the end of a successful bind because the recycled holder
            // may have been hidden by an earlier failed bind.
            viewHolder.cardView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed bind hides the whole card rather than showing partly filled fields.
            viewHolder.cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each child view by id once when the holder is created, so later binds only fill
     * them in; the timer field is replaced on every bind.
     */
    public class TimerViewHolder extends ChildViewHolder {
        public final View itemView;
        public final Switch statusSwitch;
        public final TextView contentText;
        public final View cardView;
        /**
         * Private, but the enclosing adapter still reaches it to attach the delete handler.
         */
        private final View deleteView;
        public final TextView typeText;
        public final TextView dateText;
        public final TextView statusText;
        public final ImageView iconImage;
        public final View statusLayout;
        /**
         * Written by onBindChildViewHolder and read by the row, switch and delete listeners, and
         * by the repeat-advancing code that saves it.
         */
        public Timer timer;

        public TimerViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            statusSwitch = (Switch) itemView.findViewById(R.id.switchStatus);
            contentText = (TextView) itemView.findViewById(R.id.content);
            cardView = itemView.findViewById(R.id.cardView);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            statusText = (TextView) itemView.findViewById(R.id.tvStatus);
            iconImage = (ImageView) itemView.findViewById(R.id.ivIcon);
            statusLayout = itemView.findViewById(R.id.layoutStatus);
            deleteView = itemView.findViewById(R.id.tvDelete);
        }

        @Override
        public String toString() {
            // Adds the current content text to the default holder description.
            return super.toString() + " '" + contentText.getText() + "'";
        }
    }

}
