/*
 * Binds a JSON playlist to RecyclerView rows, each showing a thumbnail, a title and the playlist
 * id, and opening MainVideoView with that video's id, playlist id and title when tapped.
 * onCreateViewHolder captures the parent's Context into the shared context field, which
 * onBindViewHolder, showMessage and the click handlers all read later, so binding relies on
 * creation having run first. Ads are gated on a boolean stored under "ads" in the "ads"
 * preferences: rows at indices 6, 12, 18 and so on request a native app-install ad that
 * populateNativeAd renders into the row's frame, and every second tap across all rows shows the
 * shared interstitial and requests a fresh one.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus

import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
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
import com.github.johnpersano.supertoasts.SuperToast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.squareup.picasso.Picasso
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each playlist element is read with getJSONObject and must hold "imageurl", "title" and "id"
 * strings; interstitialAd is shared by all rows, and its listener is replaced on every bind.
 */
class VideoInfoAdapter(private var playlist: JSONArray, var playlistId: String, var interstitialAd: InterstitialAd) : RecyclerView.Adapter<VideoInfoAdapter.InfoViewHolder>() {

    /**
     * Counts taps across all rows for the adapter's lifetime, not per row; only even values
     * trigger the interstitial, so taps 2, 4 and 6 show it.
     */
    var clickCount: Int = 0

    private val adRequest: AdRequest? = AdRequest.Builder().build()


    /**
     * Inflates item_videoinfo without attaching it, and stores the parent's Context for later
     * binds; each created holder overwrites the field.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoInfoAdapter.InfoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_videoinfo,
                parent, false)
        context = parent.context
        return InfoViewHolder(view)
    }

    /**
     * Reassigned to the index of the most recent bind, so it tracks the last row bound, not a row
     * on screen.
     */
    var position = 0
    /**
     * Reassigned on each bind from the "ads" preferences file.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Holds the latest native ad delivered to any row; each load callback overwrites it before
     * rendering.
     */
    lateinit var nativeAd: NativeAppInstallAd
    /**
     * One row per playlist element; an empty array gives no rows.
     */
    override fun getItemCount(): Int {
        return playlist.length()
    }

