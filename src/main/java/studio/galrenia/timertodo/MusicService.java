package studio.galrenia.timertodo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;

import com.google.gson.Gson;

import java.io.IOException;

import studio.galrenia.timertodo.entites.Song;

/**
 * Plays a music timer in the background. The "Content" extra is the Song JSON; its des (a file
 * path or a content/file URI) is played, looping when isLoop. A new start replaces the current
 * playback, stopService stops it, and a song that does not loop stops the service when it ends.
 */
public class MusicService extends Service {
    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        releasePlayer();
        try {
            Song song = new Gson().fromJson(intent.getStringExtra("Content"), Song.class);
            player = createPlayer(this, song);
            // Keeps the CPU awake while the music plays with the screen off.
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopSelf();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            // A missing extra, a missing file or an unplayable format ends the service.
            e.printStackTrace();
            releasePlayer();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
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

    /**
     * A player, not yet prepared, for the song's des: a URI when it has a scheme (content://,
     * file://), otherwise a file path. It loops when the song does.
     */
    private static MediaPlayer createPlayer(Context context, Song song) throws IOException {
        MediaPlayer mp = new MediaPlayer();
        try {
            String des = song.getDes();
            Uri uri = Uri.parse(des);
            if (uri.getScheme() != null) {
                mp.setDataSource(context, uri);
            } else {
                mp.setDataSource(des);
            }
            mp.setLooping(song.isLoop());
        } catch (IOException | RuntimeException e) {
            mp.release();
            throw e;
        }
        return mp;
    }
}
