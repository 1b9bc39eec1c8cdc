/*
 * Shows one flat list of timers chosen by category, loaded on a background thread and shown
 * through a TimerAdapter over the shared timers list. reloadData advances expired timers and picks
 * a query by category. On the UI thread it then refills the list in place and switches between the
 * list and an empty view that also acts as the new-timer button. ScrollTracker records the visible
 * row range as rows attach. notifyDataChanged uses that range to send an IUpdateTime payload to
 * just those rows, and falls back to a full refresh otherwise.
 */
package studio.galrenia.timertodo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import studio.galrenia.timertodo.MainActivity;
import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.adapter.TimerAdapter;
import studio.galrenia.timertodo.common.AppUtils;
import studio.galrenia.timertodo.db.timer.TimerDao;
import studio.galrenia.timertodo.entites.IUpdateTime;
import studio.galrenia.timertodo.entites.Timer;

/**
 * A fragment representing a list of Items.
 */
public class TimerListFragment extends Fragment implements TimerTabsFragment.PageRefreshable {
/**
 * Selects the query in reloadData and the loop type for new timers. It is set only through
 * setCategory, which keeps it in the arguments for a page that the fragment manager restores.
 */
private int category;
    private int columns = 1;

/**
 * Stores the value both in the field and in the arguments, so onCreate restores it when the
 * fragment manager rebuilds this page with the empty constructor.
 */
public TimerListFragment setCategory(int cat) {
    category = cat;
    Bundle args = new Bundle();
    args.putInt("category", cat);
    setArguments(args);
    return this;
}

    private View emptyView;

    private TimerAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Mandatory constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TimerListFragment() {
    }

    /**
     * Created once in onCreate and handed to the adapter in onViewCreated; reloadData clears and
     * refills this same list, so the adapter sees the current rows.
     */
    private List<Timer> timers;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getInt("category");
        }
