/*
 * Hosts the tabbed timer pages: an optional ad banner, a ViewPager of six list fragments with
 * their tab strip, and a one-second refresh loop. Every page implements PageRefreshable. Selecting
 * a tab calls reloadData on that page. A CountDownTimer restarted from its own onFinish calls
 * notifyDataChanged on the current page while the fragment is resumed. The loop starts in
 * onViewCreated and ends in onDestroyView, and pages are found by position through
 * TabPagerAdapter.
 */
package studio.galrenia.timertodo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.common.App;
import studio.galrenia.timertodo.common.BatteryPrefs;
import studio.galrenia.timertodo.common.TextProvider;

public class TimerTabsFragment extends Fragment implements TextProvider{
    /**
     * Contract for each page: reloadData queries the database again and rebuilds the list, while
     * notifyDataChanged only rebinds the rows already loaded.
     */
    public interface PageRefreshable {
        void reloadData();

        void notifyDataChanged();
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String firstParam;
    private String secondParam;

    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AdView adView;



    public TimerTabsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {

            // The banner setup is skipped when the ISREMOVEAD preference is true.
            final boolean isRemovedAd = BatteryPrefs.getInstance().getBoolean("ISREMOVEAD", false);
            if (!isRemovedAd) {
                adView = ((AdView) getView().findViewById(R.id.adView));
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                Random r = new Random();
                // nextInt(3) returns 0, 1 or 2, so a load is requested on about one view creation
                // in three.
                if (r.nextInt(3) == 1) {
                    adView.loadAd(adRequest);

                }
                // The banner becomes visible only after an ad has loaded; the listener is set even
                // when no load was requested.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);

                    }
                });
            }
        } catch (Exception ex) {
            // Ad errors are printed, and the pager setup below still runs.
            ex.printStackTrace();
        }


        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // Insertion order fixes the tab positions: 0 is the grouped page with category 2, then the
        // lists for categories 6, 4, 5 and 7, and last category 3, the timers whose start has
        // passed.
        pagerAdapter.addPage(new ExpandableTimerFragment().setCategory(2), App.getAppContext().getString(R.string.timer_soon));
        pagerAdapter.addPage(new TimerListFragment().setCategory(6), App.getAppContext().getString(R.string.loop_day));
        pagerAdapter.addPage(new TimerListFragment().setCategory(4), App.getAppContext().getString(R.string.loop_week));
        pagerAdapter.addPage(new TimerListFragment().setCategory(5), App.getAppContext().getString(R.string.loop_month));
        pagerAdapter.addPage(new TimerListFragment().setCategory(7), App.getAppContext().getString(R.string.loop_year));
        pagerAdapter.addPage(new TimerListFragment().setCategory(3), App.getAppContext().getString(R.string.timerd));
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reloads a page from the database each time it becomes the selected tab; the
                // first page loads through its own onActivityCreated.
                refreshPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Refreshes the current page every second until the view is destroyed
        destroyed = false;
        // With a 1000 ms total, onFinish fires once per second and the 20 ms ticks do nothing;
        // onFinish starts the timer again, which makes it repeat.
        reloadTimer = new CountDownTimer(1000,20) {
            @Override
            public void onTick(long millisUntilFinished) { }

            @Override
            public void onFinish() {
                try {
                    // resumed is false after onStop, so a stopped fragment keeps looping but does
                    // not touch its page.
                    if (resumed){

                        ((PageRefreshable)pagerAdapter.getItem(viewPager.getCurrentItem())).notifyDataChanged();
                        Log.d("Load", "notifi");
                   }
                    // Set in onDestroyView, which also cancels a pending round, and cleared when
                    // the view is made again.
                    if (!TimerTabsFragment.this.destroyed) {
                        reloadTimer.start();
                    }
                    Log.d("Load", "Reload");
                } catch (Exception ex) {
                    Log.e("Error", "Error: " + ex.toString());
                }
            }
        };
        reloadTimer.start();
    }
    private CountDownTimer reloadTimer;
    private boolean destroyed;
    private boolean resumed;
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        destroyed = true;
        reloadTimer.cancel();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onStop() {
        super.onStop();
        // The flag is cleared here rather than in onPause, so refreshes continue between onPause
        // and onStop.
        resumed = false;
    }
    @Override
    public void onResume() {
        super.onResume();
    resumed = true;
    }


    @Override
    public String getValue() {
        // Supplies the app name string as this fragment's TextProvider value.
        return App.getAppContext().getString(R.string.app_name);
    }


    /**
     * Exceptions are swallowed, so a page that cannot reload at that moment is skipped.
     */
    public void refreshPage(int position) {
        try {
            ((PageRefreshable)(pagerAdapter.getItem(position))).reloadData();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Does the same as refreshPage for the tab currently shown, without needing its position.
     */
    public void refreshCurrentPage() {
        try {
            ((PageRefreshable)(pagerAdapter.getItem(viewPager.getCurrentItem()))).reloadData();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Keeps fragments and titles as parallel lists indexed by page position. addPage appends to
     * both, so they always have the same length. getItem returns the stored instance rather than
     * building a new one; a page the fragment manager kept from before takes its place.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Uses set rather than add, so the lists keep the length addPage gave them and titles
            // stay aligned by position.
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
