package studio.galrenia.timertodo;

import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;

import studio.galrenia.timertodo.entites.Song;

/**
 * Screen of a music timer whose song is shown: it plays the Song passed as JSON in "Obj" (looping
 * when isLoop), shows its notification text and file name, and stops on the stop button.
 */
public class PlayMusic extends AppCompatActivity {
    private MediaPlayer player;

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

        Song song = new Gson().fromJson(getIntent().getStringExtra("Obj"), Song.class);
        if (song != null && song.getNotification() != null && song.getNotification().length() > 0) {
            tvNotification.setText(song.getNotification());
        } else {
            tvNotification.setVisibility(View.GONE);
        }
        if (song != null && song.getDes() != null) {
            String name = Uri.parse(song.getDes()).getLastPathSegment();
            tvFile.setText(name != null ? name : song.getDes());
            try {
                player = MusicService.createPlayer(this, song);
                player.prepare();
                player.start();
            } catch (Exception e) {
                // The screen stays, so the user still sees which timer fired.
                e.printStackTrace();
                releasePlayer();
            }
        }

        findViewById(R.id.btnStopMusic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePlayer();
                // The music notification posted with this screen is about the same song.
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.cancel(1412);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignore) {
            }
            player.release();
            player = null;
        }
    }
}
