/*
 * Builds the tab strip for video categories from the category list cached in SharedPreferences
 * under "list". Each "Sheet1" row with a non-empty "video_sheetid" becomes a tab titled by its
 * "video" field and backed by VideoListFragment3, which receives the row index as "row". When no
 * list is stored, the layout is returned with only a toast. Checked JSON exceptions are rethrown
 * unchecked.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;

import java.util.ArrayList;
import java.util.HashMap;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoTabsFragment extends android.support.v4.app.Fragment {
	public ArrayList<android.support.v4.app.Fragment> fragments;
	public View rootView;
	public SharedPreferences categoryPrefs;
	public JSONArray jsonArray;

	private HashMap viewCache;
	private String jsonString = "null";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			this.rootView = inflater.inflate(R.layout.mainvideolayout, container, false);
			this.fragments = new ArrayList<>();
			this.categoryPrefs = rootView.getContext().getSharedPreferences("list", Context.MODE_PRIVATE);
			// The "null" default doubles as the sentinel tested next, so a missing key and a
			// stored literal "null" behave alike.
			this.jsonString = this.categoryPrefs.getString("list", "null");

			if (!"null".equals(this.jsonString)) {
				android.support.v4.app.FragmentActivity activity = this.getActivity();
				FragmentPagerItems.Creator pagerItems = FragmentPagerItems.with(activity.getApplicationContext());
				this.jsonArray = new JSONObject(this.jsonString).getJSONArray("Sheet1");
				// The row index, not the tab's position, goes into each tab's arguments: with
				// video sheet ids "v1", "", "v3", the tabs get rows 0 and 2.
				int loop = 0;

				while (true) {
					// After the last row, the items go to an adapter on the child fragment
					// manager, and the tab strip is bound only once the pager has that adapter.
					if (loop >= this.jsonArray.length()) {
						FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(this.getChildFragmentManager(), pagerItems.create());
						ViewPager viewPager = rootView.findViewById(R.id.viewpager);
						viewPager.setAdapter(adapter);
						android.support.v4.content.res.ResourcesCompat.getFont(rootView.getContext(), R.font.indieflower);
						SmartTabLayout viewPagerTab = rootView.findViewById(R.id.viewpagertab);
						viewPagerTab.setViewPager(viewPager);
						return rootView;
					}

					// only categories with a video sheet id get a tab
					if (!"".equals(this.jsonArray.getJSONObject(loop).getString("video_sheetid"))) {
						// Only the class is registered; the pager adapter creates the instance.
						pagerItems.add(this.jsonArray.getJSONObject(loop).getString("video"), VideoListFragment3.class, new Bundler().putInt("row", loop).get());
					}
					loop++;
				}
			} else {
				org.jetbrains.anko.ToastsKt.toast(rootView.getContext(), "Check Your INternet Connection");
				return rootView;
			}
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	public void clearViewCache() {
		// Safe to call when no cache has been made; it runs from onDestroyView after the
		// superclass teardown.
		if (viewCache != null) {
			viewCache.clear();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearViewCache();
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception escape undeclared with its own type; the
		// return type exists only so callers can write throw.
		throw (T) thrown;
	}
}
