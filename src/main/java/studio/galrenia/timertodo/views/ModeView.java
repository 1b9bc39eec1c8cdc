package studio.galrenia.timertodo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import studio.galrenia.timertodo.R;

/**
 * Edits a ringer-mode action. The content is a single code: "1" normal, "2" vibrate, "3" silent.
 */
public class ModeView extends RelativeLayout {

    private RadioGroup modeGroup;

    public ModeView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_mode, this, true);
        modeGroup = (RadioGroup) findViewById(R.id.rgMode);
    }

    /**
     * Checks the button for "1", "2" or "3"; anything else leaves the choice unchanged.
     */
    public void setContent(String content) {
        if ("1".equals(content)) {
            modeGroup.check(R.id.rbModeNormal);
        } else if ("2".equals(content)) {
            modeGroup.check(R.id.rbModeVibrate);
        } else if ("3".equals(content)) {
            modeGroup.check(R.id.rbModeSilent);
        }
    }

    /**
     * The code of the checked mode, empty when none is checked.
     */
    public String getContent() {
        int checked = modeGroup.getCheckedRadioButtonId();
        if (checked == R.id.rbModeNormal) {
            return "1";
        } else if (checked == R.id.rbModeVibrate) {
            return "2";
        } else if (checked == R.id.rbModeSilent) {
            return "3";
        }
        return "";
    }
}
