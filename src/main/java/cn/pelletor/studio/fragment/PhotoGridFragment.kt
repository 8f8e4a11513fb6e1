/*
 * Shows one album's photos, passed in under "sub_images", in a three-column grid. Tapping a photo
 * opens `PhotoCropActivity`, sized from the current slot in `SelectPhotosActivity.imagesModels`.
 * The cropped file path comes back through `onActivityResult`, which writes it into that slot and
 * advances `SelectPhotosActivity.selectedPosition` to the next one. All of this state is static on
 * `SelectPhotosActivity`, so that activity has to be set up before this fragment is shown.
 */
package cn.pelletor.studio.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.pelletor.studio.PelletorStudioApp
import cn.pelletor.studio.adapter.SubPhotoAdapter
import cn.pelletor.studio.listener.ItemSelectionListener
import cn.pelletor.studio.model.Photo
import cn.pelletor.studio.videostatus.activity.PhotoCropActivity
import cn.pelletor.studio.videostatus.activity.SelectPhotosActivity
import com.pelletor.ealbum.R

class PhotoGridFragment : Fragment(), ItemSelectionListener {

    private var selectedCount = 0
    lateinit var imageGrid: RecyclerView
    lateinit var folderNameView: TextView
    lateinit var layoutManager: GridLayoutManager
    private var selectedItems = ArrayList<Photo>()
    private var images = ArrayList<Photo>()
    private var folderName = ""
    private lateinit var rootView: View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageGrid = view.findViewById(R.id.imageGrid)
        folderNameView = view.findViewById(R.id.folder_name)
        folderNameView.visibility = View.GONE
        layoutManager = GridLayoutManager(context!!, 3)
        imageGrid.layoutManager = layoutManager
        val bundle = arguments
        images = bundle!!.getSerializable("sub_images") as ArrayList<Photo>
        // Reading element 0 requires a non-empty list; albums built by `FolderFragment` always
        // hold at least the photo that created them.
        folderName = images[0].folder
        folderNameView.text = folderName

        SelectPhotosActivity.tvHeader.text = folderName

        // Marks each image whose path matches a selected item and counts the matches, comparing
        // every image against every selected item.
        if (selectedItems.size > 0) {
            for (i in images.indices) {
                for (j in selectedItems.indices) {
                    if (selectedItems[j].imagePath == images[i].imagePath) {
                        images[i].setSelected(true)
                        selectedCount++
                    }
                }
            }

        }

        val adapter = SubPhotoAdapter(activity!!, images, this)
        imageGrid.adapter = adapter
    }

    override fun onItemSelected(view: View, model: Photo, position: Int, b: Boolean) {

        // A crop is launched only while the current slot index is inside `imagesModels`. The
        // slot's `name` becomes the height and its `subtitle` the width; `toInt` throws if either
        // is not numeric.
        if (SelectPhotosActivity.selectedPosition < SelectPhotosActivity.imagesModels.size) {
            val intent = Intent(context, PhotoCropActivity::class.java)
            intent.putExtra("selected_image_path", model.imagePath)
            intent.putExtra("height", ((SelectPhotosActivity.imagesModels[SelectPhotosActivity.selectedPosition].name)).toInt())
            intent.putExtra("width", ((SelectPhotosActivity.imagesModels[SelectPhotosActivity.selectedPosition].subtitle)).toInt())
            // Request code 1 is the code that `onActivityResult` checks for.
            startActivityForResult(intent, 1)
        }
        // Both preference writes happen whether or not a crop was launched.
        PelletorStudioApp.preferences.edit().putString("path", model.imagePath).apply()
        PelletorStudioApp.preferences.edit().putInt("selected_list_size", selectedItems.size).apply()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                PelletorStudioApp.preferences.edit().putString("path", data!!.getStringExtra("FilePath")).apply()
                // Stores the cropped file path in the current slot, and the next line redraws only
                // that row.
                SelectPhotosActivity.imagesModels[SelectPhotosActivity.selectedPosition].path = data.getStringExtra("FilePath")
                SelectPhotosActivity.imagesAdapter!!.notifyItemChanged(SelectPhotosActivity.selectedPosition)
                SelectPhotosActivity.hasChanges = true

                // Steps to the next slot. For example, with 3 slots and position 2, position
                // becomes 3, equal to the size, so later taps no longer launch a crop.
                if (SelectPhotosActivity.selectedPosition < SelectPhotosActivity.imagesModels.size) {
                    SelectPhotosActivity.selectedPosition = SelectPhotosActivity.selectedPosition + 1
                }

                SelectPhotosActivity.imagesAdapter?.setSelectedIndex(SelectPhotosActivity.selectedPosition)
            } catch (e: Exception) {
                // A missing result intent or an out-of-range slot lands here and leaves the
                // remaining steps undone.
                e.printStackTrace()
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.activity_photos, container, false)
        return rootView
    }

}
