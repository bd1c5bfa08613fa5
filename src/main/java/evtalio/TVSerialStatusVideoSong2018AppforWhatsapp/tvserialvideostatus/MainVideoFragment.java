/*
 * Builds the category tabs from the JSON list stored under "list" in the "list" shared
 * preferences. It reads the "Sheet1" array from that list and adds one pager tab for each row with
 * a non-empty "image_sheetid". The tab strip is then bound to the pager. If no list is stored, it
 * shows a toast and returns the layout with no adapter. A malformed list raises a JSONException,
 * which is rethrown unchecked.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.anko.ToastsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one tab per stored category. Each tab is a VideoListFragment that receives the index of
 * its category row as the "row" argument.
 */
public final class MainVideoFragment extends Fragment {

    public ArrayList<Fragment> fragments;
    public View rootView;
    public SharedPreferences categoryList;
    public JSONArray itemsArray;
    private HashMap viewCache;
    /**
     * The literal string "null" marks that no list is stored; it is also the default passed to
     * getString below, so the check that follows covers both cases.
     */
    private String listJson = "null";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.mainvideolayout, container, false);
            fragments = new ArrayList<>();
            categoryList = rootView.getContext().getSharedPreferences("list", Context.MODE_PRIVATE);
            listJson = categoryList.getString("list", "null");
            if (!listJson.equals("null")) {
                FragmentActivity activity = getActivity();
                FragmentPagerItems.Creator builder = FragmentPagerItems.with(activity.getApplicationContext());
                // The stored text must be an object holding a "Sheet1" array. Otherwise a
                // JSONException goes to the catch and out through sneakyThrow.
                itemsArray = new JSONObject(listJson).getJSONArray("Sheet1");
                for (int i = 0; i < itemsArray.length(); i++) {
                    // Rows with an empty id get no tab, but i still counts every row. So "row"
                    // indexes the full Sheet1 array, not the tab position. For example, if row 1
                    // is empty, the two tabs carry rows 0 and 2.
                    if (!itemsArray.getJSONObject(i).getString("image_sheetid").equals("")) {
                        // The tab title comes from the "image" field. Only the class and the row
                        // index are passed; the pager adapter creates the instance.
                        builder.add(itemsArray.getJSONObject(i).getString("image"), VideoListFragment.class, new Bundler().putInt("row", i).get());
                    }
                }
                // The child fragment manager makes the tab fragments belong to this fragment
                // rather than to the activity.
                FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), builder.create());
                ViewPager pager = rootView.findViewById(R.id.viewpager);
                pager.setAdapter(adapter);
                SmartTabLayout layout = rootView.findViewById(R.id.viewpagertab);
                // The strip is bound after the pager has its adapter, so it can read the tab
                // titles from that adapter.
                layout.setViewPager(pager);
            } else {
                Context context = rootView.getContext();
                ToastsKt.toast(context, "Check Your INternet Connection");
            }
            return rootView;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Clears viewCache only when it exists; the null check lets this run even when nothing was
     * ever cached.
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased at run time, so the checked exception passes through unchanged
        // without a throws clause. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
