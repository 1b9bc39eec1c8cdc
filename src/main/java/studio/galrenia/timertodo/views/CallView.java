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
import studio.galrenia.timertodo.entites.Call;
import studio.galrenia.timertodo.entites.GsonHelper;

/**
 * Edits a call action, stored as Call JSON: number, contact name and whether the call is placed
 * at once. A contact is picked from the hosting activity with REQUEST_PICK_CONTACT; the
 * activity's result handler fills getEtUser() and getEtUserName().
 */
public class CallView extends RelativeLayout {

    public static final int REQUEST_PICK_CONTACT = 302;

    private EditText userEdit;
    private EditText userNameEdit;
    private Switch callNowSwitch;

    public CallView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The context must be an Activity, because picking a contact starts an activity for a result
     * from it.
     */
    private void initViews(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_call, this, true);
        userEdit = (EditText) findViewById(R.id.etUser);
        userNameEdit = (EditText) findViewById(R.id.etUserName);
        callNowSwitch = (Switch) findViewById(R.id.swCallNow);
        findViewById(R.id.btnContact).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                ((Activity) context).startActivityForResult(pickIntent, REQUEST_PICK_CONTACT);
            }
        });
    }

    /**
     * Expects Call JSON. Null, text that is not JSON, and JSON without a number (another type's
     * content) leave the views unchanged.
     */
    public void setContent(String content) {
        if (content == null) {
            return;
        }
        try {
            Call call = GsonHelper.getInstance().fromJson(content, Call.class);
            if (call != null && call.getUser() != null) {
                userEdit.setText(call.getUser());
                userNameEdit.setText(call.getUserName());
                callNowSwitch.setChecked(call.isSendNow());
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Null until a number is filled in.
     */
    public String getContent() {
        String number = userEdit.getText().toString().trim();
        if (number.isEmpty()) {
            return null;
        }
        Call call = new Call();
        call.setUser(number);
        call.setUserName(userNameEdit.getText().toString().trim());
        call.setSendNow(callNowSwitch.isChecked());
        return GsonHelper.getInstance().toJson(call);
    }

    public EditText getEtUser() {
        return userEdit;
    }

    public EditText getEtUserName() {
        return userNameEdit;
    }
}
