/*
 * Drives MainActivity end to end with StandInServer answering its requests. Tests start the
 * activity, wait for tabs or a toast, switch bottom items, submit searches and open History and
 * Favorites. StandInServer.down makes the server fail, and it is reset after each test. Fragments
 * are also hosted alone with a category whose sheet is "broken" or whose playlist is "PLempty" to
 * reach their error messages. Several tests compare networkThreads() before and after refreshing
 * or searching again, expecting no change.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import static evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Intent;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The start and its tabs, search, History and ads, with the stand-in server answering. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs before every test, since start() triggers the category request immediately.
        StandInServer.install();
    }

    @After
    public void tearDown() {
        // down is static, so resetting it keeps one test's outage from leaking into the next.
        StandInServer.down = false;
    }

    private View start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for either outcome of the category fetch: the pager appears, or a toast reports a
        // failure.
        await(() -> activity.findViewById(R.id.viewpager) != null || ShadowToast.getLatestToast() != null);
        return activity.findViewById(R.id.container);
    }

    private View select(int item) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        idle();
        return activity.findViewById(R.id.container);
    }

    @Test
    public void startStoresCategoriesAndShowsPictureTabs() throws Exception {
        View tabs = start();
        // Three stored category rows give only two tabs, so one row produces no tab without
        // shifting which sheet the following tab loads.
        assertEquals(3, new JSONObject(prefs("list").getString("list", "")).getJSONArray("Sheet1").length());
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Serial Pictures", pager.getAdapter().getPageTitle(0));
        assertEquals("Actor Pictures", pager.getAdapter().getPageTitle(1));
        // the second tab follows an empty category row and loads its own row's sheet
        assertEquals(3, tabList(tabs, 1).getAdapter().getItemCount());

        BottomNavigationMenuView menu = (BottomNavigationMenuView) ((BottomNavigationView) activity.findViewById(R.id.navigation)).getChildAt(0);
        // Five bottom items, and an unselected item still shows its small label.
        assertEquals(5, menu.getChildCount());
        BottomNavigationItemView unselected = (BottomNavigationItemView) menu.getChildAt(2);
        assertEquals(View.VISIBLE, unselected.findViewById(android.support.design.R.id.smallLabel).getVisibility());
    }

    @Test
    public void startWithServerDownAndNothingStoredShowsNoTabs() {
        // Set before start() so the very first fetch fails, and nothing has been stored earlier in
        // this test.
        StandInServer.down = true;
        View tabs = start();
        assertEquals("Check Your INternet Connection", ShadowToast.getTextOfLatestToast());
        // With no stored list, the pager exists but never gets an adapter.
        assertNull(((ViewPager) tabs.findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void picturesTabShowsSheetInTwoColumnsAndRefreshes() {
        RecyclerView grid = currentTabList(start());
        // The first picture tab shows 14 rows in a two-column grid.
        assertEquals(14, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        RecyclerView.Adapter first = grid.getAdapter();
        long threads = networkThreads();
        // The refresh layout is the grid's grandparent. Refreshing must swap in a new adapter with
        // the same 14 rows and add no network thread.
        pullToRefresh((View) grid.getParent().getParent());
        await(() -> grid.getAdapter() != first);
        assertEquals(14, grid.getAdapter().getItemCount());
        assertEquals(threads, networkThreads());
    }

    @Test
    public void pictureSheetWithoutRowsSaysNoResult() {
        // Hosts the fragment alone with a category whose image sheet is "broken"; an answer
        // without rows ends in "No Result Found".
        host(new MainVideoFragment(), category("image_sheetid", "broken"));
        await(() -> "No Result Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Collects every row's message into a set, so order does not matter and identical texts count
     * once.
     */
    private static Set<String> messages(RecyclerView list) {
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            shown.add(text(row(list, i), R.id.minatext));
        }
        return shown;
    }

    @Test
    public void statusTabShowsAllMessagesWithoutLiteralBreaks() {
        start();
        Set<String> shown = messages(currentTabList(select(R.id.nav_texts)));
        assertEquals(10, shown.size());
        // A message stored with a literal line-break marker shows with the marker removed, joining
        // the two lines.
        assertTrue(shown.contains("First linesecond line"));
        assertTrue(shown.contains("Love is the answer 10."));
        // The second status tab holds three messages of its own.
        Set<String> sad = messages(tabList(activity.findViewById(R.id.container), 1));
        assertEquals(3, sad.size());
        assertTrue(sad.contains("Tears say what words cannot."));
    }

    @Test
    public void statusSheetWithoutRowsSaysServerProblem() {
        // The same broken sheet for status texts gives a server-problem toast instead.
        host(new CategoryTabsFragment(), category("text_sheetid", "broken"));
        await(() -> "Some Problem on Server".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void videoTabPagesThroughPlaylist() {
        start();
        RecyclerView list = currentTabList(select(R.id.nav_videos));
        // page 1 holds 12 items: one private video is left out, one without thumbnails skipped
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Serial song 1", text(row(list, 0), R.id.txtTitle));
        // Reaching row 9, the last of page 1, asks for the next page.
        row(list, 9);
        // more scroll events at the end before the page answers ask for it no second time
        ReflectionHelpers.callInstanceMethod(list, "dispatchOnScrolled", from(int.class, 0), from(int.class, 1));
        // Page 2 brings the count to 22 and page 3 to 24. Reaching row 23 then loads nothing more,
        // so the last page was recognised.
        await(() -> list.getAdapter().getItemCount() == 22);
        assertEquals("Serial song 13", text(row(list, 10), R.id.txtTitle));
        row(list, 21);
        await(() -> list.getAdapter().getItemCount() == 24);
        row(list, 23);
        idle();
        assertEquals(24, list.getAdapter().getItemCount());
        // The second video tab loads its own playlist, and its rows carry the tab name as their
        // subcategory.
        RecyclerView shortSongs = tabList(activity.findViewById(R.id.container), 1);
        assertEquals(5, shortSongs.getAdapter().getItemCount());
        assertEquals("Short song 1", text(row(shortSongs, 0), R.id.txtTitle));
        assertEquals("Short Songs", text(row(shortSongs, 0), R.id.txtSubCat));
    }

    @Test
    public void emptyPlaylistSaysNoVideo() {
        // A playlist with no items ends with "No video Found" on screen.
        host(new VideoTabsFragment(), category("video_sheetid", "PLempty"));
        await(() -> windowShows("No video Found"));
    }

    private SearchView searchField(android.app.Activity screen) {
        // The search view's first child is the SearchView that takes the typed query.
        return (SearchView) ((android.view.ViewGroup) screen.findViewById(R.id.search_view)).getChildAt(0);
    }

    @Test
    public void searchOpensResultsAndSearchesAgainThere() throws Exception {
        start();
        // Mixed case checks the lower-casing: the extra arrives as "kids song" and the two
        // returned records are stored.
        searchField(activity).setQuery("Kids Song", true);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("kids song", opened.getStringExtra("search"));
        assertEquals(2, new JSONArray(prefs("search").getString("search", "")).length());

        MainSearchVideo results = Robolectric.buildActivity(MainSearchVideo.class, opened).setup().get();
        RecyclerView list = results.findViewById(R.id.recyclerView);
        assertEquals("Kids title song", text(row(list, 0), R.id.txtTitle));
        long threads = networkThreads();
        // Searching again on the results screen must refill the same list and add no network
        // thread.
        searchField(results).setQuery("violin", true);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Sad violin theme", text(row(list, 0), R.id.txtTitle));
        assertEquals("Search: violin", results.getSupportActionBar().getTitle());
        searchField(results).setQuery("no such song", true);
        await(() -> list.getAdapter().getItemCount() == 0);
        // A query containing % must be escaped to find its song.
        searchField(results).setQuery("100% love", true);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("100% love song", text(row(list, 0), R.id.txtTitle));
        assertEquals(threads, networkThreads());
    }

    @Test
    public void historyMenuShowsRecordedVideosNewestFirst() {
        // Each play appends to History in the order one, two, so the menu must list two first.
        for (String id : new String[] {"one", "two"}) {
            Intent play = new Intent(context(), MainVideoView.class).putExtra("videoid", id).putExtra("Title", "Song " + id);
            Robolectric.buildActivity(MainVideoView.class, play).setup();
        }
        start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.history));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        VideoMainListSet list = Robolectric.buildActivity(VideoMainListSet.class, opened).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals("Song two", text(row(rows, 0), R.id.txtTitle));
        assertEquals("Song one", text(row(rows, 1), R.id.txtTitle));
    }

    @Test
    public void emptyFavoritesOnlyToast() {
        start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.favorites));
        // With nothing liked, only the toast appears and no screen starts.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Video Found", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With ads on, grid position 12 must span both columns and status row 7 must show its ad
     * frame. With ads off neither holds, and row 6 never shows an ad frame.
     */
    private void checkAds(boolean ads) {
        prefs("ads").edit().putBoolean("ads", ads).commit();
        RecyclerView grid = currentTabList(start());
        row(grid, 12);
        assertEquals(ads ? 2 : 1, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(12));
        RecyclerView texts = currentTabList(select(R.id.nav_texts));
        assertEquals(ads ? View.VISIBLE : View.GONE, row(texts, 7).findViewById(R.id.ad_frame).getVisibility());
        assertEquals(View.GONE, row(texts, 6).findViewById(R.id.ad_frame).getVisibility());
    }

    @Test
    public void adsOnGiveAdRows() {
        checkAds(true);
    }

    @Test
    public void adsOffGiveNone() {
        checkAds(false);
    }
}
