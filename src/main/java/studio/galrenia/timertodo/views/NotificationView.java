package studio.galrenia.timertodo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;

import studio.galrenia.timertodo.R;

/**
 * Edits a notification action, whose content is the reminder text itself (no JSON).
 */
public class NotificationView extends RelativeLayout {

    private EditText contentEdit;

    public NotificationView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_notification, this, true);
        contentEdit = (EditText) findViewById(R.id.etContent);
    }

    /**
     * Null leaves the field as it is.
     */
    public void setContent(String content) {
        if (content != null) {
            contentEdit.setText(content);
        }
    }

    /**
     * The trimmed text, empty when nothing was typed.
     */
    public String getContent() {
        return contentEdit.getText().toString().trim();
    }
}
