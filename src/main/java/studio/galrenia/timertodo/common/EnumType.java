package studio.galrenia.timertodo.common;

import studio.galrenia.timertodo.R;

/**
 * Timer type codes, in the order of the editor's type spinner (position i is code i + 1).
 */
public enum EnumType {
    PLAY_MUSIC(2), SEND_SMS(3), CALL(4), WIFI(5), MESSAGER(6), MODE(8), BLUE_TOOTH(9), RUN_APP(10);

    private static final int[] LABELS = {R.string.type_notification, R.string.type_play_music,
            R.string.type_send_sms, R.string.type_call, R.string.type_wifi, R.string.type_send_message,
            R.string.type_brower, R.string.type_ringer_mode, R.string.type_bluetooth, R.string.type_run_app};

    private final int value;

    EnumType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The type's name as the spinner shows it; an unknown code gives an empty label.
     */
    public static String getLabel(int type) {
        if (type < 1 || type > LABELS.length) {
            return "";
        }
        return App.getAppContext().getString(LABELS[type - 1]);
    }
}
