/*
 * One group in an expandable list: a title plus its child timers, which the list library reads
 * through getChildItemList and isInitiallyExpanded.
 */
package studio.galrenia.timertodo.entites;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public class TimerParent implements ParentListItem {

    /**
     * Starts empty, so getChildItemList returns an empty list rather than null until
     * setmChildrenList stores the caller's own list object.
     */
    private List<Timer> mChildrenList = new ArrayList<>();
    private String mTitle;

    public void setInitiallyExpanded(boolean val) {
        isInitiallyExpanded = val;
    }

    private boolean isInitiallyExpanded;

    public TimerParent() {
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    @Override
    public List<Timer> getChildItemList() {
        return mChildrenList;
    }

    public void setmChildrenList(List<Timer> list) {
        this.mChildrenList = list;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return isInitiallyExpanded;
    }
}
