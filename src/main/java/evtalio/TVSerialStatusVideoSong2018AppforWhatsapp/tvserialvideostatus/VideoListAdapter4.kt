/*
 * Shows a list of videos from a JSON array in a RecyclerView, one row per entry with a YouTube
 * thumbnail and a title. When a stored preference allows it, the list also shows two kinds of ads.
 * Binding reads the "ads" flag from shared preferences, puts a native install ad in every eighth
 * row, and sets each row's click to open MainVideoView with the entry's fields. A click counter
 * shared by all rows decides when the interstitial passed in is shown. The context captured when
 * holders are created is reused by binding, clicks, toasts and image loading.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView

import org.jetbrains.anko.toast
import org.json.JSONArray
import org.json.JSONException

/**
 * Each entry of videos is itself a JSON array read by index: 0 is the video id, 1 the title, 2 and
 * 3 the start and end values passed to the player screen.
 */
class VideoListAdapter4(val videos: JSONArray, val interstitial: InterstitialAd) : RecyclerView.Adapter<VideoListAdapter4.VideoViewHolder>() {

    /**
     * Counts clicks across the whole adapter, not per row, so the interstitial cadence spans all
     * videos.
     */
    var clickCount: Int = 0
    private val adRequest: AdRequest
    lateinit var prefs: SharedPreferences
    /**
     * Set in onCreateViewHolder; binding can rely on it because RecyclerView creates a holder
     * before binding it.
     */
    lateinit var context: Context
    private var position: Int = 0
    var adsEnabled: Boolean = false
    lateinit var nativeAd: NativeAppInstallAd


    init {
        this.adRequest = AdRequest.Builder().build()
    }

    override fun getItemCount(): Int {
        return videos.length()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_videoinfo, parent, false)
        context = parent.context
        return VideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {


        // Every exception thrown inside this block ends in the same toast from one of the catch
        // clauses below.
        try {
            // Reload the interstitial once it has been closed
            interstitial.setAdListener(object : AdListener() {
                // The listener is replaced on every bind, so only the most recent one stays
                // attached.
                override fun onAdClosed() {
                    val adRequest = AdRequest.Builder()
                        .build()
                    interstitial.loadAd(adRequest)
                }
            })

            // The flag is read again on each bind, so a changed value affects rows bound
            // afterwards; it is false if never stored.
            prefs = context.getSharedPreferences("ads", Context.MODE_PRIVATE)
            adsEnabled = prefs.getBoolean("ads", false)



            // Every eighth row hosts a native install ad when ads are enabled
            if ((position + 1) % 8 == 0 && adsEnabled) {


                // Positions are zero-based, so rows 7, 15 and 23 qualify, because 7+1=8 and
                // 15+1=16 are multiples of 8.
                holder.adFrame.visibility = View.VISIBLE


                // A new loader and request run each time a qualifying row is bound, including when
                // a recycled holder is bound again.
                val adLoader = AdLoader.Builder(context, "ca-app-pub-3940256099942544/2247696110")
                    .forAppInstallAd(object : NativeAppInstallAd.OnAppInstallAdLoadedListener {
                        override fun onAppInstallAdLoaded(appInstallAd: NativeAppInstallAd) {
                            try {
                                // The shared field is overwritten, so it holds the ad loaded most
                                // recently for any row.
                                nativeAd = appInstallAd
                                populateAdView(holder.adFrame, nativeAd)

                            } catch (e: Exception) {

                            }

                        }
                    })
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(errorCode: Int) {
                            context.toast(errorCode.toString())
                        }
                    })
                    .withNativeAdOptions(NativeAdOptions.Builder().build())

                    .build()

                adLoader.loadAd(AdRequest.Builder().build())


            } else {
                // A recycled holder may have been an ad row, so both ad views are hidden
                // explicitly here.
                holder.adView.visibility = View.GONE
                holder.adFrame.visibility = View.GONE

            }
            holder.subCatView.visibility = View.GONE
            this.position = position
            // For an entry ["abc", "Song", ...], the title becomes "Song" and the thumbnail URL
            // below uses "abc".
            holder.titleView.text = videos.getJSONArray(position).getString(1)
            val videoId = videos.getJSONArray(position).getString(0)
            val url = "https://img.youtube.com/vi/$videoId/hqdefault.jpg"

