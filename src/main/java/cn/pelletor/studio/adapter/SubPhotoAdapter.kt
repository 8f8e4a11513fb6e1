/*
 * Shows one album's photos as thumbnails in a RecyclerView. A tap hands the photo and its position
 * to the given ItemSelectionListener, and a long press opens a borderless dialog with the full
 * image. Glide's context comes from the parent in onCreateViewHolder, so binding relies on a
 * holder having been created first, which RecyclerView does.
 */
package cn.pelletor.studio.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import cn.pelletor.studio.listener.ItemSelectionListener
import cn.pelletor.studio.model.Photo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.pelletor.ealbum.R
import cn.pelletor.studio.util.SquareLayout

class SubPhotoAdapter(
    val activity: Activity?,
    val images: ArrayList<Photo>, val listener: ItemSelectionListener
) : RecyclerView.Adapter<SubPhotoAdapter.SubPhotoViewHolder>() {
    /**
     * Set in onCreateViewHolder and read with !! when binding.
     */
    var context: Context? = null

    class SubPhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val squareLayout: SquareLayout = itemView.findViewById(R.id.frame)
        val imageView: ImageView? = itemView.findViewById(R.id.iv_image)
    }

    override fun onBindViewHolder(holder: SubPhotoViewHolder, position: Int) {

        // Thumbnails are center-cropped into a 200 by 200 pixel target, cached on disk in both
        // original and resized form, and fade in.
        Glide.with(context!!).load(images[position].imagePath).apply(
            RequestOptions().centerCrop().override(200).diskCacheStrategy(DiskCacheStrategy.ALL)
        ).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView!!)
        // Returning true consumes the long press, so the plain click listener below does not also
        // fire.
        holder.imageView!!.setOnLongClickListener(View.OnLongClickListener { v ->
            val previewDialog = Dialog(activity!!)
            previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            previewDialog.setContentView(R.layout.detailedimage)
            previewDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            Glide.with(context!!).load(images[position].imagePath)
                .into(previewDialog.findViewById(R.id.bigimage) as ImageView)
            previewDialog.show()
            return@OnLongClickListener true
        })
        // Listeners are set again on each bind, so a recycled view reports the photo at the
        // position it was last bound to; false is passed as the listener's last argument.
        holder.imageView!!.setOnClickListener { listener.onItemSelected(it, images[position], position, false) }

    }

    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): SubPhotoViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_sub_photos, parent, false)

        return SubPhotoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }


    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
