/*
 * Shows upcoming timers as three expandable groups: today, the next seven days, and later. The
 * timers are read from the database on a background thread. reloadData first advances expired
 * timers and queries timers that start after the current local minute. It then splits them with
 * groupTimers and daysBetween, and on the UI thread swaps the groups into the shared parentItems
 * list and a fresh adapter. The lifecycle sets the order: onCreate makes the list, onViewCreated
 * binds the RecyclerView to an adapter over the still-empty list, and onActivityCreated starts the
 * first load.
 */
package studio.galrenia.timertodo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import studio.galrenia.timertodo.MainActivity;
import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.adapter.TimerListAdapter;
import studio.galrenia.timertodo.common.App;
import studio.galrenia.timertodo.common.AppUtils;
import studio.galrenia.timertodo.db.timer.TimerDao;
import studio.galrenia.timertodo.entites.Timer;
import studio.galrenia.timertodo.entites.TimerParent;

/**
 * A fragment representing a list of Items.
 */
public class ExpandableTimerFragment extends Fragment  implements TimerTabsFragment.PageRefreshable {
/**
 * Read only by the new-timer click handler, which maps it to a loop type.
 */
private int category;

    /**
     * Never reassigned in this class, so onViewCreated takes the linear layout branch.
     */
    private int columns = 1;

/**
 * Returns this so it can be chained onto the constructor when the page is built; the value is kept
 * only in this field.
 */
public ExpandableTimerFragment setCategory(int cat) {
    category = cat;
    return this;
}

    private View newTimerButton;

    private TimerListAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Mandatory constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ExpandableTimerFragment() {
    }

    /**
     * Created once in onCreate and refilled in place by reloadData; every adapter built in this
     * class wraps this same list.
     */
    private List<ParentListItem> parentItems;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// Static handle to the most recently created instance, cleared again in onDetach.
instance = this;