            Glide.with(context).load(url).into(holder.thumbView)

            // The listener captures this bind's position and video id, so a click opens the entry
            // bound to this holder.
            holder.cardView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val i = Intent(context, MainVideoView::class.java)

                    i.putExtra("videoid", videoId)
                    // The "catrgory_id" and "Title" extras both carry the value at index 1.
                    i.putExtra("catrgory_id", videos.getJSONArray(position).getString(1))
                    i.putExtra("Title", videos.getJSONArray(position).getString(1))
                    i.putExtra("start", videos.getJSONArray(position).getString(2))
                    i.putExtra("endt", videos.getJSONArray(position).getString(3))
                    context.startActivity(i)
                    // The counter rises after the video activity starts. With ads enabled, clicks
                    // 2, 4 and 6 show the interstitial, and a new request is loaded right after
                    // each one is shown.
                    clickCount++
                    // Show the interstitial on every second opened video, then preload the next one
                    if (clickCount % 2 == 0 && adsEnabled) {
                        interstitial.show()
                        val adRequest = AdRequest.Builder()
                            .build()
                        interstitial.loadAd(adRequest)
                    }


                }
            })
        } catch (e: JSONException) {
            // getJSONArray or getString throws this when an entry is not an array or lacks index 0
            // or 1.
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
     * Inflates the native ad layout and fills its headline, body, icon, rating, main image and
     * button from the loaded ad. The filled view then becomes the only child of parent.
     */
    fun populateAdView(parent: ViewGroup, nativeAd: NativeAppInstallAd) {
        val inflater = parent.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing false leaves the view unattached; parent only supplies its layout parameters.
        val adView = inflater.inflate(R.layout.ad_unified, parent, false) as NativeAppInstallAdView

        val adAppIconView = adView.findViewById<ImageView>(R.id.ad_app_icon)

        // The icon and the star rating can be null and the image list empty, so each is set only
        // when present.
        if (nativeAd.icon != null) {
            adAppIconView.setImageDrawable(nativeAd.icon!!.drawable)
        }

        val adHeadlineView = adView.findViewById<TextView>(R.id.ad_headline)
        adHeadlineView.text = nativeAd.headline
        adView.setHeadlineView(adHeadlineView)

        val adStars = adView.findViewById<RatingBar>(R.id.ad_stars)
        if (nativeAd.starRating != null) {
            adStars.rating = nativeAd.starRating.toFloat()
        }

        val adBodyView = adView.findViewById<TextView>(R.id.ad_body)
        adBodyView.text = nativeAd.body

        val adImageView = adView.findViewById<ImageView>(R.id.ad_image)

        if (nativeAd.images.size > 0) {
            adImageView.setImageDrawable(nativeAd.images[0].drawable)
        }


        // Registering the button as the call-to-action view lets the ad view handle clicks on it.
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action))
        val callToActionView = adView.getCallToActionView() as Button
        callToActionView.setText(nativeAd.callToAction)
        // This comes after the asset views are registered, so the ad view links them to this ad.
        adView.setNativeAd(nativeAd)


        // Clearing first stops a rebound frame from stacking one ad view on top of another.
        parent.removeAllViews()
        parent.addView(adView)
    }


    /**
     * Looks up the row's views once per holder, so binding only sets their content and visibility.
     */
    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbView: ImageView
        val titleView: TextView
        val cardView: LinearLayout
        val adView: com.google.android.gms.ads.AdView
        val subCatView: TextView
        val adFrame: FrameLayout

        init {

            titleView = itemView.findViewById(R.id.txtTitle) as TextView
            thumbView = itemView.findViewById(R.id.imdVideo) as ImageView
            cardView = itemView.findViewById(R.id.card_view2) as LinearLayout
            adView = itemView.findViewById(R.id.adView)
            adFrame = itemView.findViewById(R.id.ad_frame)
            subCatView = itemView.findViewById(R.id.txtSubCat)

        }
    }
}
