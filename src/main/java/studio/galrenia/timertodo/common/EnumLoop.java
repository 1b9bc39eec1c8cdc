package studio.galrenia.timertodo.common;

import studio.galrenia.timertodo.R;

/**
 * Repeat codes stored in Timer.IsLoopByDay: 1 none, 2 day, 3 week, 4 month, 5 year, 6 every
 * AboutTime minutes.
 */
public enum EnumLoop {
    ABOUT_TIME(6);

    private static final int[] LABELS = {R.string.loop_none, R.string.loop_day, R.string.loop_week,
            R.string.loop_month, R.string.loop_year, R.string.restart_after};

    private final int value;

    EnumLoop(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The repeat's name; an unknown code gives an empty label.
     */
    public static String getLabel(int loop) {
        if (loop < 1 || loop > LABELS.length) {
            return "";
        }
        return App.getAppContext().getString(LABELS[loop - 1]);
    }
}
