/*
 * Builds a swipeable tab strip of text categories from the category list cached in
 * SharedPreferences under the key "list". The stored JSON's "Sheet1" array is walked in order, and
 * each row with a non-empty "text_sheetid" becomes a tab titled by its "text" field and backed by
 * VideoListFragment2, which gets the row index as its "row" argument. When nothing is stored, only
 * a toast is shown over the empty layout. Checked JSON exceptions leave onCreateView unchecked
 * through sneakyThrow.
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

public final class CategoryTabsFragment extends android.support.v4.app.Fragment {
	public View rootView;
	public ArrayList<android.support.v4.app.Fragment> fragments;
	public JSONArray jsonArray;
	public SharedPreferences categoryPrefs;

	private HashMap viewCache;
	private String jsonString = "null";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			this.rootView = inflater.inflate(R.layout.mainvideolayout, container, false);
			this.fragments = new ArrayList<>();
			this.categoryPrefs = rootView.getContext().getSharedPreferences("list", Context.MODE_PRIVATE);
			// "null" is both the default for a missing key and the sentinel tested below, so a
			// stored literal "null" is treated the same as no list at all.
			this.jsonString = this.categoryPrefs.getString("list", "null");

			if (!"null".equals(this.jsonString)) {
				android.support.v4.app.FragmentActivity activity = this.getActivity();
				FragmentPagerItems.Creator pagerItems = FragmentPagerItems.with(activity.getApplicationContext());
				this.jsonArray = new JSONObject(this.jsonString).getJSONArray("Sheet1");
				// loop indexes Sheet1 directly and is passed on unchanged, so skipped rows leave
				// gaps: with sheet ids "" and "a1", the single tab carries row 1, not 0, and the
				// page reads that same row back.
				int loop = 0;

				while (true) {
					// Once every row has been visited, the collected items go to an adapter on the
					// child fragment manager, so the tab pages belong to this fragment; the tab
					// strip can only be bound after the pager has its adapter.
					if (loop >= this.jsonArray.length()) {
						FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(this.getChildFragmentManager(), pagerItems.create());
						ViewPager viewPager = rootView.findViewById(R.id.viewpager);
						viewPager.setAdapter(adapter);
						SmartTabLayout viewPagerTab = rootView.findViewById(R.id.viewpagertab);
						viewPagerTab.setViewPager(viewPager);
						return rootView;
					}

					// only categories with a sheet id get a tab
					if (!"".equals(this.jsonArray.getJSONObject(loop).getString("text_sheetid"))) {
						// Only the class is registered; the pager adapter creates the instance.
						pagerItems.add(this.jsonArray.getJSONObject(loop).getString("text"), VideoListFragment2.class, new Bundler().putInt("row", loop).get());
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
		// The null check lets this run even when no cache exists; onDestroyView calls it after the
		// superclass has torn the view down.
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
		// The unchecked cast means the original throwable keeps its own type as it propagates; the
		// RuntimeException return type only lets callers write throw so the compiler sees the
		// method end.
		throw (T) thrown;
	}
}
