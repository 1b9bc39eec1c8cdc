package studio.galrenia.timertodo.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;

import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.entites.GsonHelper;
import studio.galrenia.timertodo.entites.SendMessage;

/**
 * Edits an SMS action, stored as SendMessage JSON: number, contact name, text and whether it is
 * sent at once. A contact is picked from the activity given to setActivity, with
 * REQUEST_PICK_CONTACT; the activity's result handler fills getEtUser() and getEtUserName().
 */
public class SmsView extends RelativeLayout {

    public static final int REQUEST_PICK_CONTACT = 301;

    private Activity activity;
    private EditText userEdit;
    private EditText userNameEdit;
    private EditText messageEdit;
    private Switch sendNowSwitch;

    public SmsView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_sms, this, true);
        userEdit = (EditText) findViewById(R.id.etUser);
        userNameEdit = (EditText) findViewById(R.id.etUserName);
        messageEdit = (EditText) findViewById(R.id.etMessage);
        sendNowSwitch = (Switch) findViewById(R.id.swSendNow);
        findViewById(R.id.btnContact).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                activity.startActivityForResult(pickIntent, REQUEST_PICK_CONTACT);
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Expects SendMessage JSON. Null, text that is not JSON, and JSON with neither a number nor a
     * message (another type's content) leave the views unchanged.
     */
    public void setContent(String content) {
        if (content == null) {
            return;
        }
        try {
            SendMessage message = GsonHelper.getInstance().fromJson(content, SendMessage.class);
            if (message != null && (message.getPhoneNumber() != null || message.getMessage() != null)) {
                userEdit.setText(message.getPhoneNumber());
                userNameEdit.setText(message.getName());
                messageEdit.setText(message.getMessage());
                sendNowSwitch.setChecked(message.isSendNow());
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Null unless both the number and the message are filled in.
     */
    public String getContent() {
        String number = userEdit.getText().toString().trim();
        String text = messageEdit.getText().toString();
        if (number.isEmpty() || text.trim().isEmpty()) {
            return null;
        }
        SendMessage message = new SendMessage();
        message.setPhoneNumber(number);
        message.setName(userNameEdit.getText().toString().trim());
        message.setMessage(text);
        message.setSendNow(sendNowSwitch.isChecked());
        return GsonHelper.getInstance().toJson(message);
    }

    public EditText getEtUser() {
        return userEdit;
    }

    public EditText getEtUserName() {
        return userNameEdit;
    }
}
