/*
 * Shows a JSON array of image rows in a RecyclerView, loading each row's "image" URL with Glide
 * and opening DpImageShare when the image is tapped. Positions where (i + 1) % 13 == 0 become
 * native app-install ad rows, but only while adsEnabled is true. createHolder must run before any
 * bind, since it sets the lateinit context that binding, toasts and taps all use. All rows share
 * adsEnabled, which is re-read from the "ads" preferences on image binds, and clickCount, which
 * makes every second tap show the interstitial.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.bumptech.glide.Glide
import com.github.johnpersano.supertoasts.SuperToast
import org.json.JSONArray

class AdImageAdapter(private val items: JSONArray, val interstitialAd: InterstitialAd) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return this.items.length()
    }

    // Every thirteenth row is an ad row
    override fun getItemViewType(i: Int): Int {
        // Example: i = 12 gives 13 % 13 == 0, so type 1, while i = 0..11 give type 0; ad positions
        // are 12, 25, 38 and so on.
        return if ((i + 1) % 13 == 0) 1 else 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createHolder(viewGroup, i)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // The cast holds because createHolder builds an ImageViewHolder whatever the view type.
        bindImage(holder as ImageViewHolder, i)
    }

    /**
     * One layout holds both the image card and the ad frame, and bindImage decides which of them
     * is visible.
     */
    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView
        val mainCard: CardView
        val adView: AdView
        val adFrame: FrameLayout

        init {
            this.image = itemView.findViewById(R.id.mainlini)
            this.mainCard = itemView.findViewById(R.id.main_image)
            this.adView = itemView.findViewById(R.id.adView)
            this.adFrame = itemView.findViewById(R.id.ad_frame)
        }
    }

    private val adRequest: AdRequest


    /**
     * Counts taps across all rows of this adapter, so the interstitial cadence does not reset per
     * row.
     */
    var clickCount: Int
    lateinit var context: Context
    /**
     * Starts false and is only refreshed from preferences inside the image branch, so an ad-type
     * row takes the image path until some image row has been bound with ads turned on.
     */
    var adsEnabled: Boolean
    lateinit var nativeAd: NativeAppInstallAd


    /**
     * Load failures are ignored, so the ad frame keeps whatever it already held.
     */
    private class ImageAdListener internal constructor() : AdListener() {

        override fun onAdFailedToLoad(i: Int) {
        }
    }

    lateinit var prefs: SharedPreferences

    init {
        this.clickCount = 0
        this.adsEnabled = false
        this.adRequest = AdRequest.Builder().build()
    }

    /**
     * Shows a red popup toast for 2750 ms using the context stored by createHolder.
     */
    fun showErrorToast(str: String) {
        SuperToast.create(this.context, str, 2750, SuperToast.Animations.POPUP).apply { setBackground(SuperToast.Background.RED) }.show()
    }

    /**
     * Inflates R.layout.ad_unified and fills it from the ad: icon, star rating and first image
     * only when present, headline, body and button text always, then swaps the result into the
     * given frame.
     */
    fun inflateNativeAd(viewGroup: ViewGroup, ad: NativeAppInstallAd) {
        val adView = (viewGroup.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.ad_unified, viewGroup, false) as NativeAppInstallAdView
        if (ad.icon != null) {
            val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
            val icon = ad.icon
            iconView.setImageDrawable(icon.drawable)
        }
        val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
        headlineView.text = ad.headline
        adView.setHeadlineView(headlineView)
        if (ad.starRating != null) {
            adView.findViewById<RatingBar>(R.id.ad_stars).rating = ad.starRating.toFloat()
        }
        adView.findViewById<TextView>(R.id.ad_body).text = ad.body
        val imageView = adView.findViewById<ImageView>(R.id.ad_image)
        if (ad.images.size > 0) {
            imageView.setImageDrawable(ad.images[0].drawable)
        }
        // The button has to be registered as the call-to-action view first, because the next line
        // reads it back through callToActionView.
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action))
        (adView.callToActionView as Button).text = ad.callToAction
        // Registers the ad after its asset views are set, so the view is tied to this ad's assets.
        adView.setNativeAd(ad)
        // Clearing first keeps exactly one ad view in a recycled frame.
        viewGroup.removeAllViews()
        viewGroup.addView(adView)
    }

    fun bindImage(holder: ImageViewHolder, i: Int) {
        try {
            // Normal rows take the image path, and so do ad-position rows while ads are disabled.
            if (getItemViewType(i) != 1 || !this.adsEnabled) {
                holder.adFrame.visibility = View.GONE
                holder.adView.visibility = View.GONE
                holder.mainCard.visibility = View.VISIBLE
                // Replaces the interstitial listener on each bind; it reloads the interstitial
                // after it closes, so a later show has an ad ready.
                this.interstitialAd.setAdListener(object : AdListener() {
                    override fun onAdClosed() {
                        interstitialAd.loadAd(AdRequest.Builder().build())
                    }
                })
                this.prefs = this.context.getSharedPreferences("ads", Context.MODE_PRIVATE)
                // The refreshed value only affects later binds and taps, not this row's branch
                // choice.
                this.adsEnabled = this.prefs.getBoolean("ads", false)
                val item = this.items.getJSONObject(i)
                val imageUrl = item.getString("image")
                Glide.with(this.context).load(imageUrl).into(holder.image)
                // The listener captures this row's item and URL, so a recycled holder opens the
                // row it was last bound to.
                holder.image.setOnClickListener {
                    try {
                        val intent = Intent(context, DpImageShare::class.java)
                        intent.putExtra("imagethum", imageUrl)
                        intent.putExtra("image", item.getString("image"))
                        context.startActivity(intent)
                        clickCount = clickCount + 1
                        // Example: the first tap makes clickCount 1 with no ad, and the second
                        // makes it 2, which shows the interstitial if ads are enabled and then
                        // requests the next one.
                        if (clickCount % 2 == 0 && adsEnabled) {
                            interstitialAd.show()
                            interstitialAd.loadAd(AdRequest.Builder().build())
                        }
                    } catch (e: Exception) {
                        showErrorToast("Sorry Problem On Server, Try Again After One Minute")
                    }
                }
                // Returning here skips the ad branch below.
                return
            }
            holder.adFrame.visibility = View.VISIBLE
            // Starts a new native ad request on every bind of an ad row; the callback fills the
            // adFrame of the holder captured at bind time.
            AdLoader.Builder(this.context, this.context.resources.getString(R.string.nativeasd)).forAppInstallAd(object : NativeAppInstallAd.OnAppInstallAdLoadedListener {
                override fun onAppInstallAdLoaded(ad: NativeAppInstallAd) {
                    try {
                        nativeAd = ad
                        inflateNativeAd(holder.adFrame, nativeAd)
                    } catch (e: Exception) {
                    }

                }
            }).withAdListener(ImageAdListener()).withNativeAdOptions(NativeAdOptions.Builder().build()).build().loadAd(AdRequest.Builder().build())
            // Hides the image card so the ad row shows only the ad frame.
            holder.mainCard.visibility = View.GONE
        } catch (exception: Exception) {
            // Any failure in binding, such as a missing "image" key or a bad index, ends in the
            // red error toast.
            showErrorToast("Sorry Problem On Server, Try Again After One Minute")
        }
    }

    /**
     * Every row uses R.layout.ads_view whatever the view type, and the parent's context is stored
     * here for later binds.
     */
    fun createHolder(viewGroup: ViewGroup, i: Int): ImageViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.ads_view, viewGroup, false)
        this.context = viewGroup.context
        return ImageViewHolder(view)
    }
}
