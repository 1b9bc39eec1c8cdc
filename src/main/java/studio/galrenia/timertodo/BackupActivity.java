package studio.galrenia.timertodo;

import studio.galrenia.timertodo.common.App;
import studio.galrenia.timertodo.common.AppUtils;

/**
 * Keeps the automatic backup: TimerDao hands it the encrypted table after each change, and it is
 * written to the backup file that Settings' Restore reads.
 */
public class BackupActivity {

    public static void uploadBackup(String data) {
        AppUtils.writeBackup(data, App.getAppContext());
    }
}
