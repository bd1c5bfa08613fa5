/*
 * Shows one category page. It reads the same cached category list, picks the row named by its
 * "row" argument, and fetches that row's sheet over HTTP with Volley, using
 * EncodedStrings.textFour followed by the row's "text_sheetid". The response's "Sheet1" array is
 * shuffled in place and shown in a RecyclerView through AdMessageAdapter, which also gets the
 * interstitial ad loaded when the view is created. A loader spinner stays visible until the first
 * response or error. Pull-to-refresh sends the same request again and also ends the refresh
 * animation. The request queue is created with each view and stopped in onDestroyView.
 */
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.madapps.liquid.LiquidRefreshLayout;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.HashMap;
import java.util.Random;

import org.jetbrains.anko.ToastsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public final class VideoListFragment2 extends android.support.v4.app.Fragment {
	public View rootView;
	public SharedPreferences categoryPrefs;

	public JSONArray sheetArray;

	private InterstitialAd mInterstitialAd;
	// One request queue serves the first load and the refreshes; it stops with the view.
	private RequestQueue queue;
	private HashMap viewCache;
	private String defaultText = "null";
	private String jsonString = "null";
	private boolean isFirstLoad = true;
	private int pageNumber = 1;
	private boolean isRefreshEnabled = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			this.rootView = inflater.inflate(R.layout.videolist, container, false);
			this.categoryPrefs = rootView.getContext().getSharedPreferences("list", Context.MODE_PRIVATE);
			this.jsonString = this.categoryPrefs.getString("list", "null");
			// There is no "null" check here, so if no list is stored, parsing "null" as a
			// JSONObject throws JSONException, which is rethrown unchecked.
			this.sheetArray = new JSONObject(this.jsonString).getJSONArray("Sheet1");
			// index of this page's category row, handed on by the parent tab pager
			int position = getArguments().getInt("row");
			// The ad is built and loaded once per view, and that one instance is handed to every
			// adapter made below, on the first load and on refreshes.
			mInterstitialAd = new InterstitialAd(rootView.getContext());
			AdRequest adRequest = new AdRequest.Builder().build();

			String adUnitId = getString(R.string.interstial_ads);
			mInterstitialAd.setAdUnitId(adUnitId);
			mInterstitialAd.loadAd(adRequest);

			MKLoader loader = rootView.findViewById(R.id.loader);
			loader.setVisibility(View.VISIBLE);

			// The row index must match the Sheet1 index used by the parent pager, which it does
			// because both read the same preferences entry.
			String textUrl = EncodedStrings.textFour + this.sheetArray.getJSONObject(position).getString("text_sheetid");
			queue = Volley.newRequestQueue(rootView.getContext());
			// The (JSONObject) null cast picks the constructor overload that takes a request body
			// and sends none, which fits a GET.
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, textUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
				@Override
				public final void onResponse(JSONObject response) {
					try {
						RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
						recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
						JSONArray sheet = response.getJSONArray("Sheet1");
						// shuffleArray reorders the response array itself and returns the same
						// object.
						JSONArray shuffled = shuffleArray(sheet);
						recyclerView.setAdapter(new AdMessageAdapter(shuffled, mInterstitialAd));
						MKLoader loader = rootView.findViewById(R.id.loader);
						loader.setVisibility(View.GONE);
					} catch (JSONException e) {
						MKLoader loader = rootView.findViewById(R.id.loader);
						loader.setVisibility(View.GONE);
						e.printStackTrace();
						ToastsKt.toast(rootView.getContext(), "Some Problem on Server");
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public final void onErrorResponse(VolleyError error) {
					MKLoader loader = rootView.findViewById(R.id.loader);
					loader.setVisibility(View.GONE);
					ToastsKt.toast(rootView.getContext(), "Some Problem on Server");
				}
			});
			// With caching off, every load and refresh goes to the network rather than Volley's
			// cached copy, so a refresh can show new rows.
			request.setShouldCache(false);
			queue.add(request);

			((LiquidRefreshLayout) rootView.findViewById(R.id.refreshLayout)).setOnRefreshListener(new LiquidRefreshLayout.OnRefreshListener() {
				@Override
				public void completeRefresh() {
				}

				@Override
				public void refreshing() {
					try {
						String baseUrl = EncodedStrings.textFour + getSheetArray().getJSONObject(position).getString("text_sheetid");
						JsonObjectRequest refreshRequest = new JsonObjectRequest(Request.Method.GET, baseUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
							@Override
							public final void onResponse(JSONObject response) {
								try {
									// A fresh layout manager and adapter replace the old list
									// entirely, so each refresh also produces a new random order.
									RecyclerView recyclerView = getRootView().findViewById(R.id.recyclerView);
									recyclerView.setLayoutManager(new LinearLayoutManager(getRootView().getContext()));

									JSONArray sheet = response.getJSONArray("Sheet1");
									JSONArray shuffled = shuffleArray(sheet);
									recyclerView.setAdapter(new AdMessageAdapter(shuffled, mInterstitialAd));
									MKLoader loader = getRootView().findViewById(R.id.loader);
									loader.setVisibility(View.GONE);
									((LiquidRefreshLayout) getRootView().findViewById(R.id.refreshLayout)).finishRefreshing();
								} catch (JSONException e) {
									((LiquidRefreshLayout) getRootView().findViewById(R.id.refreshLayout)).finishRefreshing();
									MKLoader loader = getRootView().findViewById(R.id.loader);
									loader.setVisibility(View.GONE);
									e.printStackTrace();
									ToastsKt.toast(getRootView().getContext(), "Some Problem on Server");
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public final void onErrorResponse(VolleyError error) {
								((LiquidRefreshLayout) getRootView().findViewById(R.id.refreshLayout)).finishRefreshing();
								MKLoader loader = getRootView().findViewById(R.id.loader);
								loader.setVisibility(View.GONE);
								ToastsKt.toast(getRootView().getContext(), "Some Problem on Server");
							}
						});
						refreshRequest.setShouldCache(false);
						queue.add(refreshRequest);
					} catch (Throwable undeclared) {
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
	 * Fisher–Yates shuffle: i walks down from the last index, and each slot swaps with a random
	 * index in [0, i], which makes every order equally likely. For length 3, i=2 picks from 0..2,
	 * i=1 picks from 0..1, and i=0 can only swap with itself. An empty array returns untouched.
	 */
	public final JSONArray shuffleArray(JSONArray array) throws JSONException {
		Random rnd = new Random();

		for (int i = array.length() - 1; i >= 0; --i) {
			int index = rnd.nextInt(i + 1);
			Object temp = array.get(index);
			array.put(index, array.get(i));
			array.put(i, temp);
		}

		return array;
	}

	public final JSONArray getSheetArray() {
		return this.sheetArray;
	}

	public void clearViewCache() {
		if (viewCache != null) {
			viewCache.clear();
		}
	}

	public final View getRootView() {
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dispatchers stop before the view goes away; onCreateView makes a new queue when the
		// page is shown again.
		queue.stop();
		clearViewCache();
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
