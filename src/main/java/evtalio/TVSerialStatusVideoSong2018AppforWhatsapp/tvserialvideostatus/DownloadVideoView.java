/*
 * Opens a player for one saved video file. It titles the screen with the "Name" extra, attaches
 * playback controls, and starts playing the path from "videoid" as soon as the screen is created,
 * without waiting for a tap.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays a saved video file; "videoid" holds its path and "Name" its file name. */
public final class DownloadVideoView extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_video_view);
        setTitle(getIntent().getStringExtra("Name"));
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("videoid"));
        videoView.start();
    }
}
