/*
 * Exercises the screens reached from the home screen by building each activity from the same
 * intent extras and preferences the app uses. Search results are read from the "search"
 * preferences, History lists from the "History" preferences, and MainVideoView gets a video id
 * with an optional range. Tests chain screens by taking the intent one activity started and
 * building the next from it, and check the stored JSON after menu and dialog actions.
 * MediaStoreProvider, registered under the media authority, lets the share action write a picture.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The search results, History/Favorites lists and the video screen, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * Each record is [id, title, start, end]. The second has empty bounds, so it plays without a
     * range.
     */
    private static final String RECORDS = "[[\"vid1\",\"First song\",\"10\",\"40\"],[\"vid2\",\"Second song\",\"\",\"\"]]";

    private MainSearchVideo startSearch(String stored) {
        // Written before the activity is built, because MainSearchVideo reads it during setup.
        prefs("search").edit().putString("search", stored).commit();
        Intent intent = new Intent(context(), MainSearchVideo.class).putExtra("search", "song");
        MainSearchVideo activity = Robolectric.buildActivity(MainSearchVideo.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void searchScreenShowsStoredRecords() {
        MainSearchVideo activity = startSearch(RECORDS);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("First song", text(row(list, 0), R.id.txtTitle));
        assertEquals("Second song", text(row(list, 1), R.id.txtTitle));
        // The title is "Search: " followed by the "search" extra.
        assertEquals("Search: song", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void searchScreenReportsPlaceholderRow() {
        // The same placeholder array that MainVideoView treats as empty and deleteall stores,
        // given here as the search records.
        MainSearchVideo activity = startSearch("[{'no':'no'}]");
        // The first row is fetched before the check, and the error toast is expected from that
        // placeholder row.
        row((RecyclerView) activity.findViewById(R.id.recyclerView), 0);
        assertEquals("Error while Requesting", ShadowToast.getTextOfLatestToast());
    }

    /** An app-install ad of the test's own; the ad stand-in never fills. */
    static final NativeAppInstallAd AD = new NativeAppInstallAd() {
        // Fixed texts and a rating, so the bound views can be compared; icon and images are left
        // empty.
        public CharSequence getHeadline() { return "Ad headline"; }
        public CharSequence getBody() { return "Ad body"; }
        public CharSequence getCallToAction() { return "Install"; }
        public Image getIcon() { return null; }
        public List<Image> getImages() { return Collections.emptyList(); }
        public Double getStarRating() { return 4.0; }
    };

    @Test
    public void adRowBoundAgainHoldsOneAd() {
        RecyclerView list = startSearch(RECORDS).findViewById(R.id.recyclerView);
        FrameLayout frame = row(list, 0).findViewById(R.id.ad_frame);
        ((VideoListAdapter4) list.getAdapter()).populateAdView(frame, AD);
        ((VideoListAdapter4) list.getAdapter()).populateAdView(frame, AD);
        // Two populateAdView calls on one frame must leave a single child, so the second bind
        // replaces the ad view rather than stacking another.
        assertEquals(1, frame.getChildCount());
        assertEquals("Ad headline", text(frame, R.id.ad_headline));
    }

    @Test
    public void tappedVideoPlaysFromStartToEndAndIsRecorded() throws Exception {
        MainSearchVideo search = startSearch(RECORDS);
        // card_view2 is the row's tap target. The intent it starts is captured here rather than
        // launched.
        row((RecyclerView) search.findViewById(R.id.recyclerView), 0).findViewById(R.id.card_view2).performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(MainVideoView.class.getName(), opened.getComponent().getClassName());
        assertEquals("vid1", opened.getStringExtra("videoid"));

        // Built from the captured intent, so the extras checked below are exactly what the row
        // sent.
        ActivityController<MainVideoView> controller = Robolectric.buildActivity(MainVideoView.class, opened).setup();
        MainVideoView video = controller.get();
        WebView web = video.findViewById(R.id.webView);
        assertEquals("https://www.youtube.com/embed/vid1?start=10&end=40", shadowOf(web).getLastLoadedUrl());
        assertEquals("First song", ((TextView) video.findViewById(R.id.videoTitle)).getText().toString());
        // Opening the video alone wrote this single History entry, starting from an empty store.
        JSONArray history = new JSONArray(prefs("History").getString("History", ""));
        assertEquals(1, history.length());
        assertEquals("vid1", history.getJSONObject(0).getString("VideoUrl"));
        assertEquals("First song", history.getJSONObject(0).getString("VideoTitle"));

        // The like item appends the same id and title under Likes.
        video.onOptionsItemSelected(new RoboMenuItem(R.id.like));
        JSONArray likes = new JSONArray(prefs("History").getString("Likes", ""));
        assertEquals("vid1", likes.getJSONObject(0).getString("VideoUrl"));
    }

    @Test
    public void videoWithoutRangeEmbedsPlainUrl() {
        // There are no "start" or "endt" extras, so both arrive as null and embedUrl adds no
        // query.
        Intent intent = new Intent(context(), MainVideoView.class).putExtra("videoid", "vid2").putExtra("Title", "T");
        MainVideoView video = Robolectric.buildActivity(MainVideoView.class, intent).setup().get();
        assertEquals("https://www.youtube.com/embed/vid2", shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Stored oldest first, as MainVideoView appends. NEWEST_FIRST is what MainActivity.openList
     * builds from it: [Old, Mid, New] reversed and wrapped in "data".
     */
    private static final String STORED = "[{\"VideoTitle\":\"Old\",\"VideoUrl\":\"a\"},{\"VideoTitle\":\"Mid\",\"VideoUrl\":\"b\"},{\"VideoTitle\":\"New\",\"VideoUrl\":\"c\"}]";
    private static final String NEWEST_FIRST = "{\"data\":[{\"VideoTitle\":\"New\",\"VideoUrl\":\"c\"},{\"VideoTitle\":\"Mid\",\"VideoUrl\":\"b\"},{\"VideoTitle\":\"Old\",\"VideoUrl\":\"a\"}]}";

    private VideoMainListSet startHistory() {
        prefs("History").edit().putString("History", STORED).commit();
        // history=true gives the screen its History title and makes its deletions edit the stored
        // History list.
        Intent intent = new Intent(context(), VideoMainListSet.class).putExtra("history", true).putExtra("ListContent", NEWEST_FIRST);
        VideoMainListSet activity = Robolectric.buildActivity(VideoMainListSet.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void historyListsNewestFirstAndDeletesOneAfterYes() throws Exception {
        VideoMainListSet activity = startHistory();
        assertEquals("History", ((TextView) activity.findViewById(R.id.maintitle)).getText().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals("New", text(row(list, 0), R.id.txtTitle));
        assertEquals("Mid", text(row(list, 1), R.id.txtTitle));
        assertEquals("Old", text(row(list, 2), R.id.txtTitle));

        // The like icon on a History row asks before deleting, and answering No leaves all three
        // entries stored.
        row(list, 0).findViewById(R.id.imgLike).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, new JSONArray(prefs("History").getString("History", "")).length());

        // After Yes, the shown first row (New) is removed from the store, which keeps oldest-first
        // order. [Old, Mid] remain and the list now starts with Mid.
        row(list, 0).findViewById(R.id.imgLike).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        JSONArray left = new JSONArray(prefs("History").getString("History", ""));
        assertEquals(2, left.length());
        assertEquals("Old", left.getJSONObject(0).getString("VideoTitle"));
        assertEquals("Mid", left.getJSONObject(1).getString("VideoTitle"));
        assertEquals("Mid", text(row(list, 0), R.id.txtTitle));
    }

    @Test
    public void deleteAllStoresPlaceholderAndCloses() {
        VideoMainListSet activity = startHistory();
        // deleteall stores the placeholder rather than an empty array and then finishes the
        // screen.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.deleteall));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[{'no':'no'}]", prefs("History").getString("History", ""));
        assertTrue(activity.isFinishing());
    }

    /** The device's picture store, which the share action writes the logo into. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // MODE_CREATE lets the first open make the file, and READ_WRITE allows writing the
            // picture into it.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "logo.jpg"),
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Every update reports one changed row.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    @Test
    public void rateOpensStoreAndShareSendsAppLink() {
        // Registered under MediaStore.AUTHORITY before the screen starts, so the share action's
        // insert and write reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        VideoMainListSet activity = startHistory();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // Rate opens this package's store page through a market: URI.
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The message text must end with the Play Store link for the same package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        assertEquals("image/*", share.getType());
        assertEquals("content://media/external/images/media/1", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void searchIntentShowsItsQuery() {
        // An ACTION_SEARCH intent with an empty data list; the screen is expected to toast the
        // query text.
        Intent intent = new Intent(context(), VideoMainListSet.class).setAction(Intent.ACTION_SEARCH)
                .putExtra("query", "kids songs").putExtra("ListContent", "{\"data\":[]}");
        Robolectric.buildActivity(VideoMainListSet.class, intent).setup();
        assertEquals("kids songs", ShadowToast.getTextOfLatestToast());
    }
}
