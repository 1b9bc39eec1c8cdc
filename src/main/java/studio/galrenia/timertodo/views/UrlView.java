package studio.galrenia.timertodo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;

import studio.galrenia.timertodo.R;

/**
 * Edits an open-URL action. The content is the address without its scheme, because whoever opens
 * it puts "http://" in front.
 */
public class UrlView extends RelativeLayout {

    private EditText urlEdit;

    public UrlView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_url, this, true);
        urlEdit = (EditText) findViewById(R.id.etUrl);
    }

    /**
     * Takes a stored address. Null, JSON and text with spaces or without a dot (what the other
     * types store) leave the field unchanged.
     */
    public void setContent(String content) {
        if (content == null || content.startsWith("{") || !content.contains(".")
                || content.matches(".*\\s.*")) {
            return;
        }
        urlEdit.setText(content);
    }

    /**
     * The trimmed address without a leading http:// or https://, empty when nothing was typed.
     */
    public String getContent() {
        String url = urlEdit.getText().toString().trim();
        return url.replaceFirst("^(?i)https?://", "");
    }
}
