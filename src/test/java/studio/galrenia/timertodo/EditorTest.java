/*
 * Drives MainActivity's timer editor end to end: the FAB opens a TimerEditFragment in
 * R.id.container, a test picks an action type on the spinner, fills that type's fields, answers
 * the date and time dialogs and presses OK. It then checks the new or updated Timer row and the
 * armed alarm. launch grants the needed permissions and registers RowProvider under ROWS, so
 * picker results pointing at content URIs under ROWS resolve to fixed music, contact and image
 * rows. answerPicker hands each started picker its canned result, and ids and newRow diff the
 * Timer table around a save.
 */
package studio.galrenia.timertodo;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import studio.galrenia.timertodo.db.timer.TimerDao;
import studio.galrenia.timertodo.entites.Timer;
import studio.galrenia.timertodo.fragments.TimerEditFragment;
import studio.galrenia.timertodo.views.CallView;
import studio.galrenia.timertodo.views.SmsView;

/** The timer editor opened from the home screen: each action type, loading back, pickers, loops and refusals. */
public class EditorTest extends AppTestBase {

    /**
     * Authority RowProvider is registered under; query ignores the URI, so any path under it
     * (song, contact, image) gets the same row.
     */
    private static final String ROWS = "studio.galrenia.timertodo.test.rows";
    /**
     * The app picker's result JSON: type 10 must store it verbatim, and PickAppActivity must
     * produce exactly this string for the installed Clock app.
     */
    private static final String CLOCK = "{\"appname\":\"Clock\",\"pname\":\"com.example.clock\"}";

    private MainActivity activity;

    /** Answers every query with one row: a music file's path, or a contact's number and name. */
    public static class RowProvider extends ContentProvider {
        /**
         * Keyed by column name; a projected column missing from the map gets null in the row.
         */
        private static final Map<String, Object> VALUES = new HashMap<>();

