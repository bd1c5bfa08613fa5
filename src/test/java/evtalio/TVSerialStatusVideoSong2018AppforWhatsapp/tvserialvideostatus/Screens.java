/*
 * Static helpers for Robolectric screen tests, all driving the main looper. idle runs its due
 * tasks, and await repeats that until a condition holds or ten seconds pass, which is how answers
 * coming back from other threads are waited for. currentTabList and tabList build on await to find
 * a tab's list once its adapter is set, and row lays a list out so a position has a view. The rest
 * host a fragment, start a refresh, press the confirm dialog or search the windows for a text.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import com.android.volley.NetworkDispatcher;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Helpers shared by the screen tests: waiting for the stand-in server's answers, rows, dialogs. */
final class Screens {
    private Screens() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; Volley and the image loaders answer from other threads. */
    static void await(BooleanSupplier condition) {
        // Ten-second deadline on the wall clock, since the threads being waited on run in real
        // time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idle before testing, so results other threads posted to the main looper are
            // delivered first; the deadline is checked only after the condition, so a condition
            // that holds at the deadline still passes.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short sleep lets the other threads get on; an interrupt fails the test instead
                // of being swallowed.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** How many Volley network threads are running: each request queue starts four. */
    static long networkThreads() {
        // Counts every live thread, so dispatchers of queues from earlier tests that are still
        // running are counted too.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Lays the list out at a phone's size and returns the row at position. */
    static View row(RecyclerView list, int position) {
        // Rows exist only after a layout at a fixed size, and scrollToPosition takes effect on the
        // next layout, hence the second pass. The holder is null if the position is not laid out,
        // so the position must be within the adapter.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list of the pager's current tab, once its adapter is set. */
    static RecyclerView currentTabList(View tabs) {
        // Looks the list up again on each try, because it may not exist yet when waiting starts.
        await(() -> {
            RecyclerView list = tabs.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null;
        });
        return tabs.findViewById(R.id.recyclerView);
    }

    /** The list of the pager's tab at place, once its adapter is set. */
    static RecyclerView tabList(View tabs, int place) {
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        // Idle so the pager creates the page; searching only that page's view keeps a neighbouring
        // tab's list, which ViewPager keeps attached, from being found.
        pager.setCurrentItem(place);
        idle();
        return currentTabList(((FragmentPagerItemAdapter) pager.getAdapter()).getPage(place).getView());
    }

    /** Pulls to refresh, as the refresh layout does on a pull. */
    static void pullToRefresh(View page) {
        SwipeRefreshLayout layout = page.findViewById(R.id.refreshLayout);
        // SwipeRefreshLayout has no getter for its listener, so the private field is read; the
        // spinner is set showing before onRefresh, as on a real pull.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        layout.setRefreshing(true);
        listener.onRefresh();
    }

    /** Shows a tab fragment in a bare activity, with the category list given. */
    static View host(Fragment fragment, String list) {
        // commit() writes at once, so the fragment reads this value when it is created below;
        // commitNow makes getView non-null on return.
        prefs("list").edit().putString("list", list).commit();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    static String category(String key, String sheetId) {
        // One Sheet1 row with fixed fields and empty sheet ids, then the given pair unescaped:
        // category("k", "7") ends with ,"k":"7"}]}.
        return "{\"Sheet1\":[{\"image\":\"A\",\"image_sheetid\":\"\",\"text\":\"A\",\"text_sheetid\":\"\",\"video\":\"A\",\"video_sheetid\":\"\",\""
                + key + "\":\"" + sheetId + "\"}]}";
    }

    /** Answers the latest "Are you sure?" dialog with the given button. */
    static void answer(int button) {
        // ShadowAlertDialog tracks only framework AlertDialogs; the message is checked first, so
        // pressing a button of some other dialog fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Runs what the click posted to the main looper before the caller checks.
        idle();
    }

    /** Whether a window (a SuperToast shows in its own) holds a text view with this text. */
    static boolean windowShows(String text) {
        // A toast's window is not part of any activity's view tree, so every root view the process
        // holds is searched.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            if (holds(windows.getRootView(name), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(View view, String text) {
        // contentEquals compares characters, so styled text matches too; the search is depth-first
        // and stops at the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
