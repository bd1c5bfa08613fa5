/*
 * Shows one category's items in a two-column grid. It looks up the stored category row given by
 * the "row" argument and requests a JSON object with Volley from a URL built from a fixed prefix
 * and that row's "image_sheetid". When the reply holds a "Sheet1" array, its entries go to a new
 * AdImageAdapter together with a freshly loading interstitial. An MKLoader spinner is visible
 * while the first request is out, and every outcome of that request hides it. Pull-to-refresh
 * sends the same request on the same queue and also ends the refresh animation. When the "ads"
 * preference is true, a span lookup lets view type 1 fill a whole row. The queue is stopped when
 * the view is destroyed.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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

import org.jetbrains.anko.ToastsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the grid for one category tab. The "row" argument picks an entry of the stored "Sheet1"
 * list, and that entry's "image_sheetid" builds the request URL. The first load and
 * pull-to-refresh fetch the same URL and rebuild the adapter.
 */
@SuppressLint("ValidFragment")
public final class VideoListFragment extends Fragment {

    /**
     * Set in onCreateView. Every callback below finds the loader, grid and refresh layout through
     * it, so they depend on it being assigned first.
     */
    public View rootView;
    private HashMap viewCache;
    public SharedPreferences categoryList;
    public JSONArray itemsArray;
    /**
     * Holds the "Sheet1" array from the latest successful response; each success replaces it and
     * passes it to a new adapter.
     */
    public JSONArray mainJson;
    public SharedPreferences sharedAds;
    /**
     * Each successful response replaces this with a newly loading instance, and the new adapter
     * receives that instance.
     */
    private InterstitialAd mInterstitialAd;
    // One request queue serves the first load and the refreshes; it stops with the view.
    private RequestQueue mQueue;
    private String placeholder = "null";
    private String listJson = "null";
    private boolean isLoaded = true;
    private int spanCount = 1;
    /**
     * Mirrors the "ads" preference, which defaults to false. It is read here and read again on
     * each successful refresh.
     */
    private boolean adsEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.videolist, container, false);
            categoryList = rootView.getContext().getSharedPreferences("list", Context.MODE_PRIVATE);
            listJson = categoryList.getString("list", "null");
            // The "null" default is not a JSON object, so this parse only succeeds when a list has
            // been stored. Otherwise the JSONException is rethrown unchecked.
            itemsArray = new JSONObject(listJson).getJSONArray("Sheet1");
            // Index of this tab's category row, which MainVideoFragment stored in this fragment's
            // arguments; it is captured for the refresh listener too.
            final int position = getArguments().getInt("row");
            mInterstitialAd = new InterstitialAd(rootView.getContext());
            AdRequest adRequest = new AdRequest.Builder().build();
            String intersiteId = getString(R.string.interstial_ads);
            mInterstitialAd.setAdUnitId(intersiteId);
            // Starts loading an interstitial as soon as the view exists. A successful response
            // replaces it with another instance.
            mInterstitialAd.loadAd(adRequest);
            MKLoader mkLoader = (MKLoader) rootView.findViewById(R.id.loader);
            // Shown until the first response, an error or an exception hides it.
            mkLoader.setVisibility(View.VISIBLE);
            final GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), 2);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(layoutManager);
            sharedAds = rootView.getContext().getSharedPreferences("ads", Context.MODE_PRIVATE);
            // Without the lookup, every item takes one of the two cells.
            adsEnabled = sharedAds.getBoolean("ads", false);
            if (adsEnabled) {
                // View type 0 takes one cell, view type 1 takes the whole row
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int i) {
                        // Asks whichever adapter is on the grid at layout time, so the lookup
                        // follows the adapter set by the latest load.
                        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                        switch (recyclerView.getAdapter().getItemViewType(i)) {
                            case 0:
                                return 1;
                            case 1:
                                // With a span count of 2, this returns 2, so a type 1 item fills
                                // the row.
                                return layoutManager.getSpanCount();
                            default:
                                return -1;
                        }
                    }
                });
            }
            StringBuilder stringBuilder = new StringBuilder();
            // The URL is the fixed prefix followed directly by the category id, with no separator
            // added.
            stringBuilder.append(EncodedStrings.textFour);
            // getJSONObject throws JSONException if position is outside the stored array; that
            // exception is rethrown unchecked.
            JSONObject item = itemsArray.getJSONObject(position);
            stringBuilder.append(item.getString("image_sheetid"));
            String url = stringBuilder.toString();
            mQueue = Volley.newRequestQueue(rootView.getContext());
            // The null body makes this a plain GET. Volley delivers both listeners on the main
            // thread.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jSONObject) {
                    try {
                        // A reply without "Sheet1" leaves the grid as it is and only reports "No
                        // Result Found".
                        if (jSONObject.has("Sheet1")) {
                            mInterstitialAd = new InterstitialAd(rootView.getContext());
                            AdRequest adRequest = new AdRequest.Builder().build();
                            String intersiteId = getString(R.string.interstial_ads);
                            mInterstitialAd.setAdUnitId(intersiteId);
                            mInterstitialAd.loadAd(adRequest);
                            mainJson = new JSONArray();
                            mainJson = jSONObject.getJSONArray("Sheet1");
                            MKLoader mkLoader = (MKLoader) rootView.findViewById(R.id.loader);
                            mkLoader.setVisibility(View.GONE);
                            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                            // A new adapter replaces the previous one, so the grid shows only the
                            // latest array.
                            recyclerView.setAdapter(new AdImageAdapter(mainJson, mInterstitialAd));
                        } else {
                            MKLoader mkLoader2 = (MKLoader) rootView.findViewById(R.id.loader);
                            mkLoader2.setVisibility(View.GONE);
                            Context context = rootView.getContext();
                            ToastsKt.toast(context, "No Result Found");
                        }
                    } catch (JSONException e) {
                        MKLoader mkLoader3 = (MKLoader) rootView.findViewById(R.id.loader);
                        mkLoader3.setVisibility(View.GONE);
                        e.printStackTrace();
                    } catch (Exception e2) {
                        MKLoader mkLoader4 = (MKLoader) rootView.findViewById(R.id.loader);
                        mkLoader4.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    MKLoader mkLoader = (MKLoader) rootView.findViewById(R.id.loader);
                    mkLoader.setVisibility(View.GONE);
                    Context context = rootView.getContext();
                    // String.valueOf turns a null error message into the text "null" instead of
                    // failing.
                    ToastsKt.toast(context, String.valueOf(volleyError.getMessage()));
                }
            });
            // Turning off Volley's cache makes the first load and every refresh go to the network
            // instead of reusing a cached reply.
            jsonObjectRequest.setShouldCache(false);
            mQueue.add(jsonObjectRequest);
            LiquidRefreshLayout refreshLayout = (LiquidRefreshLayout) rootView.findViewById(R.id.refreshLayout);
            // The listener's refreshing() handler repeats the whole first load: URL, request, layout
            // manager, span lookup, interstitial and adapter.
            refreshLayout.setOnRefreshListener(new LiquidRefreshLayout.OnRefreshListener() {
                @Override
                public void completeRefresh() {
                }

                // Every outcome (data, no "Sheet1", JSON error, other error, network error) hides
                // the loader and ends with finishRefreshing() on the refresh layout.
                @Override
                public void refreshing() {
                    try {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(EncodedStrings.textFour);
                        // Same category row as the first load, read through the getter.
                        JSONObject item = getItemsArray().getJSONObject(position);
                        stringBuilder.append(item.getString("image_sheetid"));
                        String url = stringBuilder.toString();
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                                (JSONObject) null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jSONObject) {
                                try {
                                    if (jSONObject.has("Sheet1")) {
                                        // Each successful refresh installs a new two-column
                                        // manager. The span lookup below captures this instance,
                                        // so it reports that manager's span count.
                                        final GridLayoutManager refreshLayoutManager =
                                                new GridLayoutManager(rootView.getContext(), 2);
                                        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                                        recyclerView.setLayoutManager(refreshLayoutManager);
                                        sharedAds = rootView.getContext().getSharedPreferences("ads", Context.MODE_PRIVATE);
                                        // Reading the preference again on each refresh means a
                                        // change to "ads" takes effect without recreating the
                                        // view.
                                        adsEnabled = sharedAds.getBoolean("ads", false);
                                        if (adsEnabled) {
                                            refreshLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int i) {
                                                    RecyclerView recyclerView =
                                                            (RecyclerView) rootView.findViewById(R.id.recyclerView);
                                                    switch (recyclerView.getAdapter().getItemViewType(i)) {
                                                        case 0:
                                                            return 1;
                                                        case 1:
                                                            return refreshLayoutManager.getSpanCount();
                                                        default:
                                                            return -1;
                                                    }
                                                }
                                            });
                                        }
                                        // Each refreshed adapter gets its own newly loading
                                        // interstitial, just as on the first load.
                                        mInterstitialAd = new InterstitialAd(rootView.getContext());
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        String intersiteId = getString(R.string.interstial_ads);
                                        mInterstitialAd.setAdUnitId(intersiteId);
                                        mInterstitialAd.loadAd(adRequest);
                                        mainJson = new JSONArray();
                                        mainJson = jSONObject.getJSONArray("Sheet1");
                                        MKLoader mkLoader = (MKLoader) rootView.findViewById(R.id.loader);
                                        mkLoader.setVisibility(View.GONE);
                                        RecyclerView recyclerView2 = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                                        // Replaces the adapter with one built from the refreshed
                                        // array; finishRefreshing follows so the pull animation
                                        // stops.
                                        recyclerView2.setAdapter(new AdImageAdapter(mainJson, mInterstitialAd));
                                        ((LiquidRefreshLayout) rootView.findViewById(R.id.refreshLayout)).finishRefreshing();
                                    } else {
                                        MKLoader mkLoader2 = (MKLoader) rootView.findViewById(R.id.loader);
                                        mkLoader2.setVisibility(View.GONE);
                                        Context context = rootView.getContext();
                                        ToastsKt.toast(context, "No Result Found");
                                        ((LiquidRefreshLayout) rootView.findViewById(R.id.refreshLayout)).finishRefreshing();
                                    }
                                } catch (JSONException e) {
                                    // A "Sheet1" that is not an array lands here. The animation
                                    // still stops, so the layout can be pulled again.
                                    MKLoader mkLoader3 = (MKLoader) rootView.findViewById(R.id.loader);
                                    mkLoader3.setVisibility(View.GONE);
                                    e.printStackTrace();
                                    ((LiquidRefreshLayout) rootView.findViewById(R.id.refreshLayout)).finishRefreshing();
                                } catch (Exception e2) {
                                    MKLoader mkLoader4 = (MKLoader) rootView.findViewById(R.id.loader);
                                    mkLoader4.setVisibility(View.GONE);
                                    ((LiquidRefreshLayout) rootView.findViewById(R.id.refreshLayout)).finishRefreshing();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A network failure toasts its message and still ends the refresh.
                                MKLoader mkLoader2 = (MKLoader) rootView.findViewById(R.id.loader);
                                mkLoader2.setVisibility(View.GONE);
                                Context context = rootView.getContext();
                                ToastsKt.toast(context, String.valueOf(volleyError.getMessage()));
                                ((LiquidRefreshLayout) rootView.findViewById(R.id.refreshLayout)).finishRefreshing();
                            }
                        });
                        jsonObjectRequest.setShouldCache(false);
                        // Reuses the queue built during onCreateView instead of creating one per
                        // refresh.
                        mQueue.add(jsonObjectRequest);
                    } catch (JSONException e) {
                        // A failed row lookup is rethrown unchecked from inside the listener.
                        throw sneakyThrow(e);
                    }
                }
            });
            return rootView;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void setSharedAds(SharedPreferences sharedAds) {
        this.sharedAds = sharedAds;
    }

    public final void setMainJson(JSONArray mainJson) {
        this.mainJson = mainJson;
    }

    public final void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    /**
     * The refresh listener reads the category array through this getter.
     */
    public final JSONArray getItemsArray() {
        return itemsArray;
    }

    public final JSONArray getMainJson() {
        return mainJson;
    }

    public final SharedPreferences getSharedAds() {
        return sharedAds;
    }

    public final boolean getAdsEnabled() {
        return adsEnabled;
    }

    /**
     * Clears viewCache only when it exists.
     */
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
        // mQueue is assigned in onCreateView before it returns, so it is set by the time the view
        // is destroyed. Stopping it halts the queue's dispatch threads.
        mQueue.stop();
        clearViewCache();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original checked exception is thrown as is; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
