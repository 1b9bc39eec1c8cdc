/*
 * Stand-in for com.xw.repo:bubbleseekbar, which is not served for this project. It keeps the
 * library's public names and provides only the members the app calls; a plain SeekBar replaces
 * the library's drawn bar and bubble.
 */
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * The priority bar: a SeekBar whose three positions are progress 1, 2 and 3. Moves by the user
 * are reported to the OnProgressChangedListener; setProgress from code is not.
 */
public class BubbleSeekBar extends FrameLayout {

    private static final int MIN = 1;
    private static final int MAX = 3;

    /** Told of the user's moves, each with the progress as 1..3 and as a float. */
    public interface OnProgressChangedListener {
        void onProgressChanged(int progress, float progressFloat);

        /** The user let go of the bar. */
        void getProgressOnActionUp(int progress, float progressFloat);

        /** The move has ended and the progress is final. */
        void getProgressOnFinally(int progress, float progressFloat);
    }

    private final SeekBar seekBar;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX - MIN);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onProgressChanged(value + MIN, value + MIN);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    int progress = bar.getProgress() + MIN;
                    listener.getProgressOnActionUp(progress, progress);
                    listener.getProgressOnFinally(progress, progress);
                }
            }
        });
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /** Moves the bar to the nearest of 1..3 without telling the listener. */
    public void setProgress(float progress) {
        int value = Math.round(progress);
        seekBar.setProgress(Math.max(MIN, Math.min(MAX, value)) - MIN);
    }

    /**
     * The library redraws its bubble after a scroll of its container. A plain SeekBar has no
     * bubble to move, so there is nothing to correct.
     */
    public void correctOffsetWhenContainerOnScrolling() {
    }
}