// Static handle to the most recently created instance, cleared in onDetach.
instance = this;

        timers = new ArrayList<Timer>();

    }


    @Override
    public void reloadData() {
        new Thread(new Runnable() {
            public void run() {
        AppUtils.advanceExpiredTimers();
                // Checked before querying, so a detached fragment does no database work.
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                // This local shadows the timers field inside the runnables below; the field is
                // reached as TimerListFragment.this.timers.
                final List timers;
            switch (category) {
                // Timers whose start has passed, newest first.
                case 3:
                    timers = TimerDao.getInstance().query("select * from Timer where StartTime <= strftime('%Y-%m-%d %H:%M', datetime('now','localtime')) ORDER BY StartTime DESC");
                    break;
                // Active timers whose StartTime compares after today's bare date string. As text,
                // a StartTime on today's date shares that prefix and is longer, so it sorts after
                // it and today's timers are included.
                case 0:
                    timers = TimerDao.getInstance().query("SELECT * FROM Timer where IsActive = 1 AND StartTime > date('now','localtime') ORDER BY StartTime");
                    break;
                // Timers whose start falls on today's local date.
                case 1:
                    timers = TimerDao.getInstance().query("select *,strftime('%Y-%m-%d', StartTime) AS [Date] from Timer where [Date] = strftime('%Y-%m-%d',  date('now','localtime')) ORDER BY StartTime");
                    Collections.sort(timers, new Comparator() {
                        private final Date now = new Date();

                        @Override
                        public int compare(final Object o1, final Object o2) {
                            return compareStartTimes((Timer) o1, (Timer) o2);
                        }

                        // Timers still to come first; the query's order stands within each part.
                        public int compareStartTimes(Timer o1, Timer o2) {
                            // Boolean.compare ranks false before true, so swapping the arguments
                            // puts upcoming timers first: an upcoming o1 against a past o2 gives
                            // compare(false, true), which is -1.
                            return Boolean.compare(o2.getStartTime().after(now), o1.getStartTime().after(now));
                        }
                    });
                    break;
                // Timers starting after the current local minute, the same rows the grouped page
                // shows.
                case 2:
                    timers = TimerDao.getInstance().query("select * from Timer where StartTime > strftime('%Y-%m-%d %H:%M', datetime('now','localtime')) ORDER BY StartTime");
                    break;
                // Cases 4, 6, 5 and 7 each list the timers of one loop type, matching the loop
                // type the new-timer click assigns for that category.
                case 4:
                    timers = TimerDao.getInstance().query("select * from Timer where IsLoopByDay = 3 ORDER BY StartTime");
                    break;
                case 6:
                    timers = TimerDao.getInstance().query("select * from Timer where IsLoopByDay = 2 ORDER BY StartTime");
                    break;
                case 5:
                    timers = TimerDao.getInstance().query("select * from Timer where IsLoopByDay = 4 ORDER BY StartTime");
                    break;
                case 7:
                    timers = TimerDao.getInstance().query("select * from Timer where IsLoopByDay = 5 ORDER BY StartTime");
                    break;
                default:
                    timers = null;
                    break;
            }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears in place instead of replacing, so the adapter's reference to the list
                // stays valid.
                TimerListFragment.this.timers.clear();

                try {
                    // Resets the tracked range end to the new row count, past the last row. The
                    // next notifyDataChanged then refreshes the whole reloaded list until the
                    // tracker updates the range again.
                    lastVisiblePosition = timers.size();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                // For category 3 an empty result still shows the empty RecyclerView; for any other
                // category it shows the empty view, whose click starts a new timer.
                if (timers.size() == 0) {
                    if (category == 3) {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        TimerListFragment.this.timers.addAll(timers);
                        adapter.notifyDataSetChanged();
                    }else {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    TimerListFragment.this.timers.addAll(timers);
                    adapter.notifyDataSetChanged();
                }
            }
        });
                }
            }
        }).start();
    }

    @Override
    public void notifyDataChanged() {
        // Only refresh the visible rows when the tracked range is valid
        if (lastVisiblePosition < timers.size() && lastVisiblePosition > 0 && firstVisiblePosition < lastVisiblePosition)
        {
            Log.d("payloads", "firstVisiable: "+firstVisiblePosition+" size: "+((lastVisiblePosition - firstVisiblePosition) + 1));
            adapter.notifyItemRangeChanged(firstVisiblePosition, (lastVisiblePosition - firstVisiblePosition) + 1, new IUpdateTime());
        }
        else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_item_timer_list, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads after the views are in place, since the UI-thread step touches recyclerView,
        // emptyView and adapter.
        reloadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built before the first load, over the still-empty list.
        adapter = new TimerAdapter(timers, getActivity());
        // Set the adapter
        recyclerView =  (RecyclerView)getView().findViewById(R.id.list);
        final Context context =  getView().getContext();
        if (columns <= 1) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            // Only the linear branch gets a ScrollTracker; columns stays 1 in this class, so that
            // is the branch taken.
            recyclerView.addOnChildAttachStateChangeListener(new ScrollTracker(layoutManager));

        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
        }
        recyclerView.setAdapter(adapter);
        // The onClickToNew view serves as this fragment's empty view and is shown only when a load
        // comes back empty.
        emptyView = getView().findViewById(R.id.onClickToNew);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timer t = new Timer();
                t.setTimerID(UUID.randomUUID().toString());
                // Maps the page category to the loop type its query filters on: 4 to 3, 6 to 2, 5
                // to 4, 7 to 5, and anything else to 1.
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
                // Opens the activity's editor with the new, unsaved timer through its static
                // instance.
                MainActivity.instance. showTimerEditor(t);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        instance = null;
    }

    /**
     * Set only in the linear branch of onViewCreated and shared with ScrollTracker.
     */
    LinearLayoutManager layoutManager;
    public static TimerListFragment instance;
    /**
     * Both start at 0 and are written by ScrollTracker; reloadData also sets lastVisiblePosition
     * to the new row count.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;

    // Tracks the visible item range as rows are attached
    private class ScrollTracker implements RecyclerView.OnChildAttachStateChangeListener {
        LinearLayoutManager manager;

        public ScrollTracker(LinearLayoutManager manager) {
            this.manager = manager;
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Reads both ends from the layout manager on every attach, so the range follows
            // scrolling as new rows come in.
            firstVisiblePosition = manager.findFirstVisibleItemPosition();
            lastVisiblePosition = manager.findLastVisibleItemPosition();

            Log.d("payloads", ", Last Visible Item = " + manager.findLastVisibleItemPosition());
        }

        /**
         * Detaching changes nothing, so the range keeps the values from the last attach.
         */
        @Override
        public void onChildViewDetachedFromWindow(View recyclerView) {
        }
    }
}
