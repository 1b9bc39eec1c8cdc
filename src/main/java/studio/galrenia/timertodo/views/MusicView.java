package studio.galrenia.timertodo.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.entites.GsonHelper;
import studio.galrenia.timertodo.entites.Song;

/**
 * Edits a play-music action, stored as Song JSON: the picked file's path in des, an optional
 * notification text, and the show-on-screen and loop flags. The file is picked from the hosting
 * activity with request code 123; the activity's result handler writes the path into
 * getTvUrlMusic().
 */
public class MusicView extends RelativeLayout {

    private TextView urlMusicText;
    private EditText notificationEdit;
    private Switch showSwitch;
    private Switch loopSwitch;

    public MusicView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The context must be an Activity, because picking a file starts an activity for a result
     * from it.
     */
    private void initViews(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_music, this, true);
        urlMusicText = (TextView) findViewById(R.id.tvUrlMusic);
        notificationEdit = (EditText) findViewById(R.id.etNotification);
        showSwitch = (Switch) findViewById(R.id.swShow);
        loopSwitch = (Switch) findViewById(R.id.swLoop);
        findViewById(R.id.layoutPickMusic).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                ((Activity) context).startActivityForResult(pickIntent, 123);
            }
        });
    }

    /**
     * Expects Song JSON. Null, text that is not JSON, and JSON without a file path (another
     * type's content) leave the views unchanged.
     */
    public void setContent(String content) {
        if (content == null) {
            return;
        }
        try {
            Song song = GsonHelper.getInstance().fromJson(content, Song.class);
            if (song != null && song.getDes() != null) {
                urlMusicText.setText(song.getDes());
                notificationEdit.setText(song.getNotification());
                showSwitch.setChecked(song.isShow());
                loopSwitch.setChecked(song.isLoop());
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Null until a file has been picked.
     */
    public String getContent() {
        String path = urlMusicText.getText().toString();
        if (path.isEmpty()) {
            return null;
        }
        Song song = new Song();
        song.setDes(path);
        song.setNotification(notificationEdit.getText().toString().trim());
        song.setShow(showSwitch.isChecked());
        song.setLoop(loopSwitch.isChecked());
        return GsonHelper.getInstance().toJson(song);
    }

    /**
     * The text view that shows the picked file's path.
     */
    public TextView getTvUrlMusic() {
        return urlMusicText;
    }
}