    /**
     * Looks up the row views once at creation so binds only set content; the casts throw at
     * construction if the layout lacks one of these ids.
     */
    class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.txtTitle) as TextView
        val subCategoryView: TextView = itemView.findViewById(R.id.txtSubCat) as TextView
        val imageView: ImageView = itemView.findViewById(R.id.imdVideo) as ImageView
        val cardLayout: LinearLayout = itemView.findViewById(R.id.card_view2) as LinearLayout
        val adView: AdView = itemView.findViewById(R.id.adView)
        val adFrame: FrameLayout = itemView.findViewById(R.id.ad_frame)


    }

    /**
     * Passed to each native ad load; a failed load does nothing, so the frame keeps whatever it
     * already showed.
     */
    class PlaylistAdListener : AdListener() {

        override fun onAdFailedToLoad(errorCode: Int) {

        }

    }

    /**
     * Set in onCreateViewHolder; reading it before any holder is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    /**
     * Shows a red pop-up toast for 2750 milliseconds; every catch block in this adapter uses it
     * with the same text.
     */
    fun showMessage(message: String) {
        SuperToast.create(context, message, 2750, SuperToast.Animations.POPUP).apply { setBackground(SuperToast.Background.RED) }.show()
    }

    /**
     * This inflates the app-install layout and fills it from the ad's assets. The icon and the
     * first image are set only when present. The filled view replaces whatever the container
     * held.
     */
    fun populateNativeAd(nativeAdView: ViewGroup, nativeAd: NativeAppInstallAd) {
        val inflater = nativeAdView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with attachToRoot false leaves the container untouched until the final
        // removeAllViews and addView.
        val adView = inflater.inflate(R.layout.ad_unified, nativeAdView, false)
        as NativeAppInstallAdView

        // Locate the view that will hold the icon asset
        if (nativeAd.icon != null) {
            val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
            val icon = nativeAd.icon
            iconView.setImageDrawable(icon.drawable)
        }

        // Locate the view that will hold the headline asset
        val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
        headlineView.setText(nativeAd.headline)

        // Configure the view as the assets's container
        adView.setHeadlineView(headlineView)

        // Locate the view that will hold the rating assets
        val ratingbar = adView.findViewById<RatingBar>(R.id.ad_stars)
        if (nativeAd.starRating != null) {
            // The rating arrives as a Double and is converted for the RatingBar; without one, the
            // bar keeps the layout's default.
            ratingbar.setRating(nativeAd.starRating.toFloat())
        }

        // Locate the view that will hold the body text asset
        val bodyView = adView.findViewById<TextView>(R.id.ad_body)
        bodyView.setText(nativeAd.body)

        val imageView = adView.findViewById<ImageView>(R.id.ad_image)
        val images = nativeAd.images
        if (images.size > 0) {
            val image = images[0]
            imageView.setImageDrawable(image.drawable)
        }
        // Add the call to action button
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        // Reads back the view just registered, so the text lands on the button the SDK treats as
        // the call to action; the cast assumes ad_call_to_action is a Button.
        val buttonView = adView.getCallToActionView() as Button

        buttonView.setText(nativeAd.callToAction)

        // Send data to the adapted view to render the view
        adView.setNativeAd(nativeAd);

        // Add the view to the native ad view container
        nativeAdView.removeAllViews()
        nativeAdView.addView(adView);
    }

    /**
     * Each bind re-reads the ads flag, so a changed preference applies as rows are next bound, and
     * it replaces both the interstitial listener and the row's click listener.
     */
    override fun onBindViewHolder(holder: VideoInfoAdapter.InfoViewHolder, index: Int) {

        val c: JSONObject = playlist.getJSONObject(index)

        val sharedPreferences = context.getSharedPreferences("ads", Context.MODE_PRIVATE)
        prefs = sharedPreferences

        // Defaults to false, so with no stored value no native ad or interstitial is shown.
        var adsEnabled = prefs.getBoolean("ads", false)

        try {
            // The subtitle shows the playlist id for every row, not a per-item field.
            holder.subCategoryView.setText(playlistId)
            position = index

            val url = c.getString("imageurl")

            // fit() scales the image to the ImageView's measured size, so Picasso waits until the
            // view is laid out before loading.
            Picasso.with(context).load(url).fit().into(holder.imageView)


            // After the interstitial closes, this listener requests a new ad so a later
            // even-numbered tap has one to show.
            interstitialAd.adListener = object : AdListener() {
                override fun onAdClosed() {
                    val adRequestInterstial = AdRequest.Builder()
                            .addTestDevice(context.getString(R.string.interstial_ads)).build()
                    interstitialAd.loadAd(adRequestInterstial)
                }
            }
        } catch (e: NullPointerException) {
            // Any failure here only shows the toast; the title and click binding below still run.
            showMessage("Something Went wrong")

        } catch (e: JSONException) {
            showMessage("Something Went wrong")

        } catch (e: IllegalArgumentException) {
            showMessage("Something Went wrong")

        } catch (e: Exception) {
            showMessage("Something Went wrong")

        }



        // Every sixth item after the first may carry a native ad
        if (index % 6 == 0 && index != 0) {

            if (adsEnabled) {
                // The frame is made visible before the load completes, so it shows before the ad
                // arrives.
                holder.adFrame.visibility = View.VISIBLE
                //for native ad
                val adUnitId = context.getResources().getString(R.string.nativeasd)
                // A new AdLoader and request are built on every bind of such a row, so scrolling
                // back to it loads another ad.
                val builder = AdLoader.Builder(context, adUnitId)
                builder.forAppInstallAd(object : NativeAppInstallAd.OnAppInstallAdLoadedListener {
                    override fun onAppInstallAdLoaded(ad: NativeAppInstallAd) {
                        try {
                            nativeAd = ad
                            // Any exception while rendering is ignored, leaving the frame as it
                            // was.
                            populateNativeAd(holder.adFrame, nativeAd)
                        } catch (e: Exception) {

                        }
                    }

                }).withAdListener(PlaylistAdListener())
                        .withNativeAdOptions(NativeAdOptions.Builder().build())

                        .build()
                        .loadAd(AdRequest.Builder().build())
            }

            // These reads sit outside the try block above, so a JSONException from a missing key
            // propagates out of onBindViewHolder instead of becoming a toast.
            holder.titleView.setText(c.getString("title"))
            val id = c.getString("id")
            // The listener captures c and id for this index, so a tap opens the item bound here
            // whatever the position field later holds.
            holder.cardLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        val intent = Intent(context, MainVideoView::class.java)
                        intent.putExtra("videoid", id)
                        intent.putExtra("playlistId", playlistId)
                        // The title is re-read at tap time inside the try, so a failure here shows
                        // the toast instead of starting the activity.
                        intent.putExtra("Title", c.getString("title"))

                        context.startActivity(intent)

                        // Incremented only after startActivity returns; with ads on, taps 2 and 4
                        // show the interstitial and taps 1 and 3 do not.
                        clickCount++
                        if (clickCount % 2 == 0) {
                            if (adsEnabled) {
                                interstitialAd.show()
                                // A new request follows the show, in addition to the reload in
                                // onAdClosed.
                                val adRequestInterstial = AdRequest.Builder()
                                        .addTestDevice(context.getString(R.string.interstial_ads)).build()
                                interstitialAd.loadAd(adRequestInterstial)
                            }
                        }

                    } catch (e: NullPointerException) {
                        showMessage("Something Went wrong")

                    } catch (e: JSONException) {
                        showMessage("Something Went wrong")

                    } catch (e: IllegalArgumentException) {
                        showMessage("Something Went wrong")

                    } catch (e: Exception) {
                        showMessage("Something Went wrong")

                    }
                }
            })

        } else {
            // Rows outside the ad positions hide both the banner and the native frame, since a
            // recycled holder may come from an ad row.
            holder.adView.visibility = View.GONE
            holder.adFrame.visibility = View.GONE
            // Same binding and tap handling as the ad branch.
            holder.titleView.setText(c.getString("title"))
            val id = c.getString("id")
            holder.cardLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        val intent = Intent(context, MainVideoView::class.java)
                        intent.putExtra("videoid", id)
                        intent.putExtra("playlistId", playlistId)
                        intent.putExtra("Title", c.getString("title"))

                        context.startActivity(intent)
                        clickCount++
                        if (clickCount % 2 == 0) {
                            if (adsEnabled) {
                                interstitialAd.show()
                                val adRequestInterstial = AdRequest.Builder()
                                        .addTestDevice(context.getString(R.string.interstial_ads)).build()
                                interstitialAd.loadAd(adRequestInterstial)
                            }
                        }


                    } catch (e: NullPointerException) {
                        showMessage("Something Went wrong")

                    } catch (e: JSONException) {
                        showMessage("Something Went wrong")

                    } catch (e: IllegalArgumentException) {
                        showMessage("Something Went wrong")

                    } catch (e: Exception) {
                        showMessage("Something Went wrong")

                    }
                }
            })
        }


    }
}
