/*
 * Starts MainActivity as the launcher does and checks its toolbar, tabs, list rows and the editor
 * fragment. page() moves the ViewPager to a tab, waits until that tab's RecyclerView adapter holds
 * the expected number of rows, then lays the list out at a fixed 1080x1920 so rows exist as child
 * views. Timers are saved after the activity is already up, so the row test depends on the pages
 * picking up new rows on their refresh.
 */
package studio.galrenia.timertodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import studio.galrenia.timertodo.adapter.TimerAdapter;
import studio.galrenia.timertodo.db.timer.TimerDao;
import studio.galrenia.timertodo.entites.Timer;
import studio.galrenia.timertodo.fragments.TimerEditFragment;

/** The home screen as the launcher starts it. */
public class MainTest extends AppTestBase {

    private MainActivity launch() {
        // setup runs the activity through create, start, resume and visible, so the toolbar, tabs
        // and menu exist.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static boolean upArrow(MainActivity activity) {
        // Masks the display options so other flags set on the action bar do not affect the answer.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /** The list of the given tab, once it has loaded count rows. */
    private static RecyclerView page(MainActivity activity, int position, final int count) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        final Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        // The list is only inspected once the page has a view and its adapter holds exactly count
        // rows, so a page still loading or showing stale rows is not read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.getView() != null
                        && ((RecyclerView) page.getView().findViewById(R.id.list)).getAdapter().getItemCount() == count;
            }
        });
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.list);
        // Until it is measured and laid out, the RecyclerView has no child rows, and getChildAt(0)
        // would return null.
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void launchShowsTitleTabsAndNewButton() {
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.app_name), title(activity));
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // Six tabs in all, the first for timers due soon and the last for the one named timerd.
        assertEquals(6, tabs.getTabCount());
        assertEquals(activity.getString(R.string.timer_soon), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.timerd), tabs.getTabAt(5).getText());
        assertEquals(View.VISIBLE, activity.getFab().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertFalse(upArrow(activity));
    }

    @Test
    public void storedTimerShowsInItsTabAndItsRowTogglesAndDeletes() throws Exception {
        // Turned once, as a phone is: the pages it restores keep their lists and are refreshed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        // daily is 150 minutes out with 2 as its last argument and once 300 minutes out with 1;
        // tab 1 is expected to list only daily.
        Timer daily = timer(1, "Stretch", 150, 2);
        TimerDao.getInstance().save(daily);
        Timer once = timer(1, "Once", 300, 1);
        TimerDao.getInstance().save(once);

        RecyclerView list = page(activity, 1, 1);
        View row = list.getChildAt(0);
        assertEquals(activity.getString(R.string.type_notification),
                ((TextView) row.findViewById(R.id.tvType)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.content)).getText().toString().contains("Stretch"));
        String status = ((TextView) row.findViewById(R.id.tvStatus)).getText().toString();
        // 150 minutes is expected to read as In 2 hours followed by further text.
        assertTrue(status, status.startsWith("In 2 hours "));

        // Left open for two days: the next refresh moves the timer on by both of them.
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.setTime(daily.getStartTime());
        twoDaysAgo.add(Calendar.DATE, -2);
        ((TimerAdapter.TimerViewHolder) list.getChildViewHolder(row)).timer.setStartTime(twoDaysAgo.getTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout(list);
        assertEquals(daily.getStartTime(), stored(daily.getTimerID()).getStartTime());

        row.findViewById(R.id.switchStatus).performClick();
        // Turning the row off stores isActive 2, and the armed alarm passes to once, the only
        // other active timer.
        assertEquals(2, stored(daily.getTimerID()).getIsActive());
        assertEquals(once.getTimerID(), armedTimer().getTimerID());

        // Delete asks first; confirming removes the timer, and with the tab empty its new-timer
        // prompt becomes visible.
        row.findViewById(R.id.tvDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(stored(daily.getTimerID()));
        final Fragment page = ((android.support.v4.app.FragmentPagerAdapter)
                ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter()).getItem(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.getView().findViewById(R.id.onClickToNew).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void newTimerButtonOpensTheEditorAndBackClosesIt() {
        MainActivity activity = launch();
        // The FAB opens TimerEditFragment in the container, switches the title, shows the up arrow
        // and hides the FAB; back is expected to undo all three.
        activity.getFab().performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TimerEditFragment);
        assertEquals(activity.getString(R.string.new_action), title(activity));
        assertTrue(upArrow(activity));
        assertEquals(View.GONE, activity.getFab().getVisibility());

        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.app_name), title(activity));
        assertFalse(upArrow(activity));
        assertEquals(View.VISIBLE, activity.getFab().getVisibility());
    }
}
