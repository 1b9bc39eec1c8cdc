package studio.galrenia.timertodo.views;

import android.content.Context;

/**
 * Edits a Bluetooth action: the same on/off switch and Wifi JSON as WifiToggleView.
 */
public class BluetoothView extends WifiToggleView {

    public BluetoothView(Context context) {
        super(context);
    }
}
