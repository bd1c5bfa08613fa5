/*
 * Shows one category's YouTube playlist as a scrolling list, with more pages loaded at the bottom
 * and pull-to-refresh. onCreateView reads the category table and the API key from shared
 * preferences and starts loading an interstitial ad. It then requests the first page of 12
 * playlist items and turns each item into an {id, title, imageurl} object for VideoInfoAdapter.
 * The scroll listener uses nextPageToken, videoCount and canLoadMore to request each following
 * page and append it to videoArray. The refresh listener requests the first page again and
 * replaces the list, and onDestroyView stops the request queue.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.github.johnpersano.supertoasts.SuperToast
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.madapps.liquid.LiquidRefreshLayout
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("ValidFragment")
class VideoListFragment3 : android.support.v4.app.Fragment() {

    /**
     * Page token from the latest non-empty response; null ends scroll paging. A response with an
     * empty items array leaves it as it was.
     */
    var nextPageToken: String? = null
    /**
     * Raw item count of the latest non-empty response, counting private and thumbnail-less items
     * too. For example, a page of 12 items with 2 private ones sets 12 and shows 10 rows, so
     * paging still goes on.
     */
    var videoCount: Int = 0
    /**
     * The videoId of the last item with thumbnails in the latest response, private ones included;
     * it is only written in this class.
     */
    var lastVideoId: String? = null
    private var viewCache: java.util.HashMap<*, *>? = null
    lateinit var rootView: View
    lateinit var adsPrefs: SharedPreferences
    lateinit var categoryPrefs: SharedPreferences
    /**
     * The "Sheet1" array parsed from the JSON text stored under "list". Each entry is one category
     * row holding "video_sheetid" and "video".
     */
    lateinit var sheetArray: JSONArray
    lateinit var apiKey: String
    /**
     * The array the current adapter was built with. Paging grows it in place, while the first load
     * and a successful refresh replace it.
     */
    lateinit var videoArray: JSONArray
    private var placeholder: String? = "null"
    /**
     * Raw JSON text read from the "list" preferences and parsed on the line that fills sheetArray.
     */
    private var listJson = "null"
    /**
     * Created and loaded once per view; every VideoInfoAdapter built by the first load or a
     * refresh is given this same instance.
     */
    private lateinit var interstitialAd: InterstitialAd
    // One request queue serves the first load, the pages and the refreshes; it stops with the view.
    private lateinit var queue: RequestQueue
    /**
     * Gate for scroll paging: it is set false when a page request is queued and set back to true
     * in either of that request's callbacks. The refresh path never changes it.
     */
    var canLoadMore = true

    /**
     * Builds the view, starts the first request at once and attaches the paging and refresh
     * listeners before any response has arrived.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.videolist, container, false)
        categoryPrefs = rootView.context.getSharedPreferences("list", Context.MODE_PRIVATE)
        adsPrefs = rootView.context.getSharedPreferences("ads", Context.MODE_PRIVATE)
        // The API key stored under "key" in the "ads" preferences goes into every request URL
        // below; without a stored value the given default string is used.
        apiKey = adsPrefs.getString("key", "YOUR_YOUTUBE_API_KEY")
        listJson = categoryPrefs.getString("list", "null")
        sheetArray = JSONObject(listJson)!!.getJSONArray("Sheet1")
        // Index of this page's category row, handed on by the pager's parent
        val sheetIndex = arguments!!.getInt("row")
        // The ad begins loading before the list, so it may already be loaded by the time the
        // adapter receives it.
        interstitialAd = InterstitialAd(rootView.context)
        val adRequest = AdRequest.Builder().build()
        interstitialAd.setAdUnitId(getString(R.string.interstial_ads))
        interstitialAd.loadAd(adRequest)
        // The loader stays visible until the first response has been handled, whether it succeeded
        // or failed.
        rootView.findViewById<View>(R.id.loader).visibility = View.VISIBLE
        // The Sheet1 entry is chosen by that row index. Its "video_sheetid" is the YouTube playlist
        // id requested below, and its "video" value is handed to the adapter.
        val sheetId = sheetArray!!.getJSONObject(sheetIndex).getString("video_sheetid")
        var imageUrl:String ?= null
        queue = Volley.newRequestQueue(rootView.context)
        // maxResults=12 is the page size that the scroll listener's videoCount >= 12 check
        // compares against.
        val videoUrl = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=12&playlistId=$sheetId&key=$apiKey"
        val req = JsonObjectRequest(Request.Method.GET, videoUrl, null as JSONObject?,
                Response.Listener<JSONObject> { response ->
                    try {
                        // A missing "items" key makes get throw JSONException, which lands in the
                        // catches below and shows the generic message.
                        val items = response!!.get("items") as JSONArray

                        if (items!!.length() > 0) {
                            val tempArry = JSONArray()
                            // The token is only updated inside the non-empty branch.
                            if (response.has("nextPageToken")) {
                                nextPageToken = response!!.get("nextPageToken")!!.toString()
                            } else {
                                nextPageToken = null
                            }
                            // j counts only the kept videos, so put(j) fills a gapless array. For
                            // example, with items 0 to 3 and item 1 private, items 0, 2 and 3 land
                            // at positions 0, 1 and 2.
                            var j = 0
                            for (i in 0 until items!!.length()) {
                                val itemObj = items!!.get(i) as JSONObject
                                val snippet = itemObj!!.get("snippet") as JSONObject

                                // Items without a thumbnails object are skipped entirely and also
                                // leave lastVideoId untouched.
                                if (snippet!!.has("thumbnails")) {
                                    val thumbnail = snippet!!.get("thumbnails") as JSONObject
                                    // The "high" size is required. If it is missing, getJSONObject
                                    // throws, the whole page goes to the catch, and nothing from
                                    // it is shown.
                                    imageUrl = thumbnail!!.getJSONObject("high").getString("url")
                                    val resourceId = snippet!!.get("resourceId") as JSONObject
                                    val video = JSONObject()
                                    video.put("id", resourceId!!.get("videoId"))
                                    video.put("title", snippet!!.get("title"))
                                    video.put("imageurl", imageUrl)

                                    lastVideoId = resourceId!!.get("videoId").toString()

                                    // The match is exact and case-sensitive. A private item is
                                    // still counted in videoCount and still sets lastVideoId.
                                    if (!snippet!!.getString("title").equals("Private video")) {
                                        tempArry.put(j, video)
                                        j++
                                    }
                                }
                            }
                            videoCount = items!!.length()
                            videoArray = tempArry

                            if (items!!.length() > 0) {

                                // A new layout manager and adapter are installed, and the adapter
                                // receives the category row's "video" value and the shared
                                // interstitial. If every item was filtered out, the adapter gets
                                // an empty array and no message is shown.
                                rootView.findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(rootView.context))
                                rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = VideoInfoAdapter(videoArray, sheetArray!!.getJSONObject(sheetIndex).getString("video"), interstitialAd)
                                rootView.findViewById<View>(R.id.loader).visibility = View.GONE

                            }

                        } else {

                            // A playlist with no items at all hides the loader and reports that
                            // nothing was found.
                            rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                            showMessage("No video Found");

                        }

                    } catch (ne: NullPointerException) {
                        // Any parse or cast failure hides the loader and shows the generic
                        // message. A ClassCastException from the casts reaches the final Exception
                        // branch.
                        rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                        showMessage("Something Went wrong");
                    } catch (je: JSONException) {
                        rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                        showMessage("Something Went wrong");
                    } catch (ie: IllegalArgumentException) {
                        rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                        showMessage("Something Went wrong");
                    } catch (e: Exception) {
                        rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                        showMessage("Something Went wrong");
                    }
                },
                Response.ErrorListener { error ->

                    rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                    // Volley routes network failures and HTTP error statuses here.
                    showMessage("Check your Network Connection");

                })

        // The request runs asynchronously, and its callbacks are delivered on the main thread, the
        // same thread as the listeners below.
        queue.add(req)

        rootView.findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // This skips the check while a page request is still outstanding.
                if (canLoadMore) {
                    val linearLayoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                    // Load the next page once the list is scrolled to its last item
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1) {
                        // Paging stops after a short page or when there is no token. For example,
                        // a 30-item playlist returns 12, 12 and then 6 items; after the third page
                        // videoCount is 6 and no more requests are made. Before the first load,
                        // videoCount is 0, so the -1 == -1 match that an empty list produces
                        // requests nothing.
                        if (videoCount >= 12 && nextPageToken != null) {
                            try {
                                rootView.findViewById<View>(R.id.loader).visibility = View.VISIBLE
                                var imageUrl:String? = null
                                // This is the first-page URL with the saved pageToken added.
                                val loadSizeURL = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=12&pageToken=" + nextPageToken + "&playlistId=" + sheetId + "&key=" + apiKey
                                val req1 = JsonObjectRequest(Request.Method.GET, loadSizeURL, null as JSONObject?,
                                        Response.Listener<JSONObject> { response ->
                                            canLoadMore = true
                                            try {
                                                val items = response!!.get("items") as JSONArray

                                                if (items!!.length() > 0) {
                                                    val tempArry = JSONArray()
                                                    if (response.has("nextPageToken")) {
                                                        nextPageToken = response!!.get("nextPageToken")!!.toString()
                                                    } else {
                                                        nextPageToken = null
                                                    }
                                                    var j = 0
                                                    for (i in 0 until items!!.length()) {
                                                        val itemObj = items!!.get(i) as JSONObject
                                                        val snippet = itemObj!!.get("snippet") as JSONObject

                                                        if (snippet!!.has("thumbnails")) {
                                                            val thumbnail = snippet!!.get("thumbnails") as JSONObject
                                                            imageUrl = thumbnail!!.getJSONObject("high").getString("url")
                                                            val resourceId = snippet!!.get("resourceId") as JSONObject
                                                            val video = JSONObject()
                                                            video.put("id", resourceId!!.get("videoId"))
                                                            video.put("title", snippet!!.get("title"))
                                                            video.put("imageurl", imageUrl)

                                                            lastVideoId = resourceId!!.get("videoId").toString()

                                                            if (!snippet!!.getString("title").equals("Private video")) {
                                                                tempArry.put(j, video)
                                                                j++
                                                            }
                                                        }
                                                    }

                                                    videoCount = items!!.length()
                                                    // Kept items are appended to the existing videoArray
                                                    // instead of replacing it, and the adapter is then
                                                    // told its data changed.
                                                    for (i in 0 until tempArry!!.length()) {
                                                        videoArray!!.put(tempArry!!.get(i))
                                                    }
                                                    // recyclerView here is the listener's parameter, the
                                                    // same list whose adapter the first load or refresh
                                                    // installed.
                                                    recyclerView.adapter!!.notifyDataSetChanged()
                                                    rootView.findViewById<View>(R.id.loader).visibility = View.GONE

                                                } else {
                                                    // An empty page leaves the token and videoCount
                                                    // unchanged, so the next scroll to the bottom asks
                                                    // for the same page again.
                                                    rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                                }

                                            } catch (ne: NullPointerException) {
                                                rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                                showMessage("Something Went wrong");
                                            } catch (je: JSONException) {
                                                rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                                showMessage("Something Went wrong");
                                            } catch (ie: IllegalArgumentException) {
                                                rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                                showMessage("Something Went wrong");
                                            } catch (e: Exception) {
                                                rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                                showMessage("Something Went wrong");
                                            }
                                        },
                                        Response.ErrorListener { error ->
                                            canLoadMore = true
                                            rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                            showMessage("Check your Network Connection");
                                        })

                                // Further scrolls wait until this page has answered.
                                canLoadMore = false
                                queue.add(req1)
                            } catch (ne: NullPointerException) {
                                rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                showMessage("Something Went wrong");
                            } catch (je: JSONException) {
                                rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                showMessage("Something Went wrong");
                            } catch (ie: IllegalArgumentException) {
                                rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                showMessage("Something Went wrong");
                            } catch (e: Exception) {
                                rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                showMessage("Something Went wrong");
                            }

                        }
                    }
                }
            }
        })


        rootView.findViewById<LiquidRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : LiquidRefreshLayout.OnRefreshListener {
            // The refresh layout calls this hook, and the method leaves it empty.
            override fun completeRefresh() {
            }

            override fun refreshing() {
                // Refresh builds the same first-page URL, using the same sheetId captured from
                // onCreateView.
                var imageUrl:String ?= null
                val videoUrl = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=12&playlistId=$sheetId&key=$apiKey"
                val req = JsonObjectRequest(Request.Method.GET, videoUrl, null as JSONObject?,
                        Response.Listener<JSONObject> { response ->
                            try {
                                // Refresh starts over from the first page without a page token. On
                                // success the array, adapter and layout manager are all replaced,
                                // so pages appended by scrolling are dropped; otherwise the shown
                                // array stays and paging goes on appending to it.
                                val items = response!!.get("items") as JSONArray

                                if (items!!.length() > 0) {
                                    val tempArry = JSONArray()
                                    if (response.has("nextPageToken")) {
                                        nextPageToken = response!!.get("nextPageToken")!!.toString()
                                    } else {
                                        nextPageToken = null
                                    }
                                    var j = 0
                                    for (i in 0 until items!!.length()) {
                                        val itemObj = items!!.get(i) as JSONObject
                                        val snippet = itemObj!!.get("snippet") as JSONObject

                                        if (snippet!!.has("thumbnails")) {
                                            val thumbnail = snippet!!.get("thumbnails") as JSONObject
                                            imageUrl = thumbnail!!.getJSONObject("high").getString("url")
                                            val resourceId = snippet!!.get("resourceId") as JSONObject
                                            val video = JSONObject()
                                            video.put("id", resourceId!!.get("videoId"))
                                            video.put("title", snippet!!.get("title"))
                                            video.put("imageurl", imageUrl)

                                            lastVideoId = resourceId!!.get("videoId").toString()

                                            if (!snippet!!.getString("title").equals("Private video")) {
                                                tempArry.put(j, video)
                                                j++
                                            }
                                        }
                                    }
                                    videoCount = items!!.length()
                                    videoArray = tempArry

                                    if (items!!.length() > 0) {

                                        rootView.findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(rootView.context))
                                        rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = VideoInfoAdapter(videoArray, sheetArray!!.getJSONObject(sheetIndex).getString("video"), interstitialAd)
                                        rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                        // finishRefreshing runs on every success and failure path,
                                        // so the pull spinner always ends.
                                        rootView.findViewById<LiquidRefreshLayout>(R.id.refreshLayout).finishRefreshing()

                                    }

                                } else {

                                    // The loader is hidden here as well, although refresh never
                                    // shows it.
                                    rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                    showMessage("No video Found");
                                    rootView.findViewById<LiquidRefreshLayout>(R.id.refreshLayout).finishRefreshing()


                                }

                            } catch (ne: NullPointerException) {
                                rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                showMessage("Something Went wrong");
                                rootView.findViewById<LiquidRefreshLayout>(R.id.refreshLayout).finishRefreshing()
                            } catch (je: JSONException) {
                                rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                showMessage("Something Went wrong");
                                rootView.findViewById<LiquidRefreshLayout>(R.id.refreshLayout).finishRefreshing()
                            } catch (ie: IllegalArgumentException) {
                                rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                showMessage("Something Went wrong");
                                rootView.findViewById<LiquidRefreshLayout>(R.id.refreshLayout).finishRefreshing()
                            } catch (e: Exception) {
                                rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                                showMessage("Something Went wrong");
                                rootView.findViewById<LiquidRefreshLayout>(R.id.refreshLayout).finishRefreshing()
                            }
                        },
                        Response.ErrorListener { error ->

                            rootView.findViewById<View>(R.id.loader).visibility = View.GONE
                            // A network error during refresh shows no message; it only ends the
                            // spinner and keeps the current list.
                            rootView.findViewById<LiquidRefreshLayout>(R.id.refreshLayout).finishRefreshing()
                        })

                // The refresh request goes on the same queue as the first load and the pages.
                queue.add(req)

            }
        })
        // All listeners and the first request are in place before the view is returned.
        return rootView
    }


    /**
     * Empties viewCache if it exists; onDestroyView calls it.
     */
    fun clearViewCache() {
        this.viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stopping the queue halts its dispatchers, so queued requests from this view are not
        // processed. onCreateView builds a new queue when the view is created again.
        queue.stop()
        this.clearViewCache()
    }

    // Shows a red toast with the given text
    fun showMessage(message: String) {
        // The toast uses the root view's context, so it can only be shown after onCreateView has
        // set rootView. It is displayed for 2750 ms with the popup animation on a red background.
        SuperToast.create(rootView.context, message, 2750, SuperToast.Animations.POPUP).apply { setBackground(SuperToast.Background.RED) }.show()

    }

}
