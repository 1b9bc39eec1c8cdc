package studio.galrenia.timertodo.entites;

/**
 * Target state of a Wi-Fi (type 5) or Bluetooth (type 9) timer, stored as JSON.
 */
public class Wifi {
    private boolean on;

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
