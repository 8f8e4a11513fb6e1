/*
 * Backs a grid of photo albums: each row shows an album's name, its photo count and a thumbnail of
 * its first photo, loaded with Glide. The adapter reads the caller's album list directly, so
 * changes made to that list elsewhere show up on the next bind. A per-row badge shows how many of
 * the album's photos have paths matching entries in a selection list held inside the adapter.
 */
package cn.pelletor.studio.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import cn.pelletor.studio.model.GalleryAlbum
import cn.pelletor.studio.model.Photo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pelletor.ealbum.R

class FolderAdapter(private val context: Context, private val folders: ArrayList<GalleryAlbum>) :
    ArrayAdapter<GalleryAlbum>(
        context, R.layout.adapter_photosfolder, folders
    ) {
    /**
     * Holds the holder of the row built most recently; each getView call replaces it.
     */
    private var viewHolder: ViewHolder? = null
    private val selectedImages: ArrayList<Photo>
    private var selectedCount = 0

    /**
     * Caches the four child views of one row; it is stored as the row view's tag.
     */
    class ViewHolder {
        lateinit var imageView: ImageView
        lateinit var totalCount: TextView
        lateinit var folderName: TextView
        lateinit var folderSize: TextView
    }

    init {
        selectedImages = ArrayList()
    }

    override fun getCount(): Int {
        return folders.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Every call inflates a new row and builds a new holder, so convertView is not used.
        viewHolder = ViewHolder()
        val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_photosfolder, parent, false)
        (viewHolder as ViewHolder).folderName = itemView.findViewById(R.id.tv_folder)
        (viewHolder as ViewHolder).folderSize = itemView.findViewById(R.id.tv_folder2)
        (viewHolder as ViewHolder).imageView = itemView.findViewById(R.id.iv_image)
        (viewHolder as ViewHolder).totalCount = itemView.findViewById(R.id.tvTotalCount)
        itemView.tag = viewHolder
        (viewHolder as ViewHolder).folderName.setText(folders[position].albumName)
        (viewHolder as ViewHolder).folderSize.setText("" + folders[position].photos.size)
        // The thumbnail is the album's first photo; skipMemoryCache makes Glide decode it without
        // using its in-memory cache.
        Glide.with(context).load(folders[position].photos[0].imagePath).apply(RequestOptions().skipMemoryCache(true)).into(
            (viewHolder as ViewHolder).imageView
        )
        selectedImages.clear()
        selectedCount = 0
        if (selectedImages.size > 0) for (i in folders[position].photos.indices) for (j in selectedImages.indices) if (selectedImages[j].imagePath.equals(
                folders[position].photos[i].imagePath
            )
        ) selectedCount++
        if (selectedCount != 0) {
            (viewHolder as ViewHolder).totalCount.visibility = View.VISIBLE
            (viewHolder as ViewHolder).totalCount.text = "" + selectedCount
        } else (viewHolder as ViewHolder).totalCount.visibility = View.GONE
        return itemView
    }

    override fun getViewTypeCount(): Int {
        // Returns one view type per album, with a floor of one because a list view rejects a
        // view-type count below one.
        return if (folders.size > 0) folders.size else 1
    }
}
