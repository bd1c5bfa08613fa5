/*
 * Shows a list of videos for a search term and lets the user run new searches against a remote
 * JSON endpoint. On creation it reads the term from the launching intent, fills the list from a
 * JSON array saved under the "search" preference key, and loads an interstitial ad that is handed
 * to each list adapter. A submitted query is lowercased and passed to searchVideos, which sends a
 * GET request on the shared Volley queue. A response holding a "records" array replaces the
 * adapter and the title, and each outcome hides the loader. Views are fetched through
 * findCachedView, which keeps looked-up views in a map.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.HashMap;

import org.jetbrains.anko.ToastsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MainSearchVideo extends AppCompatActivity {
    public SharedPreferences searchPreferences;
    private InterstitialAd interstitialAd;
    /**
     * Maps a boxed view id to its view; created lazily on the first lookup.
     */
    private HashMap viewCache;
    private String searchQuery = " ";
    private JSONArray searchResults = new JSONArray();
    // One request queue serves every search of this screen; it stops with the screen.
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_search_video);
        this.requestQueue = Volley.newRequestQueue(this);
        overridePendingTransition(R.xml.backanim, R.xml.nathing);
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbarTop));
        this.searchPreferences = getSharedPreferences("search", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.interstitialAd = new InterstitialAd(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.setAdUnitId(getString(R.string.interstial_ads));
        this.interstitialAd.loadAd(adRequest);
        this.searchQuery = getIntent().getStringExtra("search");
        actionBar.setTitle("Search: " + this.searchQuery);
        // With nothing stored, the list starts from a one-element array. A stored string that is
        // not a JSON array makes the constructor throw, which ends onCreate.
        String stored = this.searchPreferences.getString("search", "[{'no':'no'}]");
        try {
            this.searchResults = new JSONArray(stored);
        } catch (JSONException e) {
            throw MainSearchVideo.<RuntimeException>sneakyThrow(e);
        }
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The same ad instance is reused by this adapter and by every adapter built later in
        // searchVideos.
        recyclerView.setAdapter(new VideoListAdapter4(this.searchResults, this.interstitialAd));
        ((MaterialSearchView) findCachedView(R.id.search_view)).setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MainSearchVideo.this.searchVideos(query.toLowerCase());
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing triggers a search only past 1000 characters, so in practice searches run
                // on submit.
                if (newText.length() > 1000) {
                    MainSearchVideo.this.searchVideos(newText.toLowerCase());
                }
                return false;
            }
        });
    }

    public final void searchVideos(final String str) {
        MKLoader loader = (MKLoader) findCachedView(R.id.loader);
        // The loader shows until a response or error arrives.
        loader.setVisibility(View.VISIBLE);
        // The query is percent-encoded as UTF-8; spaces become %20.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, EncodedStrings.textSeven + Uri.encode(str), (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("records")) {
                        MKLoader loader = (MKLoader) MainSearchVideo.this.findCachedView(R.id.loader);
                        loader.setVisibility(View.GONE);
                        RecyclerView recyclerView = (RecyclerView) MainSearchVideo.this.findCachedView(R.id.recyclerView);
                        recyclerView.setLayoutManager(new LinearLayoutManager(MainSearchVideo.this));
                        JSONArray records = response.getJSONArray("records");
                        // A fresh adapter replaces the old one, so the list shows only this
                        // response's records. The list from preferences is not merged in.
                        recyclerView.setAdapter(new VideoListAdapter4(records, interstitialAd));
                        ActionBar actionBar = MainSearchVideo.this.getSupportActionBar();
                        // The title shows the lowercased query as sent, not the text as typed.
                        actionBar.setTitle("Search: " + str);
                    } else {
                        ToastsKt.toast(MainSearchVideo.this, "Somthing Went Wrong");
                        MKLoader loader = (MKLoader) MainSearchVideo.this.findCachedView(R.id.loader);
                        loader.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastsKt.toast(MainSearchVideo.this, "Some Problem on Server");
                    MKLoader loader = (MKLoader) MainSearchVideo.this.findCachedView(R.id.loader);
                    loader.setVisibility(View.GONE);
                } catch (Exception e) {
                    ToastsKt.toast(MainSearchVideo.this, "Some Problem on Server");
                    MKLoader loader = (MKLoader) MainSearchVideo.this.findCachedView(R.id.loader);
                    loader.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastsKt.toast(MainSearchVideo.this, "Some Problem on Server");
                MKLoader loader = (MKLoader) MainSearchVideo.this.findCachedView(R.id.loader);
                loader.setVisibility(View.GONE);
            }
        });
        // Without the cache, repeating the same query always goes back to the network.
        request.setShouldCache(false);
        // Each attempt waits up to 50000 ms, with one retry. A multiplier of 1.0 keeps the retry's
        // timeout at 50000 ms, so a dead server can hold the loader for about 100 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        this.requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue means responses still pending are not delivered to this finished
        // screen.
        this.requestQueue.stop();
    }

    // Looks up a view by id once and caches it for later calls
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        // A missing id stores null, so each later call for that id searches the layout again.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        finish();
        // The transition is set after finish so that it applies to this screen's exit animation.
        overridePendingTransition(R.xml.nathing, R.xml.exit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        ((MaterialSearchView) findCachedView(R.id.search_view)).setMenuItem(menu.findItem(R.id.action_search));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow closes the screen with the same animation as the back button.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.xml.nathing, R.xml.exit);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original exception is rethrown as is. The RuntimeException
        // return type only lets callers write throw, which satisfies the compiler's flow check.
        throw (T) thrown;
    }
}
