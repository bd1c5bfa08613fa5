package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.madapps.liquid.LiquidRefreshLayout;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.HashMap;
import java.util.Random;

import evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus.ResourceIds.ViewIds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page shown inside the category tab pager. It fetches one category's text list, shows it in
 * shuffled order, and reloads it on pull-to-refresh.
 */
@SuppressLint("ValidFragment")
public final class VideoListFragment2 extends android.support.v4.a.i {
	public View rootView;
	public SharedPreferences categoryPrefs;

	public JSONArray mJSONArray;

	private g mInterstitialAd;
	private HashMap _$_findViewCache;
	private String defaultText = "null";
	private String jsonString = "null";
	private boolean isFirstLoad = true;
	private int pageNumber = 1;
	private boolean isRefreshEnabled = true;

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			View viewtemp = inflater.inflate(R.layout.videolist, container, false);
			this.rootView = viewtemp;
			SharedPreferences sharedPreferences = rootView.getContext().getSharedPreferences("list", Context.MODE_PRIVATE);
			this.categoryPrefs = sharedPreferences;
			SharedPreferences prefs = this.categoryPrefs;

			String listJson = prefs.getString("list", "null");
			this.jsonString = listJson;
			// With no stored list, the "null" default cannot be parsed as an object. The
			// constructor then throws, and the exception leaves this method through sneakyThrow
			// below.
			JSONObject mJsonobject = new JSONObject(this.jsonString);
			JSONArray sheet = mJsonobject.getJSONArray("Sheet1");
			this.mJSONArray = sheet;
			// index of this page within the parent tab pager
			int position = com.ogaclejapan.smarttablayout.a.a.a_2.b(h());
			Context context = rootView.getContext();
			// One interstitial is created per view and starts loading here. The same instance is
			// passed to every adapter built, both on first load and on refresh.
			mInterstitialAd = new g(context);
			c_2 adRequest = new c_2.a_2().a();

			String adUnitId = a(R.string.interstial_ads);
			mInterstitialAd.a(adUnitId);
			mInterstitialAd.a(adRequest);

			MKLoader loader = rootView.findViewById(ViewIds.loader);
			loader.setVisibility(View.VISIBLE);

			// The request URL is the textFour prefix plus this page's text_sheetid. getJSONObject
			// throws if position is past the end of Sheet1.
			String textUrl = EncodedStrings.textFour + this.mJSONArray.getJSONObject(position).getString("text_sheetid");
			com.a.a.m queue = com.a.a.a.k.a(rootView.getContext());
			com.a.a.a.h request = new com.a.a.a.h(0, textUrl, null, new com.a.a.n.b<JSONObject>() {
				@Override
				public final void a(JSONObject response) {
					try {
						RecyclerView recyclerView = rootView.findViewById(ViewIds.recyclerView);
						recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
						JSONArray qJsonArray = response.getJSONArray("Sheet1");
						// shuffleArray reorders the response array in place, so each load shows
						// the rows in a fresh random order.
						JSONArray shuffled = shuffleArray(qJsonArray);
						RecyclerView view2 = rootView.findViewById(ViewIds.recyclerView);
						view2.setAdapter(new AdMessageAdapter(shuffled, mInterstitialAd));
						MKLoader view3 = rootView.findViewById(ViewIds.loader);
						view3.setVisibility(View.GONE);
					} catch (JSONException e) {
						// On a malformed response the loader is hidden and a message is shown. Any
						// adapter set by an earlier load stays in place.
						MKLoader loader = rootView.findViewById(ViewIds.loader);
						loader.setVisibility(View.GONE);
						e.printStackTrace();
						org.a.a.a_2.a(rootView.getContext(), "Some Problem on Server");
					}

				}
			}, new com.a.a.n.a_2() {
				@Override
				public final void a(com.a.a.s error) {
					MKLoader loader = rootView.findViewById(ViewIds.loader);
					loader.setVisibility(View.GONE);
					org.a.a.a_2.a(rootView.getContext(), "Some Problem on Server");
				}
			});
			request.a(false);
			queue.a(request);

			((LiquidRefreshLayout) rootView.findViewById(ViewIds.refreshLayout)).setOnRefreshListener(new LiquidRefreshLayout.b() {
				@Override
				public void a() {
				}

				@Override
				public void b() {
					try {
						// Refresh repeats the first request, using the same position captured when
						// the view was created.
						String baseUrl = EncodedStrings.textFour + VideoListFragment2.this.getMJSONArray().getJSONObject(position).getString("text_sheetid");
						com.a.a.m queue = com.a.a.a.k.a(getRootView().getContext());
						com.a.a.a.h refreshRequest = new com.a.a.a.h(0, baseUrl, null, new com.a.a.n.b<JSONObject>() {
							@Override
							public final void a(JSONObject response) {
								try {
									RecyclerView recyclerView = getRootView().findViewById(ViewIds.recyclerView);
									recyclerView.setLayoutManager(new LinearLayoutManager(getRootView().getContext()));

									JSONArray jsArray = response.getJSONArray("Sheet1");
									JSONArray shuffled = shuffleArray(jsArray);
									RecyclerView view2 = getRootView().findViewById(ViewIds.recyclerView);
									view2.setAdapter(new AdMessageAdapter(shuffled, mInterstitialAd));
									MKLoader view3 = getRootView().findViewById(ViewIds.loader);
									view3.setVisibility(View.GONE);
									((LiquidRefreshLayout) getRootView().findViewById(ViewIds.refreshLayout)).a();
								} catch (JSONException loading) {
									((LiquidRefreshLayout) getRootView().findViewById(ViewIds.refreshLayout)).a();
									MKLoader loader = getRootView().findViewById(ViewIds.loader);
									loader.setVisibility(View.GONE);
									loading.printStackTrace();
									org.a.a.a_2.a(getRootView().getContext(), "Some Problem on Server");
								}

							}
						}, new com.a.a.n.a_2() {
							@Override
							public final void a(com.a.a.s error) {
								((LiquidRefreshLayout) getRootView().findViewById(ViewIds.refreshLayout)).a();
								MKLoader loader = getRootView().findViewById(ViewIds.loader);
								loader.setVisibility(View.GONE);
								org.a.a.a_2.a(getRootView().getContext(), "Some Problem on Server");
							}
						});
						refreshRequest.a(false);
						queue.a(refreshRequest);
					} catch (Throwable undeclared) {
						// The listener method cannot declare JSONException, so the exception is
						// rethrown unchecked.
						throw sneakyThrow(undeclared);
					}
				}

				// rethrows checked exceptions without declaring them
				private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
					throw (T) thrown;
				}
			});
			return rootView;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Fisher–Yates shuffle done in place: the argument itself is modified and returned. An empty
	 * array comes back unchanged.
	 */
	public final JSONArray shuffleArray(JSONArray array) throws JSONException {
		Random rnd = new Random();

		for (int i = array.length() - 1; i >= 0; --i) {
			// index lies in 0..i. For length 3, i=2 swaps with one of 0–2, i=1 swaps with 0 or 1,
			// and i=0 always swaps with itself.
			int index = rnd.nextInt(i + 1);
			Object temp = array.get(index);
			array.put(index, array.get(i));
			array.put(i, temp);
		}

		return array;
	}

	public final JSONArray getMJSONArray() {
		return this.mJSONArray;
	}

	public void _$_clearFindViewByIdCache() {
		if (_$_findViewCache != null) {
			_$_findViewCache.clear();
		}
	}

	public final View getRootView() {
		return rootView;
	}

	@Override
	public void f() {
		super.f();
		_$_clearFindViewByIdCache();
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
