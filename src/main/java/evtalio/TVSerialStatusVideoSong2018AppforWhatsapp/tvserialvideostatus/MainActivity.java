/*
 * Runs the home screen. On a fresh launch it fetches the category list once into shared
 * preferences, then swaps a fragment into the container for whichever bottom navigation item is
 * selected. One Volley queue carries both that fetch and song searches. Search results reach
 * MainSearchVideo through the "search" preferences, and only the query travels in the intent.
 * History and Favorites are read from the "History" preferences, reversed, and passed to
 * VideoMainListSet as a JSON string. The first fragment appears only once the category fetch ends,
 * whether it succeeds or fails.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.jetbrains.anko.ToastsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start. It fetches the category list that every tab reads (prefs "list"/"list"), then shows
 * the picture tabs; the bottom navigation switches between pictures, status texts, videos and the
 * saved pictures and videos. The toolbar searches songs and opens History and Favorites.
 */
public final class MainActivity extends AppCompatActivity {
    // One request queue serves the category list and every search; it stops with the screen.
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything can call loadCategories or searchVideos, since both add their
        // requests to it.
        queue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbarTop));
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        BottomNavHelper.disableShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                show(item.getItemId());
                return true;
            }
        });
        ((MaterialSearchView) findViewById(R.id.search_view)).setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is lower-cased before it is sent and passed on, so "Kids Song" arrives
                // as "kids song".
                searchVideos(query.toLowerCase());
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // On recreation the fragment manager restores the previous fragment, so the fetch and the
        // first show() happen only on a fresh launch.
        if (savedInstanceState == null) {
            loadCategories();
        }
    }

    /** Stores the category list, then shows the chosen tab's lists; on an error a list stored earlier is shown. */
    private void loadCategories() {
        // The sheet id resource is appended to a prefix held in EncodedStrings.
        String url = EncodedStrings.textFour + getString(R.string.list_sheetid);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // commit writes synchronously, so the list is stored before show() builds a
                // fragment that reads it.
                getSharedPreferences("list", Context.MODE_PRIVATE).edit().putString("list", response.toString()).commit();
                // Shows whatever item is selected when the answer arrives, so a switch the user
                // made while waiting is kept.
                show(((BottomNavigationView) findViewById(R.id.navigation)).getSelectedItemId());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch still shows a tab; without this call the container would stay
                // empty after a network error.
                show(((BottomNavigationView) findViewById(R.id.navigation)).getSelectedItemId());
            }
        });
        // Caching is off, so every launch asks the server again instead of reusing a stored HTTP
        // response.
        request.setShouldCache(false);
        queue.add(request);
    }

    private void show(int itemId) {
        // Network answers can arrive after the user has left; no fragment is added to a finishing
        // activity.
        if (isFinishing()) {
            return;
        }
        Fragment fragment;
        if (itemId == R.id.nav_texts) {
            fragment = new CategoryTabsFragment();
        } else if (itemId == R.id.nav_videos) {
            fragment = new VideoTabsFragment();
        } else if (itemId == R.id.nav_saved_pictures) {
            fragment = SavedFilesFragment.of(false);
        } else if (itemId == R.id.nav_saved_videos) {
            fragment = SavedFilesFragment.of(true);
        } else {
            // Any other id, including the pictures item, falls back to the picture tabs.
            fragment = new MainVideoFragment();
        }
        // show() can run from a network callback after onSaveInstanceState, where a plain commit
        // would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /** Asks the search server, stores the records under prefs "search"/"search" and opens MainSearchVideo. */
    private void searchVideos(final String query) {
        // Uri.encode escapes spaces and symbols, so "100% love" is sent as "100%25%20love".
        String url = EncodedStrings.textSeven + Uri.encode(query);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without "records" counts as a failed search; an empty records array
                    // still opens the results screen.
                    if (response.has("records")) {
                        String records = response.getJSONArray("records").toString();
                        // The records go through preferences instead of the intent. commit
                        // completes the write before MainSearchVideo starts and reads it.
                        getSharedPreferences("search", Context.MODE_PRIVATE).edit().putString("search", records).commit();
                        startActivity(new Intent(MainActivity.this, MainSearchVideo.class).putExtra("search", query));
                    } else {
                        ToastsKt.toast(MainActivity.this, "Somthing Went wrong");
                    }
                } catch (JSONException e) {
                    ToastsKt.toast(MainActivity.this, "Some Problem on Server");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastsKt.toast(MainActivity.this, "Some Problem on Server");
            }
        });
        // As with the category fetch, every search reaches the server instead of a cached reply.
        request.setShouldCache(false);
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatching, so requests still waiting are not sent after the screen
        // is gone.
        queue.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search view is bound to the toolbar's search item here, because that item exists
        // only once the menu is inflated.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        ((MaterialSearchView) findViewById(R.id.search_view)).setMenuItem(menu.findItem(R.id.action_search));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.history) {
            openList("History", "history");
            return true;
        }
        if (item.getItemId() == R.id.favorites) {
            openList("Likes", "likes");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens VideoMainListSet with the videos stored under key, newest first. */
    private void openList(String key, String flag) {
        try {
            // The prefs file is "History" for both lists, and key picks "History" or "Likes". A
            // missing key yields an array holding only the placeholder, which the loop drops.
            JSONArray stored = new JSONArray(getSharedPreferences("History", Context.MODE_PRIVATE).getString(key, "[{'no':'no'}]"));
            JSONArray newestFirst = new JSONArray();
            // Walks backwards because MainVideoView appends. For example, stored [a, b, c] becomes
            // [c, b, a]. Any placeholder object is skipped wherever it sits.
            for (int i = stored.length() - 1; i >= 0; i--) {
                if (!stored.getJSONObject(i).has("no")) {
                    newestFirst.put(stored.getJSONObject(i));
                }
            }
            // Covers both a missing key and a list that held only the placeholder.
            if (newestFirst.length() == 0) {
                ToastsKt.toast(this, "No Video Found");
                return;
            }
            // Wrapped as {"data": [...]} for the "ListContent" extra. flag is "history" or "likes"
            // and is set to true.
            String content = new JSONObject().put("data", newestFirst).toString();
            startActivity(new Intent(this, VideoMainListSet.class).putExtra(flag, true).putExtra("ListContent", content));
        } catch (JSONException e) {
            ToastsKt.toast(this, "Error while Requesting");
        }
    }
}
