/*
 * Lists files as thumbnail rows, each offering delete behind a Yes/No confirmation and a share
 * chooser that sends the file as an image stream. onCreateViewHolder stores the parent's Context,
 * which binds, dialogs and toasts then use. Each bind re-reads the "ads" flag and shows a banner
 * only on every eighth row.
 */
package evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import org.jetbrains.anko.toast
import java.io.File

/**
 * files is mutated in place by the delete action, so any other holder of this list sees it shrink
 * too.
 */
class VideoListAdapter3(var files: ArrayList<File>) : RecyclerView.Adapter<VideoListAdapter3.VideoViewHolder>() {
    override fun getItemCount(): Int {
        return files.size
    }

    /**
     * Built once and reused for every banner load.
     */
    private val adRequest = AdRequest.Builder().build()
    lateinit var context: Context
    private var adsEnabled = false
    lateinit var prefs: SharedPreferences

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoListAdapter3.VideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.downloadlist_images,
                parent, false)
        context = parent.context
        return VideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: VideoListAdapter3.VideoViewHolder, position: Int) {
        // Glide loads the thumbnail straight from the file's path.
        Glide.with(context).load(files[position].toString()).into(holder.thumbnail)

        val sharedPreferences = context.getSharedPreferences("ads", Context.MODE_PRIVATE)
        prefs = sharedPreferences

        adsEnabled = prefs.getBoolean("ads", false)

        // Every eighth item shows a banner ad when ads are enabled
        if ((position + 1) % 8 == 0) {
            if (adsEnabled) {
                holder.adView.visibility = View.VISIBLE
                // A banner is requested again on every bind of such a row.
                holder.adView.loadAd(adRequest)
            } else {
                holder.adView.visibility = View.GONE
            }

        } else {
            holder.adView.visibility = View.GONE
        }

        // After a "Yes" it removes the file from disk and from the list.
        holder.deleteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            // position is the index captured at bind time; notifyDataSetChanged
                            // then rebinds all rows so their listeners capture the shifted
                            // indices.
                            val file = File(files[position].toString())
                            // The row is removed from the list whatever delete returns.
                            file.delete()
                            files.removeAt(position)
                            notifyDataSetChanged()
                            context.toast("Video Deleted")
                        }

                        DialogInterface.BUTTON_NEGATIVE -> {
                            //No button clicked
                        }
                    }
                }
                // Both buttons share one listener that tells them apart by which; No only
                // dismisses the dialog.
                val builder = AlertDialog.Builder(context, R.style.MyAlertDialogTheme)
                builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show()


            }
        })

        holder.shareImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The file goes out as a file Uri with an image MIME type and a fixed line of text
                // alongside.
                val uri = Uri.fromFile(files[position])
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/*"
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Share from  https://play.google.com/store/apps/details?id=com.example.videoapp")
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                context.startActivity(Intent.createChooser(shareIntent, "Share via"))
            }
        })
    }

    /**
     * Resolves the row's views once; thumbnail and shareImage are cast, so a missing id fails when
     * the holder is built.
     */
    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.video_view) as ImageView
        val titleView: TextView = itemView.findViewById(R.id.videotitle) as TextView
        val deleteButton: ImageView = itemView.findViewById(R.id.whatsapp_share)
        val adView: AdView = itemView.findViewById(R.id.adView)
        val shareImage: ImageView = itemView.findViewById(R.id.imageshare_share) as ImageView

    }
}
