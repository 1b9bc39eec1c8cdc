/*
 * A compound view holding one switch for a Wi-Fi on/off state, which is stored as JSON of Wifi.
 * setContent parses the JSON and sets the switch. getContent always rebuilds the JSON from the
 * switch's current state, so it never returns null. A listener set up in initViews makes the
 * switch label follow its checked state.
 */
package studio.galrenia.timertodo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.google.gson.Gson;

import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.common.App;
import studio.galrenia.timertodo.entites.Wifi;

public class WifiToggleView extends RelativeLayout {

    private Wifi wifi;
    private Switch wifiSwitch;
    private String content;
    public WifiToggleView(Context context) {
        super(context);
        initViews(context);
    }

    public void setContent(String content) {
        this.content = content;
        if (this.content != null) {
            try {
                wifi = new Gson().fromJson(this.content, Wifi.class);
                if (wifi != null) {
                    // setChecked calls the listener only when the state actually changes. If the
                    // parsed state already matches the switch, the label keeps its layout text.
                    wifiSwitch.setChecked(wifi.isOn());
                }
            } catch (Exception ex) {

            }
        }
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_wifi, this,
                true);
        wifiSwitch = (Switch) this.findViewById(R.id.mySwitch);
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    wifiSwitch.setText(App.getAppContext().getString(R.string.turn_on_wifi));
                }else{
                    wifiSwitch.setText(App.getAppContext().getString(R.string.turn_off_wifi));
                }
            }

        });
    }

    public String getContent() {
        Wifi wifi = new Wifi();
        wifi.setOn(wifiSwitch.isChecked());
        return new Gson().toJson(wifi);
    }
}
