/*
 * Lists saved videos held in a JSON array, one row per object with VideoTitle and VideoUrl, for a
 * history or likes screen chosen by type. Each bind loads a thumbnail from img.youtube.com using
 * VideoUrl, opens MainVideoView on tap, and shows a banner ad on every sixth row when the "ads"
 * preference is on. Taps are counted across all rows so the shared interstitial shows on every
 * second one, and its listener requests a fresh ad after each close. Deletes go through
 * showDeleteDialog, which rewrites the stored array in the "History" preferences file and rebuilds
 * videos from it; its index mapping assumes videos holds that stored array in reverse order.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import org.jetbrains.anko.toast
import org.json.JSONArray
import org.json.JSONException

class VideoListAdapter2(var videos: JSONArray, val interstitialAd: InterstitialAd, val type: String) : RecyclerView.Adapter<VideoListAdapter2.VideoViewHolder>() {
    /**
     * Counts card taps across every row for the adapter's lifetime; the interstitial shows
     * whenever it reaches an even number.
     */
    var clickCount = 0
    private val adRequest: AdRequest
    lateinit var adsPrefs: SharedPreferences
    /**
     * Points at the "History" preferences file, which holds both the "History" and "Likes" keys;
     * it is set in bindVideoHolder, so it exists before any delete dialog can open.
     */
    lateinit var historyPrefs: SharedPreferences

    lateinit var context: Context
    var adsEnabled: Boolean = false
        private set

    init {
        adRequest = AdRequest.Builder().build()
    }

    override fun getItemCount(): Int {
        return videos.length()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        return newViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        bindVideoHolder(holder, position)
    }

    /**
     * check picks the key: "history" edits "History" and any other value edits "Likes". position
     * is the displayed index, which counts from the end of the stored array.
     */
    fun showDeleteDialog(check: String, position: Int) {
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> if (check == "history") {
                    val historyArray = JSONArray(historyPrefs.getString("History", "[{'no':'no'}]"))
                    val historyArray2 = JSONArray()
                    videos = JSONArray()
                    // Rows show the stored array reversed, so a displayed position maps back to
                    // stored index length-1-position; with 5 stored items, position 0 removes
                    // index 4.
                    val d = historyArray.length() - 1 - position
                    for (i in 0 until historyArray.length()) {
                        if (i != d)
                            historyArray2.put(historyArray.getJSONObject(i))
                    }
                    // Copies the remaining items into videos last to first, keeping the reversed
                    // display order; with indexes 0 to 3 left, videos gets 3, 2, 1, 0.
                    var j = historyArray2.length() - 1

                    for (i in 0 until historyArray2.length()) {
                        videos.put(historyArray2.getJSONObject(j))
                        j--
                    }
                    val postsjson = JSONArray(historyArray2.toString())
                    // When nothing is left, the placeholder [{'no':'no'}] is stored, the same
                    // value used as the default on read, while videos stays empty so the list
                    // shows no rows.
                    if (historyArray2.length() > 0) {
                        val editor = historyPrefs.edit()
                        editor.putString("History", postsjson.toString())
                        editor.commit()
                        notifyDataSetChanged()
                    } else {
                        val editor = historyPrefs.edit()
                        editor.putString("History", "[{'no':'no'}]")
                        editor.commit()
                        notifyDataSetChanged()
                    }
                } else {
                    // The same steps as the history branch, applied to the "Likes" key.
                    val historyArray = JSONArray(historyPrefs.getString("Likes", "[{'no':'no'}]"))
                    val historyArray2 = JSONArray()
                    videos = JSONArray()
                    val d = historyArray.length() - 1 - position
                    for (i in 0 until historyArray.length()) {
                        if (i != d)
                            historyArray2.put(historyArray.getJSONObject(i))
                    }
                    var j = historyArray2.length() - 1

                    for (i in 0 until historyArray2.length()) {
                        videos.put(historyArray2.getJSONObject(j))
                        j--
                    }
                    val postsjson = JSONArray(historyArray2.toString())
                    if (historyArray2.length() > 0) {
                        val editor = historyPrefs.edit()
                        editor.putString("Likes", postsjson.toString())
                        editor.commit()
                        notifyDataSetChanged()
                    } else {
                        val editor = historyPrefs.edit()
                        editor.putString("Likes", "[{'no':'no'}]")
                        editor.commit()
                        notifyDataSetChanged()
                    }
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                }
            }
        }

        val builder = AlertDialog.Builder(context, R.style.MyAlertDialogTheme)
        builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show()

    }

    fun bindVideoHolder(holder: VideoViewHolder, position: Int) {

        historyPrefs = context.getSharedPreferences("History", Context.MODE_PRIVATE)
        try {

            // Each bind replaces the interstitial's listener; after the ad is closed, a new one is
            // requested so the next show has one ready.
            interstitialAd.setAdListener(object : AdListener() {
                override fun onAdClosed() {

                    val adIRequest = AdRequest.Builder().build()
                    // Load ads into Interstitial Ads
                    interstitialAd.loadAd(adIRequest)
                }
            })

            adsPrefs = context.getSharedPreferences("ads", Context.MODE_PRIVATE)
            adsEnabled = adsPrefs.getBoolean("ads", false)

            // Zero-based positions 5, 11 and 17 get a banner; other rows hide it so a recycled
            // holder does not keep one.
            if ((position + 1) % 6 == 0 && adsEnabled) {
                holder.adView.setVisibility(View.VISIBLE)
                holder.adView.loadAd(adRequest)
            } else {
                holder.adView.setVisibility(View.GONE)
            }

            holder.subCategoryView.setVisibility(View.GONE)
            holder.titleView.text = videos.getJSONObject(position).getString("VideoTitle")
            val videoUrl = videos.getJSONObject(position).getString("VideoUrl")
            // VideoUrl is used as the id in the thumbnail path and again as the "videoid" extra.
            val url = "https://img.youtube.com/vi/" + videoUrl + "/hqdefault.jpg"
            Glide.with(context).load(url).into(holder.thumbnailView)

            holder.cardView.setOnClickListener { view ->
                val intent = Intent(context, MainVideoView::class.java)
                intent.putExtra("videoid", videoUrl)
                intent.putExtra("playlistId", "no")
                intent.putExtra("Title", videos.getJSONObject(position).getString("VideoTitle"))
                context.startActivity(intent)

                clickCount++

                if (clickCount % 2 == 0 && adsEnabled) {
                    interstitialAd.show()
                    val adIRequest = AdRequest.Builder().build()
                    // Load ads into Interstitial Ads
                    interstitialAd.loadAd(adIRequest)
                }
            }

            // Passes the adapter's type, so the dialog edits the list this screen was built from.
            holder.deleteView.setOnClickListener { view -> showDeleteDialog(type, position) }


        } catch (e: JSONException) {
            // Any failure while binding, such as a row missing VideoTitle, ends in a toast and
            // leaves the row partly filled.
            context.toast("Error while Requesting")
        } catch (e: NullPointerException) {
            context.toast("Error while Requesting")
        } catch (e: IllegalArgumentException) {
            context.toast("Error while Requesting")
        } catch (e: Exception) {
            context.toast("Error while Requesting")
        }

    }

    /**
     * Captures the parent's Context for later binds and for the delete dialog.
     */
    fun newViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.singlevideodownload, parent, false)
        context = parent.context
        return VideoViewHolder(view)
    }

    /**
     * Finds each row's views once; cardView is the tap target for playback, and the delete icon
     * has id imgLike.
     */
    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleView: TextView
        var thumbnailView: ImageView
        var deleteView: ImageView
        var subCategoryView: TextView
        var cardView: LinearLayout
        var adView: AdView

        init {
            titleView = itemView.findViewById<TextView>(R.id.txtTitle)
            thumbnailView = itemView.findViewById<ImageView>(R.id.imdVideo)
            cardView = itemView.findViewById<LinearLayout>(R.id.card_view2)
            deleteView = itemView.findViewById<ImageView>(R.id.imgLike)
            adView = itemView.findViewById(R.id.adView)
            subCategoryView = itemView.findViewById(R.id.txtSubCat)
        }
    }
}
