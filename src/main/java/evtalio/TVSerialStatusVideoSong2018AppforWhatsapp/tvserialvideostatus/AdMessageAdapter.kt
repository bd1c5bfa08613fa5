/*
 * Shows a JSON array of text messages in a RecyclerView, where a tap on a card opens
 * FullMsgDisplay with that message's text. Every row shows its message, and when ads are enabled
 * every eighth position also loads a native app-install ad into the row's ad frame. The enabled
 * flag is re-read from the "ads" preferences at the start of every bind, before the ad check.
 * clickCount is shared by all rows and makes every second tap show the interstitial, which is
 * reloaded with requests that add a test device id taken from a string resource. createHolder must
 * run before any bind, since it sets the lateinit context.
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
import org.jetbrains.anko.toast
import org.json.JSONArray
import org.json.JSONException

class AdMessageAdapter(private val messages: JSONArray, val interstitialAd: InterstitialAd) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return this.messages.length()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createHolder(viewGroup, i)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // Safe cast in practice, because createHolder always returns a MessageViewHolder.
        bindMessage(holder as MessageViewHolder, i)
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mainCard: CardView
        val messageText: TextView
        val adView: AdView
        val adFrame: FrameLayout

        init {
            this.messageText = itemView.findViewById(R.id.minatext)
            this.mainCard = itemView.findViewById(R.id.main_msg)
            this.adView = itemView.findViewById(R.id.adView)
            this.adFrame = itemView.findViewById(R.id.ad_frame)
        }
    }

    lateinit var context: Context

    lateinit var prefs: SharedPreferences
    /**
     * Shared by all rows, so taps on different messages count toward the same interstitial
     * cadence.
     */
    var clickCount: Int = 0
    private val adRequest: AdRequest
    /**
     * Overwritten from preferences on every bind, so it always follows the latest stored setting.
     */
    var adsEnabled: Boolean = false
    lateinit var nativeAd: NativeAppInstallAd


    /**
     * Ad load failures are ignored, and the frame keeps whatever it already held.
     */
    private class MessageAdListener internal constructor() : AdListener() {

        override fun onAdFailedToLoad(i: Int) {
        }
    }

    init {
        this.clickCount = 0
        this.adsEnabled = false
        this.adRequest = AdRequest.Builder().build()
    }

    /**
     * Same ad-filling routine as the image adapter: optional icon, rating and image, a required
     * headline, body and button, and the old frame contents replaced.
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
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action))
        (adView.callToActionView as Button).text = ad.callToAction
        adView.setNativeAd(ad)
        viewGroup.removeAllViews()
        viewGroup.addView(adView)
    }

    fun bindMessage(holder: MessageViewHolder, i: Int) {
        try {
            // Each bind replaces the listener; after the interstitial closes, it requests a new
            // one so the next even tap can show it.
            this.interstitialAd.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    interstitialAd.loadAd(AdRequest.Builder().addTestDevice(context.getString(R.string.interstial_ads)).build())
                }
            })
            // Read before the position check so this bind already uses the stored setting.
            prefs = context.getSharedPreferences("ads", Context.MODE_PRIVATE)
            adsEnabled = prefs.getBoolean("ads", false)
            // Every eighth row also shows a native ad when ads are enabled
            if ((i + 1) % 8 == 0 && adsEnabled) {
                // Example: i = 7 gives 8 % 8 == 0, so positions 7, 15, 23 show an ad; the message
                // text below is still bound, so these rows show both.
                holder.adFrame.visibility = View.VISIBLE
                AdLoader.Builder(context, context.resources.getString(R.string.nativeasd)).forAppInstallAd(object : NativeAppInstallAd.OnAppInstallAdLoadedListener {
                    override fun onAppInstallAdLoaded(ad: NativeAppInstallAd) {
                        try {
                            nativeAd = ad
                            inflateNativeAd(holder.adFrame, nativeAd)
                        } catch (e: Exception) {
                        }

                    }
                }).withAdListener(MessageAdListener()).withNativeAdOptions(NativeAdOptions.Builder().build()).build().loadAd(AdRequest.Builder().build())
            } else {
                // Hiding both ad views keeps a recycled holder from showing a frame left over from
                // an ad position.
                holder.adFrame.visibility = View.GONE
                holder.adView.visibility = View.GONE
            }
            // The Kotlin literals "\\n" and "\\r" match a backslash followed by n or r, so stored
            // escape text like Hi\nthere becomes Hithere, while real newline characters are kept;
            // a missing "msg" key throws JSONException.
            val text = messages.getJSONObject(i).getString("msg").replace("\\n", "").replace("\\r", "")
            holder.messageText.text = text
            // The cleaned text is captured per bind, so the detail screen gets exactly what the
            // row displays.
            holder.mainCard.setOnClickListener {
                val intent = Intent(context, FullMsgDisplay::class.java)
                intent.putExtra("msg", text)
                context.startActivity(intent)
                clickCount = clickCount + 1
                // Example: clicks 2, 4, 6 show the interstitial if ads are enabled, and clicks 1,
                // 3, 5 only open the message.
                if (clickCount % 2 == 0 && adsEnabled) {
                    interstitialAd.show()
                    interstitialAd.loadAd(AdRequest.Builder().addTestDevice(context.getString(R.string.interstial_ads)).build())
                }
            }
        } catch (exception: JSONException) {
            // All four catch branches show the same toast, so a failure anywhere in binding leaves
            // the row partly filled and shows the message.
            context.toast("Error while Requesting")
        } catch (exception2: NullPointerException) {
            context.toast("Error while Requesting")
        } catch (exception3: IllegalArgumentException) {
            context.toast("Error while Requesting")
        } catch (exception4: Exception) {
            context.toast("Error while Requesting")

        }

    }

    /**
     * Every row inflates R.layout.singletext, and the context stored here is what bindMessage
     * first uses for the interstitial and preferences.
     */
    fun createHolder(viewGroup: ViewGroup, i: Int): MessageViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.singletext, viewGroup, false)
        context = viewGroup.context
        return MessageViewHolder(view)
    }

}
