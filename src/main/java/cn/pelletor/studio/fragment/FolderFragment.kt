/*
 * Lists the album folders that the app keeps under its pictures directory, groups the image files
 * in them into albums and shows those albums in a grid. Each scan runs on resume or after storage
 * permission is granted. It fills the shared `folders` list and then rebuilds the grid adapter
 * over that same list. A grid position therefore indexes `getFolders()` directly when a click
 * hands that album's photos to a `PhotoGridFragment`. When permission is missing, the allow-access
 * frame is shown, and its button asks for permission again.
 */
package cn.pelletor.studio.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import cn.pelletor.studio.ealbum.AppUtils
import cn.pelletor.studio.adapter.FolderAdapter
import cn.pelletor.studio.model.GalleryAlbum
import cn.pelletor.studio.model.Photo
import com.pelletor.ealbum.R
import java.io.File
import java.io.FileInputStream
import java.nio.channels.FileChannel
import java.nio.charset.Charset
import org.json.JSONObject

class FolderFragment : Fragment() {
    private val permissionRequestCode = 100
    private val allPhotos = ArrayList<Photo>()
    lateinit var rootView: View
    private lateinit var folderGrid: GridView
    lateinit var allowAccessFrame: FrameLayout
    lateinit var allowAccessButton: TextView
    private lateinit var folderAdapter: FolderAdapter

    companion object {
        /**
         * Lives in the companion, so every instance of this fragment shares one album list; each
         * scan clears and refills it.
         */
        private val folders = ArrayList<GalleryAlbum>()
        fun getFolders(): ArrayList<GalleryAlbum> {
            return folders
        }
    }

