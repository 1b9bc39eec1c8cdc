/*
 * Broadcast receiver that forwards every broadcast it gets to the single listener given at
 * construction, ignoring the intent's contents; with a null listener it does nothing.
 */
package studio.galrenia.timertodo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver {

    public interface ActionListener {
        void onAction();
    }

    private final ActionListener actionListener;

    public ActionReceiver(final ActionListener actionListener){
        this.actionListener = actionListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(actionListener != null){
            actionListener.onAction();
        }
    }
}
