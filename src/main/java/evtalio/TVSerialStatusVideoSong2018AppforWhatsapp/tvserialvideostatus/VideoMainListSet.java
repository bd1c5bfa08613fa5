/*
 * Shows a list of videos in a RecyclerView, parsed from the "data" array of the JSON string extra
 * "ListContent". The title and list type are set to history or likes according to boolean extras.
 * An interstitial ad is created and loaded in onCreate and handed to VideoListAdapter2 together
 * with the list and its type. The options menu can reset the stored History or Likes string in the
 * "History" preferences after a confirmation dialog, open the store listing, or share a link with
 * the logo image. Views are looked up through a lazily built id cache.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

import org.jetbrains.anko.ToastsKt;
import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoMainListSet extends AppCompatActivity {
    private boolean enabled = true;
    /**
     * Holds "", "history" or "likes"; it is passed to the adapter and decides which preference key
     * the delete action resets.
     */
    public String listType;
    public JSONArray mainJsonList;
    private InterstitialAd interstitialAd;
    public SharedPreferences historyPrefs;

    /**
     * Maps view ids to views already found; created on first use by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Acts only on ACTION_SEARCH intents, and then needs the "query" extra to be present because
     * toString() is called on it.
     */
    private final void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            ToastsKt.toast(this, intent.getStringExtra("query").toString());
        }

    }

    public final SharedPreferences getHistoryPrefs() {
        return this.historyPrefs;
    }

    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_video_main_list_set);
            this.overridePendingTransition(R.xml.backanim, R.xml.nathing);
            this.setSupportActionBar((Toolbar)this.findCachedView(R.id.toolbarTop));
            ActionBar actionBar = this.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Both lists share this one preferences file, stored under the keys "History" and
            // "Likes".
            this.historyPrefs = this.getSharedPreferences("History", Context.MODE_PRIVATE);
            this.handleSearchIntent(this.getIntent());
            this.interstitialAd = new InterstitialAd(this);
            AdRequest adRequest = new AdRequest.Builder().build();
            this.interstitialAd.setAdUnitId(this.getString(R.string.interstial_ads));
            this.interstitialAd.loadAd(adRequest);
            // This is the default when neither flag is set; if both are set, the likes check runs
            // second and its type and title win.
            this.listType = "";
            if(this.getIntent().getBooleanExtra("history", false)) {
                this.listType = "history";
                TextView mainTitle = (TextView)this.findCachedView(R.id.maintitle);
                mainTitle.setText("History");
            }

            if(this.getIntent().getBooleanExtra("likes", false)) {
                this.listType = "likes";
                TextView favoritesTitle = (TextView)this.findCachedView(R.id.maintitle);
                favoritesTitle.setText("Favorites Video");
            }

            // A missing extra or JSON without a "data" array makes onCreate throw, and checked
            // JSON errors are passed on by sneakyThrow.
            this.mainJsonList = new JSONObject(this.getIntent().getStringExtra("ListContent")).getJSONArray("data");
            RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new VideoListAdapter2(this.mainJsonList, this.interstitialAd, this.listType));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.muni_history, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                this.overridePendingTransition(R.xml.nathing, R.xml.exit);
                return true;

            case R.id.deleteall:
                // Any type other than "history", including the empty default, makes the delete
                // action reset Likes.
                String currentType = this.listType;

                DialogInterface.OnClickListener dialogClickListener;
                if("history".equals(currentType)) {
                    dialogClickListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            switch(i) {
                                // The "No" button shares this listener but reaches only the empty
                                // default.
                                case DialogInterface.BUTTON_POSITIVE:

                                    // Overwrites the key with a one-element placeholder array
                                    // instead of removing it, commits synchronously, then closes
                                    // the screen with the exit animation.
                                    SharedPreferences.Editor editor = VideoMainListSet.this.getHistoryPrefs().edit();
                                    editor.putString("History", "[{'no':'no'}]");
                                    editor.commit();
                                    VideoMainListSet.this.finish();
                                    VideoMainListSet.this.overridePendingTransition(R.xml.nathing, R.xml.exit);
                                default:
                            }
                        }
                    };
                    new AlertDialog.Builder(this, R.style.MyAlertDialogTheme).setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
                } else {
                    dialogClickListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            switch(i) {
                                // Mirrors the history branch, but for the Likes key.
                                case DialogInterface.BUTTON_POSITIVE:

                                    SharedPreferences.Editor editor = VideoMainListSet.this.getHistoryPrefs().edit();
                                    editor.putString("Likes", "[{'no':'no'}]");
                                    editor.commit();
                                    VideoMainListSet.this.finish();
                                    VideoMainListSet.this.overridePendingTransition(R.xml.nathing, R.xml.exit);
                                default:
                            }
                        }
                    };
                    new AlertDialog.Builder(this, R.style.MyAlertDialogTheme).setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
                }

                return true;

            case R.id.rate:
                try {
                    // Tries the store app's market URI first, and falls back to the web listing
                    // when no activity can handle it.
                    this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
                } catch (ActivityNotFoundException notFound) {
                    this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
                }

                return true;

            case R.id.share:
                String link = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                String message = "Dp Status and Video app and enjoy amazing new dp, status and video status! " + link;
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                // insertImage writes the logo into the shared image store each time Share is
                // chosen, and its returned content URI is attached as the stream.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(), BitmapFactory.decodeResource(this.getResources(), R.drawable.logo), null, null)));
                shareIntent.setType("image/*");
                this.startActivity(shareIntent);
                return true;
        }

        // Menu items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back behaves like Up: it finishes with the same exit animation instead of the default
     * transition.
     */
    public void onBackPressed() {
        this.finish();
        this.overridePendingTransition(R.xml.nathing, R.xml.exit);
    }

    /**
     * Each id is searched with findViewById once and then served from the map, so the second call
     * for R.id.recyclerView skips the search. A null result is stored too, but get then returns
     * null and the next call searches again.
     */
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler accept a checked throwable here; the cast is
        // erased at runtime, so the original exception is thrown unchanged and no value is ever
        // returned.
        throw (T) thrown;
    }
}