    /**
     * Walks each subdirectory of the album folder and groups its images by `photo.folder`; images
     * with an equal folder value share one album, even across directories.
     */
    private fun scanAlbums() {
        // Clearing first keeps the repeated scans from `onResume` from duplicating albums.
        folders.clear()
        allowAccessFrame.visibility = View.GONE
        // Parallel to `folders`: holds each album name already created, so a folder value starts
        // at most one album.
        val folderNames = ArrayList<String>()

        try {

            val albumDir = File(context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES), AppUtils.appFolder + "/" + AppUtils.albumFolder)
            val root = albumDir.absolutePath
            val f = File(root)

            hasStoragePermissions()
            val files = f.listFiles()

            if (files != null && files.isNotEmpty()) {
                for (i in files.indices) {
                    var jsonFile: File? = null
                    if (files[i].isDirectory) {
                        val foldername = files[i].toString()
                        // Rebuilds the subdirectory's path from `root` and the directory's own
                        // name, giving the same location as `files[i]`.
                        val file = File("${root}/${(File(foldername)).name}")
                        val imageFiles = file.listFiles()
                        if (imageFiles != null && imageFiles.isNotEmpty()) {
                            for (j in imageFiles.indices) {
                                // Matches the extension text anywhere in the lowercased path, not
                                // only at its end.
                                if (imageFiles[j].path.lowercase().contains("jpg") || imageFiles[j].path.lowercase().contains("png") || imageFiles[j].path.lowercase().contains("jpeg")) {

                                    val photo = Photo()
                                    photo.imagePath = imageFiles[j].path
                                    photo.setTitle(imageFiles[j].path)
                                    Log.d("IMAGE", "==>" + imageFiles[j].path)

                                    if (jsonFile != null) {
                                        if (jsonFile.exists()) {

                                            try {
                                                val stream = FileInputStream(jsonFile)
                                                val fileChannel = stream.channel
                                                // Maps the whole file read-only and decodes it with
                                                // the platform default charset.
                                                val mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size())
                                                val content = Charset.defaultCharset().decode(mappedByteBuffer).toString()
                                                stream.close()

                                                val jsonObject = JSONObject(content)
                                                photo.folder = jsonObject.getString("albumtitle")

                                            } catch (e: Exception) {
                                                // On a read or parse failure the photo keeps its
                                                // prior `folder` value and is still grouped below.
                                                Toast.makeText(context, " JSON EXCEPTION" + e.toString(), Toast.LENGTH_LONG).show()
                                                e.printStackTrace()
                                            }
                                        }
                                    }

                                    // The first photo seen for a folder value creates the album,
                                    // and that photo's id becomes both the album id and its own
                                    // order. For example, if that photo has id 7, every later
                                    // photo in the same album also gets order 7.
                                    if (!folderNames.contains(photo.folder)) {
                                        val album = GalleryAlbum()
                                        album.albumId = photo.id
                                        photo.setOrder(photo.id)
                                        album.albumName = photo.folder
                                        album.setCoverUri(photo.imagePath)
                                        album.photos.add(photo)
                                        folders.add(album)
                                        folderNames.add(photo.folder)
                                    } else {
                                        // When no album matches, `continue` moves on to the next
                                        // image file, so this photo is also left out of
                                        // `allPhotos`.
                                        val folder = folders.find { e -> e.albumName == photo.folder } ?: continue
                                        photo.setOrder(folder.albumId)
                                        folder.photos.add(photo)

                                    }
                                    allPhotos.add(photo)
                                } else if (imageFiles[j].path.lowercase().contains("json")) {
                                    // The folder's download.json supplies the album title for the images after it
                                    jsonFile = File(root + "/" + File(files[i].toString()).name + "/download.json")
                                }
                            }
                        }
                    }

                }

            }
        } catch (e: Exception) {
            // Any failure ends the scan early; the albums collected so far still reach the grid
            // through `finally`.
            Log.e("IMAGE PICKER", e.toString())
        } finally {
            // Runs even after an exception, so the grid always shows the current contents of
            // `folders`.
            folderAdapter = FolderAdapter(context!!, folders)
            folderGrid.adapter = folderAdapter
        }
    }

    private fun hasStoragePermissions(): Boolean {
        val ctx = context
        // Returns true only when a context exists and both the write and the read storage
        // permissions are granted.
        return ctx != null && (ctx.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ctx.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_device, container, false)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            permissionRequestCode -> {
                // Only the first result decides; it belongs to the write permission, because that
                // permission is requested first.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    scanAlbums()
                else
                    allowAccessFrame.visibility = View.VISIBLE
                return
            }

        }
    }

    /**
     * Rescans on every resume, so albums added while the fragment was paused appear.
     */
    override fun onResume() {
        super.onResume()
        if (hasStoragePermissions())
            scanAlbums()
        else
            allowAccessFrame.visibility = View.VISIBLE
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        folderGrid = view.findViewById(R.id.gv_folder)
        allowAccessFrame = view.findViewById(R.id.allowAccessFrame)
        allowAccessButton = view.findViewById(R.id.allowAccessButton)
        // The click position indexes `getFolders()` directly, which works because the adapter was
        // built over that same list.
        folderGrid.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val bundle = Bundle()
                // `PhotoGridFragment` reads this list back under the same "sub_images" key.
                bundle.putSerializable("sub_images", getFolders()[position].photos)
                val manager = fragmentManager
                val transaction = manager!!.beginTransaction()
                val imageGridFragment = PhotoGridFragment()
                imageGridFragment.arguments = bundle
                // Adding rather than replacing keeps this fragment underneath; the back stack
                // entry lets Back return to the album grid.
                transaction.add(R.id.container, imageGridFragment, "")
                transaction.addToBackStack(imageGridFragment.toString())
                transaction.commit()
            }
        }

        allowAccessButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (hasStoragePermissions())
                    scanAlbums()
                else requestStoragePermissions()
            }

        })
    }

    /**
     * The permission result arrives in `onRequestPermissionsResult` with `permissionRequestCode`
     * (100); the returned value is always true.
     */
    fun requestStoragePermissions(): Boolean {
        requestPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"), permissionRequestCode)
        return true
    }
}
