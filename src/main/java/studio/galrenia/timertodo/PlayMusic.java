package studio.galrenia.timertodo;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;

import studio.galrenia.timertodo.entites.Song;

/**
 * Screen of a music timer whose song is shown: it plays the Song passed as JSON in "Obj" through
 * MusicService (so the notification and Settings can stop it too), shows its notification text and
 * file name, and stops it on the stop button.
 */
public class PlayMusic extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_music);
        // Like the timer alert, this screen turns the screen on and shows above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TextView tvNotification = (TextView) findViewById(R.id.tvMusicNotification);
        TextView tvFile = (TextView) findViewById(R.id.tvMusicFile);

        String content = getIntent().getStringExtra("Obj");
        Song song = new Gson().fromJson(content, Song.class);
        if (song != null && song.getNotification() != null && song.getNotification().length() > 0) {
            tvNotification.setText(song.getNotification());
        } else {
            tvNotification.setVisibility(View.GONE);
        }
        if (song != null && song.getDes() != null) {
            String name = Uri.parse(song.getDes()).getLastPathSegment();
            tvFile.setText(name != null ? name : song.getDes());
            if (savedInstanceState == null) {
                startService(new Intent(this, MusicService.class).putExtra("Content", content));
            }
        }

        findViewById(R.id.btnStopMusic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopService(new Intent(PlayMusic.this, MusicService.class));
                // The music notification posted with this screen is about the same song.
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.cancel(1412);
                finish();
            }
        });
    }
}
