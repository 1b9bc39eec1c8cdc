package studio.galrenia.timertodo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.common.App;
import studio.galrenia.timertodo.entites.GsonHelper;
import studio.galrenia.timertodo.entites.Wifi;

/**
 * Edits a Bluetooth action. Like WifiToggleView, it is stored as Wifi JSON holding only the
 * target on/off state.
 */
public class BluetoothView extends RelativeLayout {

    private Switch bluetoothSwitch;

    public BluetoothView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_bluetooth, this, true);
        bluetoothSwitch = (Switch) findViewById(R.id.swBluetooth);
        // The label names the action to perform.
        bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                bluetoothSwitch.setText(App.getAppContext().getString(
                        checked ? R.string.turn_on_wifi : R.string.turn_off_wifi));
            }
        });
    }

    /**
     * Expects Wifi JSON. Null and malformed content leave the switch as it is.
     */
    public void setContent(String content) {
        if (content == null) {
            return;
        }
        try {
            Wifi bluetooth = GsonHelper.getInstance().fromJson(content, Wifi.class);
            if (bluetooth != null) {
                bluetoothSwitch.setChecked(bluetooth.isOn());
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Always returns JSON, built from the current switch state.
     */
    public String getContent() {
        Wifi bluetooth = new Wifi();
        bluetooth.setOn(bluetoothSwitch.isChecked());
        return GsonHelper.getInstance().toJson(bluetooth);
    }
}
