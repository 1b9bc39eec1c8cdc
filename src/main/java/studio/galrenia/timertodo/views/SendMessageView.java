/*
 * A compound view for editing a message made of text and an optional image, exchanged with callers
 * as a JSON string of SendMessager. setContent parses that JSON to fill the text field and show
 * the image. getContent builds a new JSON string from the current text and imagePath. Tapping the
 * pick-image area opens the gallery picker through the hosting Activity, which must later pass the
 * chosen path back through setImage.
 */
package studio.galrenia.timertodo.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.entites.SendMessager;

public class SendMessageView extends RelativeLayout {

    private EditText contentEdit;
    private SendMessager message;
    private String content;
    private String imagePath;
    private ImageView imageView;
    private View pickImageLayout;

    /**
     * initViews must run here, because setContent, getContent and setImage all use the views it
     * inflates.
     */
    public SendMessageView(Context context) {
        super(context);
        initViews(context);
    }

    public void setContent(String content) {
        this.content = content;
        try {
            if (this.content != null) {
                message = new Gson().fromJson(this.content, SendMessager.class);
                if (message != null) {
                    contentEdit.setText(message.getContent());
                    // After a successful parse, the content field holds only the message text, not
                    // the JSON that was passed in.
                    this.content = message.getContent();
                    imagePath = message.getImage();
                    // An empty or null image hides the preview, but imagePath still keeps the
                    // value that was parsed.
                    if (imagePath != null && imagePath.length() > 0) {
                        imageView.setImageURI(Uri.parse(message.getImage()));
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    private void initViews(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_messeger, this,
                true);
        contentEdit = (EditText) this.findViewById(R.id.etUser);
        imageView = (ImageView) this.findViewById(R.id.ivImage);
        imageView.setVisibility(GONE);
        pickImageLayout = findViewById(R.id.layoutPickImage);
        // On click the context is cast to Activity, so the view has to be built with an Activity
        // context.
        pickImageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // 223 is the request code the hosting activity expects for a picked image
                ((Activity) context).startActivityForResult(pickIntent, 223);
            }
        });
    }

    public String getContent() {
        String content = null;

        // Empty text makes this return null even when an image is set, so an image is saved only
        // together with text.
        if (contentEdit.getText().toString().length() > 0) {
            SendMessager message = new SendMessager();
            message.setContent(contentEdit.getText().toString());
            if (imagePath != null) {
                message.setImage(imagePath);
            }
            content = new Gson().toJson(message);
        }
        return content;
    }

    /**
     * A null or empty path only hides the preview; the earlier imagePath is kept, and getContent
     * still writes it.
     */
    public void setImage(String imagePath) {
        if (imagePath != null && imagePath.length() > 0) {
            this.imagePath = imagePath;
            imageView.setImageURI(Uri.parse(this.imagePath));
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }


}