        parentItems = new ArrayList<ParentListItem>();

    }


    @Override
    public void reloadData() {
        // The database work runs on a background thread. The shared list, the adapter and the views
        // change on the UI thread, and only while an activity is attached.
        new Thread(new Runnable() {
            public void run() {
        // Runs before the query so timers whose start has passed are moved on first and can appear
        // in the upcoming list.
        AppUtils.advanceExpiredTimers();
        // Rows come back in ascending StartTime, and groupTimers keeps that order inside each
        // group. The comparison is against local time cut to the minute.
        final List timers =  TimerDao.getInstance().query("select * from Timer where StartTime > strftime('%Y-%m-%d %H:%M', datetime('now','localtime')) ORDER BY StartTime");


        final List<ParentListItem> groups = groupTimers(timers);
        // Read after the database work is done; if the fragment has detached meanwhile, the result
        // is dropped.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                            // Cleared and refilled rather than replaced, so the field keeps
                            // pointing at the list the new adapter is given.
                            parentItems.clear();
                            parentItems.addAll(groups);
                            adapter = new TimerListAdapter(parentItems, activity);


                            // Writes the expand state back into the parent item and rebinds its
                            // row, so the flag follows what the user sees. The next reload builds
                            // new parents in groupTimers. Exceptions from a stale position are
                            // ignored.
                            adapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                                @Override
                                public void onListItemExpanded(int position) {

                                    try {
                                        ((TimerParent) parentItems.get(position)).setInitiallyExpanded(true);
                                        adapter.notifyParentItemChanged(position);
                                    }
                                    catch (Exception ex) {}
                                }

                                @Override
                                public void onListItemCollapsed(int position) {
                                    try {
                                        ((TimerParent) parentItems.get(position)).setInitiallyExpanded(false);
                                        adapter.notifyParentItemChanged(position);
                                    }
                                    catch (Exception ex) {}
                                }
                            });

                            // Any failure in this block, such as views that do not exist yet, is
                            // caught and printed, and the earlier list stays on screen.
                            recyclerView.setAdapter(adapter);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }
        }).start();
}

    @Override
    public void notifyDataChanged() {
        // Rebinds every row from the current adapter without touching the database; the tabs
        // fragment calls this once a second.
        adapter.notifyDataSetChanged();
    }

    // Splits the timers into today, within a week and later
    public List<ParentListItem> groupTimers(List<Timer> timers){
       // All three groups are added even when empty. Each timer goes into the first bucket whose
       // bound it meets: a daysBetween of 0 means today, 1 to 7 means the week group, and 8 or
       // more means later. For example, at 23:00 a timer set for 01:00 the next day gives 1 and
       // lands in the week group.
       List<ParentListItem> list = new ArrayList<>();

       TimerParent child1 = new TimerParent();
        child1.setmTitle(App.getAppContext().getString(R.string.in_day));
        child1.setInitiallyExpanded(true);
     TimerParent child2week = new TimerParent();
        child2week.setmTitle(App.getAppContext().getString(R.string.in_week));
        child2week.setInitiallyExpanded(true);
    TimerParent child3nomonth = new TimerParent();
        child3nomonth.setmTitle(App.getAppContext().getString(R.string.in_no));

        list.add(child1);
        list.add(child2week);
        list.add(child3nomonth);
        Date nowDate = new Date();
        for (Timer t : timers) {
            if (daysBetween(nowDate, t.getStartTime()) < 1) {
                child1.getChildItemList().add(t);
            } else if (daysBetween(nowDate, t.getStartTime()) < 8) {
                child2week.getChildItemList().add(t);
            } else {
                child3nomonth.getChildItemList().add(t);
            }
                }

                return list;
    }


    /**
     * Returns a Calendar in the default time zone, set to midnight at the start of the given
     * date's day.
     */
    public static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Counts calendar days from d1's day to d2's day by stepping d1 forward one day at a time. If
     * d2 falls on or before d1's day, the loop never runs and the result is 0; a timer ten days
     * ahead takes ten steps and returns 10.
     */
    public static long daysBetween(Date d1, Date d2) {
        Calendar day1 = startOfDay(d1);
        Calendar day2 = startOfDay(d2);
        long days = 0;
        while (day1.before(day2)) {
            day1.add(Calendar.DATE, 1);
            days++;
        }
        return days;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_item_timer_list_expand, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads after the view exists, because the UI-thread step sets an adapter on recyclerView.
        reloadData();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set the adapter
        recyclerView =  (RecyclerView)getView().findViewById(R.id.list);
        final Context context =  getView().getContext();
        if (columns <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
        }
        // Starts with an adapter over the empty list, so the view has one before reloadData
        // replaces it.
        adapter = new TimerListAdapter(parentItems, getActivity());
        recyclerView.setAdapter(adapter);
        newTimerButton = getView().findViewById(R.id.onClickToNew);
        newTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timer t = new Timer();
                t.setTimerID(UUID.randomUUID().toString());
                // Gives the new timer the loop type that matches this page's category, the same
                // mapping TimerListFragment uses. Category 2, which the tabs fragment gives this
                // page, falls to the default of 1.
                switch (category) {
                    case 4:
                        t.setIsLoopByDay(3);
                        break;
                    case 6:
                        t.setIsLoopByDay(2);
                        break;
                    case 5:
                        t.setIsLoopByDay(4);
                        break;
                    case 7:
                        t.setIsLoopByDay(5);
                        break;
                    default:
                        t.setIsLoopByDay(1);
                }

                t.setPriority(0);
                // Hands the unsaved timer to the activity's editor through its static instance.
                MainActivity.instance. showTimerEditor(t);
            }
        });

        recyclerView.setVisibility(View.VISIBLE);
        // On this page the list is shown and the new-timer button hidden, even while the list is
        // empty.
        newTimerButton.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the static handle so it does not outlive the attachment.
        instance = null;
    }

    public static ExpandableTimerFragment instance;
}
