/*
 * Lists the device's photo albums in a grid, built by querying MediaStore for every external image
 * and grouping the images by the name of their parent directory. Images load on each resume once
 * read and write storage permissions are held; otherwise an overlay with an allow button is shown,
 * and a tap on that button requests the permissions. The permission result then either loads
 * images or shows the overlay again. Albums live in a companion-object list shared by all
 * instances, which loadImages clears and refills and FolderAdapter reads directly. Tapping an
 * album pushes a PhotoGridFragment with that album's photos onto the back stack.
 */
package cn.pelletor.studio.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.pelletor.studio.adapter.FolderAdapter
import cn.pelletor.studio.model.GalleryAlbum
import cn.pelletor.studio.model.Photo
import com.pelletor.ealbum.R
import java.io.File

class DeviceFragment : Fragment() {

    private var adapter: FolderAdapter? = null
    private var gridView: GridView? =null
    lateinit var rootView: View
    lateinit var allowAccessFrame: FrameLayout
    lateinit var allowAccessButton: TextView
    /**
     * Tags the permission request so onRequestPermissionsResult can match its own result.
     */
    private val requestCode = 100

    companion object {
        /**
         * One list per process, not per fragment; getAlbums returns this same instance, so callers
         * see it change whenever loadImages runs.
         */
        private val albums = ArrayList<GalleryAlbum>()

        fun getAlbums(): ArrayList<GalleryAlbum> {
            return albums;
        }


    }

    /**
     * Both permissions must be granted; with no attached context the ?. calls yield null, which is
     * not PERMISSION_GRANTED, so the result is false.
     */
    private fun hasStoragePermissions(): Boolean {
        if (context?.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || context?.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        return true
    }

    private val selectedImages = ArrayList<Photo>()


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == this.requestCode) {
            // Only the first result decides whether images load; given the request order, that
            // result is for WRITE_EXTERNAL_STORAGE.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages()
            } else {
                allowAccessFrame.visibility = View.VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so coming back from the album screen rebuilds the list.
        if (hasStoragePermissions()) {

            loadImages()
        } else {
            allowAccessFrame.visibility = View.VISIBLE
        }


    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gridView = view.findViewById(R.id.gv_folder)
        allowAccessFrame = view.findViewById(R.id.allowAccessFrame)
        allowAccessButton = view.findViewById(R.id.allowAccessButton)
        // The clicked position indexes the shared album list, which is the same list the grid's
        // adapter shows.
        gridView!!.onItemClickListener = AdapterView.OnItemClickListener { adapterView, mView, position, l ->
            val args = Bundle()
            args.putSerializable("sub_images", getAlbums().get(position).photos)
            var ft = fragmentManager!!.beginTransaction()
            val subFragment: Fragment = PhotoGridFragment()
            subFragment.arguments = args
            // add, not replace, keeps this fragment underneath; the back-stack entry lets Back
            // remove the photo grid.
            ft.add(R.id.container, subFragment, "")
            ft.addToBackStack(subFragment.toString())
            ft.commit()
        }
        allowAccessButton.setOnClickListener{
            //This is for getting the Folder from all Device Storage
            if (hasStoragePermissions()) {
                loadImages();
            } else {
                requestStoragePermissions()
            }

        }
    }


    fun requestStoragePermissions(): Boolean {
        // The answer arrives later in onRequestPermissionsResult; the true returned here says
        // nothing about the grant.
        requestPermissions(
            arrayOf<String>(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            requestCode
        )
        return true
    }

    fun loadImages() {
        // Clearing first means each call rebuilds the albums from scratch rather than appending.
        albums.clear()
        allowAccessFrame.visibility = View.GONE;
        val albumNames = ArrayList<String>()
        var cursor: Cursor? = null
        val columns: Array<String?> =
            arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED+"",
                MediaStore.Images.Media.TITLE);
        val images: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Newest first, so the first photo seen for a folder is its newest one; that photo becomes
        // the album's cover and gives the album its id.
        val orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
        cursor = context!!.contentResolver.query(
            images,
            columns,
            null,
            null,
            orderBy
        )!!
        Log.e("IMAGES",cursor.count.toString())
        try {
            if (cursor.count > 0) {

                if (cursor.moveToFirst()) {
                    val columnIndexId: Int = cursor.getColumnIndex(MediaStore.Images.Media._ID)
                    val columnIndexData: Int = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    val columnIndexAdded: Int = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                    val columnIndexTitle: Int = cursor.getColumnIndex(MediaStore.Images.Media.TITLE)
                    do {
                        val imageID = cursor.getString(columnIndexId)
                        val imageData = cursor.getString(columnIndexData)
                        val imageAdded = cursor.getString(columnIndexAdded)
                        val imagetitle = cursor.getString(columnIndexTitle)

                        val image = Photo()
                        // The album key is only the parent directory name, e.g.
                        // /sdcard/DCIM/Camera/a.jpg gives Camera, so directories with the same
                        // name in different places share one album.
                        image.folder = (File(imageData).parentFile.name)

                        image.imagePath = (imageData)
                        image.setTitle(imageData)
                        image.id = (Integer.valueOf(imageID))

                        // albumNames mirrors the names in albums for the membership test; a match
                        // then scans albums to find the entry to append to.
                        if (albumNames.contains(image.folder)) {
                            for (album in albums) {
                                if (album.albumName == image.folder) {
                                    // Every photo in an album gets the album's id, which is the id
                                    // of its first, newest photo, as its order.
                                    image.setOrder(album.albumId)

                                    album.photos.add(image)
                                    selectedImages.add(image)
                                    break
                                }
                            }

                        } else {
                            val album = GalleryAlbum()
                            album.albumId = image.id
                            image.setOrder(image.id)
                            album.albumName = image.folder
                            album.setCoverUri(image.imagePath)
                            album.photos.add(image)
                            selectedImages.add(image)
                            albums.add(album)
                            albumNames.add(image.folder)
                        }
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            // Any failure ends the scan; albums keeps the photos grouped before it.
            Log.e("IMAGE PICKER", e.toString())
        } finally {
            // Runs even after a failure, so the cursor is closed and the grid gets a new adapter
            // over whatever albums holds.
            cursor.close()
            adapter = FolderAdapter(context!!, albums)
            gridView!!.setAdapter(adapter)

        }


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_device, container, false)
        return rootView;
    }


}
