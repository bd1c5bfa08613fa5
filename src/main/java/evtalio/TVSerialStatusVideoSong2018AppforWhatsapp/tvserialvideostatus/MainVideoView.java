/*
 * Plays a YouTube video inside a WebView by loading its embed URL, optionally trimmed to start and
 * end seconds, and records the visit. History and Likes share one preferences file. Each is a JSON
 * array appended in visit order, which MainActivity reverses for display. An absent list and the
 * placeholder array both start a fresh list.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import org.jetbrains.anko.ToastsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays one YouTube video ("videoid", optionally from "start" to "endt" seconds) in an embedded
 * player, titled "Title". Opening it records the video in History; the like action adds it to
 * Likes. Both lists live in the "History" preferences, oldest first.
 */
public final class MainVideoView extends AppCompatActivity {
    private String videoId;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video_view);
        // Entry animation; onBackPressed plays the matching exit animation.
        overridePendingTransition(R.xml.backanim, R.xml.nathing);
        videoId = getIntent().getStringExtra("videoid");
        title = getIntent().getStringExtra("Title");
        ((TextView) findViewById(R.id.videoTitle)).setText(title);
        WebView webView = (WebView) findViewById(R.id.webView);
        // The embedded YouTube player needs JavaScript to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(embedUrl(videoId, getIntent().getStringExtra("start"), getIntent().getStringExtra("endt")));
        // Runs on every creation, including recreation, so each opening appends another entry,
        // duplicates included.
        addVideo("History");
    }

    /**
     * Adds a query only for non-empty bounds. ("vid1", "10", "40") gives
     * .../embed/vid1?start=10&end=40, ("vid2", null, "") gives .../embed/vid2, and ("v", "", "40")
     * gives .../embed/v?end=40.
     */
    static String embedUrl(String videoId, String start, String end) {
        StringBuilder url = new StringBuilder("https://www.youtube.com/embed/").append(videoId);
        // The first parameter added uses '?' and any later one '&'.
        char separator = '?';
        if (start != null && !start.isEmpty()) {
            url.append(separator).append("start=").append(start);
            separator = '&';
        }
        if (end != null && !end.isEmpty()) {
            url.append(separator).append("end=").append(end);
        }
        return url.toString();
    }

    /** Appends this video to the list stored under key; the "[{'no':'no'}]" placeholder counts as empty. */
    private void addVideo(String key) {
        SharedPreferences prefs = getSharedPreferences("History", MODE_PRIVATE);
        try {
            JSONArray videos = new JSONArray(prefs.getString(key, "[{'no':'no'}]"));
            // Only index 0 is checked for the placeholder, which is discarded before the first
            // real entry is added.
            if (videos.length() > 0 && videos.getJSONObject(0).has("no")) {
                videos = new JSONArray();
            }
            // VideoUrl holds the video id, not a URL; openList and the list screens read these two
            // keys.
            videos.put(new JSONObject().put("VideoTitle", title).put("VideoUrl", videoId));
            prefs.edit().putString(key, videos.toString()).commit();
        } catch (JSONException e) {
            ToastsKt.toast(this, "Error while Requesting");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.like) {
            addVideo("Likes");
            ToastsKt.toast(this, "Added to Favorites");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish() comes first, then the transition is overridden so the exit animation replaces
        // the default one.
        finish();
        overridePendingTransition(R.xml.nathing, R.xml.exit);
    }
}
