/*
 * Covers SettingActivity as the main menu opens it, backup and restore with and without storage
 * permission, the gift code dialog and push messages. openSettings clicks the menu item, checks
 * the started intent and builds a live activity from it, so each test begins on the path a user
 * takes. shows() runs idle() and then walks the whole window's view tree for an exact text match,
 * which is how the backup, restore and login outcomes are checked.
 */
package studio.galrenia.timertodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import studio.galrenia.timertodo.common.AppUtils;
import studio.galrenia.timertodo.common.BatteryPrefs;
import studio.galrenia.timertodo.db.DatabaseHelper;
import studio.galrenia.timertodo.db.timer.TimerDao;
import studio.galrenia.timertodo.entites.GcmBroadcastReceiver;
import studio.galrenia.timertodo.entites.GcmMessageHandler;
import studio.galrenia.timertodo.entites.Timer;

/** Settings, backup and restore, the gift code dialog and push messages. */
public class SettingsTest extends AppTestBase {
    /**
     * Both storage permissions, granted together before backup or restore and returned as denied
     * in the refusal test.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Settings as the main menu opens it. */
    private SettingActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is only recorded, so it is built into a live activity here.
        return Robolectric.buildActivity(SettingActivity.class, started).setup().get();
    }

    private static boolean shows(View view, String text) {
        // Depth-first search for a TextView with exactly this text; a substring does not count,
        // while buttons and switches match because they are TextViews.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shows(SettingActivity activity, int text) {
        idle();
        return shows(activity.getWindow().getDecorView(), activity.getString(text));
    }

    @Test
    public void settingsRowsWork() {
        SettingActivity settings = openSettings();
        // The auto-delete row saves true under CACHED_AUTO_DELETE, and a fresh SettingActivity
        // reads it back into its switch.
        settings.findViewById(R.id.layoutSettingDeleteAuto).performClick();
        assertTrue(BatteryPrefs.getInstance().getBoolean("CACHED_AUTO_DELETE", false));
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.switchAutoDelete)).isChecked());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification lets the clear row show its effect: every notification is
        // cancelled and MusicService is stopped as well.
        nm.notify(5, new Notification());
        settings.findViewById(R.id.layoutDeleteNotification).performClick();
        assertEquals(0, shadowOf(nm).size());
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Rate opens the store page for this package id and More opens a publisher search.
        settings.findViewById(R.id.layoutRate).performClick();
        assertEquals("market://details?id=studio.galrenia.timertodo",
                shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.layoutMore).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
        settings.findViewById(R.id.layoutRegister).performClick();
        assertTrue(shows(settings, R.string.login));

        Toolbar toolbar = (Toolbar) settings.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child; clicking it is expected to
        // finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(settings.isFinishing());
    }

    @Test
    public void backupRestoresIntoAnEmptiedDatabase() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        Timer first = timer(1, "first", 60, 1);
        TimerDao.getInstance().save(first);
        TimerDao.getInstance().save(timer(7, "example.org", 120, 2));
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.layoutBackup).performClick();
        assertTrue(shows(settings, R.string.back_up_success));
        // The backup file must not contain the timer's content string as plain text.
        assertFalse(AppUtils.readBackup(app).contains("first"));

        // Rows are deleted with raw SQL so only the restore can bring them back.
        DatabaseHelper.getInstance().openDatabase().execSQL("DELETE FROM Timer");
        assertEquals(0, TimerDao.getInstance().query("SELECT * FROM Timer").size());
        settings.findViewById(R.id.layoutRestore).performClick();
        assertTrue(shows(settings, R.string.back_restore_success));
        assertEquals(2, TimerDao.getInstance().query("SELECT * FROM Timer").size());
        // After restore, first is armed again as the sooner of the two timers.
        assertEquals(first.getTimerID(), armedTimer().getTimerID());
    }

    @Test
    public void restoreWithoutOrWithDamagedBackup() {
        shadowOf(app).grantPermissions(STORAGE);
        SettingActivity settings = openSettings();
        // With no backup file, restore shows neither the failure nor the success text.
        settings.findViewById(R.id.layoutRestore).performClick();
        assertFalse(shows(settings, R.string.back_restore_faild));
        assertFalse(shows(settings, R.string.back_restore_success));

        // A file that does not parse as a backup makes restore show the failure text.
        assertTrue(AppUtils.writeBackup("not a backup", app));
        settings.findViewById(R.id.layoutRestore).performClick();
        assertTrue(shows(settings, R.string.back_restore_faild));
    }

    @Test
    public void backupWithoutPermissionAsksAndWarnsOnRefusal() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.layoutBackup).performClick();
        // Without permission, the backup row asks for it with request code 1212; refusing both
        // permissions produces the warning toast.
        assertEquals(1212, shadowOf(settings).getLastRequestedPermission().requestCode);
        settings.onRequestPermissionsResult(1212, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(settings.getString(R.string.warning_per), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void giftCodeIsRefusedAndAdsStay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_gift_code);
        GiftCodeDialog dialog = (GiftCodeDialog) ShadowDialog.getLatestDialog();
        // A made-up code and an empty one get the same error toast; the remove-ads flag stays
        // false and the dialog stays open for another try.
        for (String code : new String[]{"GIFT-2026", ""}) {
            ((EditText) dialog.findViewById(R.id.etCode)).setText(code);
            dialog.findViewById(R.id.btnNext).performClick();
            assertEquals(main.getString(R.string.removeads_error), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(BatteryPrefs.getInstance().getBoolean("ISREMOVEAD", false));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pushMessageBecomesANotification() {
        // The message extra is JSON; type 2 with a link, title, description and notificationid 7
        // is expected to post notification 7, whose tap opens the link.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender")
                .putExtra("message", "{\"type\":2,\"link\":\"https://example.org/news\","
                        + "\"title\":\"News\",\"description\":\"Read it\",\"notificationid\":7}");
        new GcmBroadcastReceiver().onReceive(app, push);
        // The receiver only starts GcmMessageHandler, so the test builds the service and runs it
        // with that intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmMessageHandler.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmMessageHandler.class, started).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(7);
        assertNotNull(n);
        assertEquals("News", shadowOf(n).getContentTitle().toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("https://example.org/news", opens.getDataString());
    }
}