        static {
            VALUES.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/song.mp3");
            VALUES.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "555 123 4567");
            VALUES.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann Lee");
            VALUES.put(ContactsContract.CommonDataKinds.Phone.TYPE, 2);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so column indexes match what the caller
            // asked for; a projection must be passed because its length sizes the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = VALUES.get(projection[i]);
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations are inert: no type, and writes change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void launch() {
        // Granted up front so permission checks made by the editor, its pickers and its actions
        // succeed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN);
        // Registered before the activity launches, so every resolver query to ROWS reaches
        // RowProvider.
        Robolectric.setupContentProvider(RowProvider.class, ROWS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View openNew() {
        activity.getFab().performClick();
        // Runs the fragment transaction so the editor exists before editor() looks it up.
        idle();
        return editor();
    }

    private View editor() {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Null once the editor has left the container; tests use that to confirm a save closed it.
        return top instanceof TimerEditFragment ? top.getView() : null;
    }

    private static void selectType(View editor, int position) {
        ((Spinner) editor.findViewById(R.id.spType)).setSelection(position);
        // Lets the selected type's view replace the old one before its fields are looked up.
        idle();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void save(View editor) {
        editor.findViewById(R.id.btnOK).performClick();
        // Lets the save and the closing of the editor finish before rows are read.
        idle();
    }

    /**
     * Whole minutes, as the editor stores them: at 10:07:42.5 with 120 this gives 12:07:00.000.
     */
    private static Calendar minutesAhead(int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MINUTE, minutes);
        return cal;
    }

    /** Taps the start time and answers its date dialog and then its time dialog. */
    private static void pickStart(View editor, Calendar when) {
        // The click opens a DatePickerDialog whose OK opens a TimePickerDialog. The idle between
        // them makes the second dialog the latest one before it is read.
        editor.findViewById(R.id.singleDateAndTimePicker).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Takes the picker the editor just started, checks its request code and answers it. */
    private void answerPicker(int requestCode, Intent result) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The request code shows which picker the editor started; the result is delivered back
        // through the activity.
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, RESULT_OK, result);
        idle();
    }

    private static Set<String> ids() {
        Set<String> ids = new HashSet<>();
        for (Timer t : TimerDao.getInstance().query("SELECT * FROM Timer")) {
            ids.add(t.getTimerID());
        }
        return ids;
    }

    /**
     * Asserts exactly one new row, so a save that added none or two fails here.
     */
    private static Timer newRow(Set<String> before) {
        List<Timer> added = new ArrayList<>();
        for (Timer t : TimerDao.getInstance().query("SELECT * FROM Timer")) {
            if (!before.contains(t.getTimerID())) {
                added.add(t);
            }
        }
        assertEquals(1, added.size());
        return added.get(0);
    }

    /**
     * position is the spinner index; each case fills only what that type needs to pass validation.
     * Position 8 needs nothing, because the switch's default state gives {"on":false}.
     */
    private void fill(View editor, int position) {
        switch (position) {
            case 0:
                type(editor, R.id.etContent, "Water the plants");
                break;
            case 1:
                editor.findViewById(R.id.layoutPickMusic).performClick();
                // Request code 123 is the music picker; the URI resolves to RowProvider's DATA
                // path, which shows up as "des" in the stored content.
                answerPicker(123, new Intent().setData(Uri.parse("content://" + ROWS + "/song")));
                type(editor, R.id.etNotification, "Wake up");
                ((CompoundButton) editor.findViewById(R.id.swShow)).setChecked(true);
                break;
            case 2:
                type(editor, R.id.etUser, "5551234567");
                type(editor, R.id.etUserName, "Ann");
                type(editor, R.id.etMessage, "On my way");
                ((CompoundButton) editor.findViewById(R.id.swSendNow)).setChecked(true);
                break;
            case 3:
                type(editor, R.id.etUser, "5551234567");
                type(editor, R.id.etUserName, "Ann");
                break;
            case 4:
                ((CompoundButton) editor.findViewById(R.id.mySwitch)).setChecked(true);
                break;
            case 5:
                type(editor, R.id.etUser, "Good night");
                break;
            case 6:
                type(editor, R.id.etUrl, "http://example.com/page");
                break;
            case 7:
                // The vibrate mode is stored as "2".
                editor.findViewById(R.id.rbModeVibrate).performClick();
                break;
            case 8:
                break;
            case 9:
                editor.findViewById(R.id.layoutPickApp).performClick();
                // Request code 500 is the app picker; its "result" extra is stored unchanged as
                // the content.
                answerPicker(500, new Intent().putExtra("result", CLOCK));
                break;
        }
    }

    @Test
    public void eachActionTypeSavesTheContentItsFiringReads() {
        // Indexed by spinner position; the JSON is compared as text, so its field order matters.
        String[] contents = {
                "Water the plants",
                "{\"des\":\"/sdcard/Music/song.mp3\",\"notification\":\"Wake up\",\"isShow\":true,\"isLoop\":false}",
                "{\"phoneNumber\":\"5551234567\",\"name\":\"Ann\",\"message\":\"On my way\",\"sendNow\":true}",
                "{\"user\":\"5551234567\",\"userName\":\"Ann\",\"sendNow\":false}",
                "{\"on\":true}",
                "{\"content\":\"Good night\"}",
                "example.com/page",
                "2",
                "{\"on\":false}",
                CLOCK};
        for (int i = 0; i < contents.length; i++) {
            Set<String> before = ids();
            View editor = openNew();
            selectType(editor, i);
            fill(editor, i);
            // i=0 starts 120 minutes ahead and i=9 starts 111. Each new timer is earlier than all
            // the earlier saves, so the armed alarm must move to the newest row.
            Calendar start = minutesAhead(120 - i);
            pickStart(editor, start);
            save(editor);

            Timer saved = newRow(before);
            // The stored type is the spinner position plus one.
            assertEquals(i + 1, saved.getType());
            assertEquals(contents[i], saved.getContent());
            assertEquals(start.getTime(), saved.getStartTime());
            // No loop was chosen, which stores 1.
            assertEquals(1, saved.getIsLoopByDay());
            // Only the music type (position 1) saves priority 1; every other type saves 0.
            assertEquals(i == 1 ? 1 : 0, saved.getPriority());
            assertNull(editor());
            assertEquals(saved.getTimerID(), armedTimer().getTimerID());
        }
    }

    @Test
    public void storedTimerLoadsIntoTheEditorAndSavesOverItsRow() {
        // Type 3 is spinner position 2; it repeats every 15 minutes at priority 2.
        Timer sms = timer(3, "{\"phoneNumber\":\"5551234567\",\"name\":\"Ann\",\"message\":\"Call me\",\"sendNow\":true}", 90, 6);
        sms.setAboutTime(15);
        sms.setPriority(2);
        TimerDao.getInstance().save(sms);
        Set<String> before = ids();

        // Passing the stored row opens it for editing, not as a new timer.
        activity.showTimerEditor(stored(sms.getTimerID()));
        idle();
        View editor = editor();
        assertEquals(2, ((Spinner) editor.findViewById(R.id.spType)).getSelectedItemPosition());
        assertEquals("5551234567", text(editor, R.id.etUser));
        assertEquals("Ann", text(editor, R.id.etUserName));
        assertEquals("Call me", text(editor, R.id.etMessage));
        assertTrue(((CompoundButton) editor.findViewById(R.id.swSendNow)).isChecked());
        RadioButton about = (RadioButton) editor.findViewById(R.id.rbAboutTime);
        assertTrue(about.isChecked());
        // The radio's label carries the loaded restart minutes.
        assertEquals("Restart after 15 minutes", about.getText().toString());
        // The bubble seek bar is a group whose first child is the SeekBar; progress 2 mirrors
        // priority 2.
        SeekBar bar = (SeekBar) ((ViewGroup) editor.findViewById(R.id.bubbleSeekBar)).getChildAt(0);
        assertEquals(2, bar.getProgress());

        type(editor, R.id.etMessage, "Call me back");
        save(editor);
        assertNull(editor());
        // An unchanged ID set shows the save overwrote the row instead of inserting.
        assertEquals(before, ids());
        Timer back = stored(sms.getTimerID());
        assertEquals("{\"phoneNumber\":\"5551234567\",\"name\":\"Ann\",\"message\":\"Call me back\",\"sendNow\":true}",
                back.getContent());
        // Only the message changed; start, loop, minutes and priority survive the round trip.
        assertEquals(sms.getStartTime(), back.getStartTime());
        assertEquals(6, back.getIsLoopByDay());
        assertEquals(15, back.getAboutTime());
        assertEquals(2, back.getPriority());
    }

    @Test
    public void pickedContactsAndImageReachTheOpenEditor() {
        // RowProvider answers this with number "555 123 4567" and name "Ann Lee".
        Intent contact = new Intent().setData(Uri.parse("content://" + ROWS + "/contact"));
        Set<String> before = ids();
        View editor = openNew();
        selectType(editor, 2);
        editor.findViewById(R.id.btnContact).performClick();
        answerPicker(SmsView.REQUEST_PICK_CONTACT, contact);
        // The field shows the number with its spaces removed: "555 123 4567" becomes "5551234567".
        assertEquals("5551234567", text(editor, R.id.etUser));
        assertEquals("Ann Lee", text(editor, R.id.etUserName));

        // The call type has its own contact button and request code, but fills the same field IDs.
        selectType(editor, 3);
        editor.findViewById(R.id.btnContact).performClick();
        answerPicker(CallView.REQUEST_PICK_CONTACT, contact);
        assertEquals("5551234567", text(editor, R.id.etUser));
        assertEquals("Ann Lee", text(editor, R.id.etUserName));

        selectType(editor, 5);
        editor.findViewById(R.id.layoutPickImage).performClick();
        // Request code 223 is the image picker; the URI then appears as "image" in the saved
        // content.
        answerPicker(223, new Intent().setData(Uri.parse("content://" + ROWS + "/image")));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ivImage).getVisibility());
        type(editor, R.id.etUser, "Look");
        pickStart(editor, minutesAhead(60));
        save(editor);
        assertEquals("{\"content\":\"Look\",\"image\":\"content://" + ROWS + "/image\"}",
                newRow(before).getContent());
    }

