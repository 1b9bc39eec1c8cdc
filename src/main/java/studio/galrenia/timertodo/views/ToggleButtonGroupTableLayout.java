package studio.galrenia.timertodo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.List;

import studio.galrenia.timertodo.R;

/**
 * A TableLayout whose RadioButtons, spread over several TableRows, behave as one radio group:
 * checking one unchecks the others. A user tap on the "restart after N minutes" button
 * (R.id.rbAboutTime) also asks the CallAboutTimeListener for the number of minutes; check() never
 * does, so loading a stored timer does not open that dialog.
 */
public class ToggleButtonGroupTableLayout extends TableLayout implements View.OnClickListener {

    /**
     * Called when the user taps the about-time button.
     */
    public interface CallAboutTimeListener {
        int onAboutTimeRequested();
    }

    private final List<RadioButton> radioButtons = new ArrayList<>();
    private CallAboutTimeListener callAboutTime;

    public ToggleButtonGroupTableLayout(Context context) {
        super(context);
    }

    public ToggleButtonGroupTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallAboutTime(CallAboutTimeListener callAboutTime) {
        this.callAboutTime = callAboutTime;
    }

    /**
     * Collects the radio buttons of the inflated rows and listens to their clicks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectRadioButtons(this);
    }

    private void collectRadioButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                radioButtons.add((RadioButton) child);
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                collectRadioButtons((ViewGroup) child);
            }
        }
    }

    /**
     * A tap has already checked the button; this unchecks the others.
     */
    @Override
    public void onClick(View view) {
        check(view.getId());
        if (view.getId() == R.id.rbAboutTime && callAboutTime != null) {
            callAboutTime.onAboutTimeRequested();
        }
    }

    /**
     * Checks the button with this id and unchecks all the others.
     */
    public void check(int id) {
        for (RadioButton button : radioButtons) {
            button.setChecked(button.getId() == id);
        }
    }

    /**
     * The id of the checked button, or -1 when none is checked.
     */
    public int getCheckedRadioButtonId() {
        for (RadioButton button : radioButtons) {
            if (button.isChecked()) {
                return button.getId();
            }
        }
        return -1;
    }
}
