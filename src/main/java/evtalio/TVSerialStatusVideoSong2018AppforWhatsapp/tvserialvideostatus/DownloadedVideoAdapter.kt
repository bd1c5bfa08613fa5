/*
 * Shows a list of video files already on the device, one row per File in the list passed in.
 * RecyclerView creates rows through newViewHolder, which also captures the Context that
 * bindFileHolder later needs for image loading, preferences, dialogs and starting the player
 * screen. Each bind fills the title from the file name, loads the file itself as the thumbnail,
 * shows a banner ad on every sixth row when the "ads" preference is on, and wires the delete and
 * play taps. A delete removes the file from disk and from the shared list, then redraws every row.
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
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import org.jetbrains.anko.toast
import java.io.File

class DownloadedVideoAdapter(val files: ArrayList<File>) : RecyclerView.Adapter<DownloadedVideoAdapter.DownloadViewHolder>() {
    lateinit var adsPrefs: SharedPreferences
    var adsEnabled: Boolean = false
        private set
    private val adRequest: AdRequest

    init {
        this.adRequest = AdRequest.Builder().build()
    }

    /**
     * Set in newViewHolder and read during binding, so binding relies on a row being created
     * before any is bound, which RecyclerView does.
     */
    lateinit var context: Context

    override fun getItemCount(): Int {
        return files.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
        return newViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
        bindFileHolder(holder, position)
    }

    fun bindFileHolder(holder: DownloadViewHolder, position: Int) {
        holder.titleView.setText(files.get(position).getName().toString())
        holder.subCategoryView.setVisibility(View.GONE)

        Glide.with(context).load(files.get(position).toString()).into(holder.thumbnailView)

        // The flag is reread on every bind, so a change to the "ads" preference shows up as rows
        // are redrawn.
        adsPrefs = context.getSharedPreferences("ads", Context.MODE_PRIVATE)
        adsEnabled = adsPrefs.getBoolean("ads", false)
        // Positions are zero-based, so positions 5, 11 and 17 (the 6th, 12th and 18th rows) get a
        // banner; every other row hides it, since a recycled holder may still be showing one.
        if ((position + 1) % 6 == 0 && adsEnabled) {
            holder.adView.setVisibility(View.VISIBLE)
            holder.adView.loadAd(adRequest)
        } else {
            holder.adView.setVisibility(View.GONE)
        }
        holder.deleteView.setOnClickListener(View.OnClickListener { view ->
            val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // The file is deleted from disk first, then the same index is dropped from
                        // the list and the whole list redrawn so getItemCount matches what is
                        // left.
                        val fileName = File(files.get(position).toString())
                        fileName.delete()
                        files.removeAt(position)
                        notifyDataSetChanged()
                        context.toast("Video Deleted")
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                    }
                }
            }

            val builder = AlertDialog.Builder(context, R.style.MyAlertDialogTheme)
            builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show()
        })

        holder.thumbnailView.setOnClickListener(View.OnClickListener { view ->
            val intent = Intent(context, DownloadVideoView::class.java)
            // The full path goes out as "videoid" and the bare file name as "Name" for
            // DownloadVideoView.
            intent.putExtra("videoid", files.get(position).toString())
            intent.putExtra("Name", files.get(position).getName())
            context.startActivity(intent)
        })

    }

    fun newViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.downloadvideo_list, parent, false)
        context = parent.context
        return DownloadViewHolder(view)
    }

    /**
     * Looks up each row's views once, when the holder is made; the delete icon is the view with id
     * imgLike.
     */
    class DownloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var thumbnailView: ImageView
        var titleView: TextView
        var deleteView: ImageView
        var subCategoryView: TextView
        var adView: AdView

        init {
            thumbnailView = itemView.findViewById<ImageView>(R.id.imdVideo)
            titleView = itemView.findViewById<TextView>(R.id.txtTitle)
            deleteView = itemView.findViewById<ImageView>(R.id.imgLike)
            subCategoryView = itemView.findViewById<TextView>(R.id.txtSubCat)
            adView = itemView.findViewById<AdView>(R.id.adView)
        }
    }

}