    @Test
    public void restartAfterMinutesTakesTheDialogsNumberOrFallsBackToNoLoop() {
        Set<String> before = ids();
        View editor = openNew();
        type(editor, R.id.etContent, "Drink water");
        RadioButton about = (RadioButton) editor.findViewById(R.id.rbAboutTime);
        RadioButton none = (RadioButton) editor.findViewById(R.id.rbNoolop);

        // Each tap on the restart option opens a new minutes dialog, which assertNotSame checks
        // below.
        about.performClick();
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling the dialog falls back to no loop.
        assertTrue(none.isChecked());
        assertFalse(about.isChecked());

        about.performClick();
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(cancelled, empty);
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming with an empty number also falls back to no loop.
        assertTrue(none.isChecked());
        assertFalse(about.isChecked());

        about.performClick();
        AlertDialog filled = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(empty, filled);
        findEditText(filled.getWindow().getDecorView()).setText("45");
        filled.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(about.isChecked());
        assertEquals("Restart after 45 minutes", about.getText().toString());

        save(editor);
        Timer saved = newRow(before);
        // Restart-after-minutes is saved as loop 6, with the number in AboutTime.
        assertEquals(6, saved.getIsLoopByDay());
        assertEquals(45, saved.getAboutTime());
    }

    /**
     * Depth first; returns the first EditText found, or null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void emptyContentAndPastOneShotAreRefused() {
        Set<String> before = ids();
        View editor = openNew();
        // A start 60 minutes ahead keeps the time valid, so each refusal below comes from empty
        // content.
        pickStart(editor, minutesAhead(60));
        // Positions 4 and 8 are left out because their only input is a switch; messages is
        // parallel to positions.
        int[] positions = {0, 1, 2, 3, 5, 6, 7, 9};
        int[] messages = {R.string.validate_notification, R.string.validate_play_music, R.string.validate_sms,
                R.string.validate_call, R.string.validate_messager, R.string.validate_url, R.string.validate_mode,
                R.string.validate_run_app};
        for (int k = 0; k < positions.length; k++) {
            selectType(editor, positions[k]);
            save(editor);
            assertEquals(activity.getString(messages[k]), ShadowToast.getTextOfLatestToast());
        }
        // No refusal adds a row, and the editor stays open.
        assertEquals(before, ids());
        assertNotNull(editor());

        selectType(editor, 0);
        type(editor, R.id.etContent, "Too late");
        // Both 5 minutes ago and the current minute count as past for a one-shot timer.
        for (int minutes : new int[]{-5, 0}) {
            // Cleared so the asserted toast is the one from this save.
            ShadowToast.reset();
            pickStart(editor, minutesAhead(minutes));
            save(editor);
            assertEquals(activity.getString(R.string.date_not), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before, ids());
        assertNotNull(editor());

        // With a daily loop the same past start is accepted and saved.
        editor.findViewById(R.id.rbLoopDay).performClick();
        save(editor);
        Timer daily = newRow(before);
        assertEquals(2, daily.getIsLoopByDay());
        assertEquals("Too late", daily.getContent());
        assertNull(editor());
    }

    private void installApp(String pkg, String label) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Registers a launcher activity with a label, so the package manager lists the package
        // among launchable apps.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private static List<String> rows(RecyclerView list) {
        // A RecyclerView attaches no rows until measured and laid out; this fixes a 1080x1920
        // size, and only rows that fit that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tvName));
        }
        return names;
    }

    @Test
    public void appPickerListsLaunchableAppsFiltersAndReturnsTheChoice() {
        installApp("com.example.clock", "Clock");
        installApp("com.example.notes", "Notes");
        PickAppActivity picker = Robolectric.buildActivity(PickAppActivity.class).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.rvApps);
        List<String> all = rows(list);
        // contains rather than equals, because other launcher entries may also be listed.
        assertTrue(all.toString(), all.contains("Clock") && all.contains("Notes"));

        ((EditText) picker.findViewById(R.id.etSearch)).setText("CLO");
        // "CLO" matches "Clock" whatever the case and drops "Notes".
        assertEquals(Collections.singletonList("Clock"), rows(list));
        // Tapping a row finishes the picker with RESULT_OK and that app's JSON as "result".
        list.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(CLOCK, shadowOf(picker).getResultIntent().getStringExtra("result"));
    }
}
