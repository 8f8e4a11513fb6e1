/*
 * Shows an image named by the launching intent in a crop view, lets the user crop it, saves the
 * result as a JPEG in the ".temp" folder under the app's files directory, and returns that path
 * with RESULT_OK. onCreate reads optional "width" and "height" extras into cropSize, then
 * loadImageFromIntent resolves the source URI, applies the aspect ratio and starts an asynchronous
 * load. The save_as menu item calls saveCroppedImage, which requests an asynchronous crop.
 * onCropImageComplete then writes the bitmap through saveBitmap and finishes through returnResult.
 * cropImageView must be found before loadImageFromIntent runs, because every later step uses it.
 */
package cn.pelletor.studio.videostatus.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import cn.pelletor.studio.util.FileUtils
import com.pelletor.ealbum.R
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class EditActivity : AppCompatActivity(), CropImageView.OnCropImageCompleteListener, CropImageView.OnSetImageUriCompleteListener {
    /**
     * Holds the source image; it is used both for loading into the crop view and for opening the
     * EXIF stream.
     */
    private var imageUri: Uri? = null

    /**
     * Holds width and height as floats; applyCropSize truncates them to Int, so "4.5" becomes 4.
     */
    private var cropSize: Pair<Float, Float>? = null

    /**
     * onResume resets this to false, and onStop finishes the activity only while it is true.
     */
    private var finishOnStop = false

    lateinit var cropImageView: CropImageView

    lateinit var toolbar: Toolbar

    private val requestCode = 1

    /**
     * ExifInterface(InputStream) exists in the platform only from API 24 (Nougat), so this check
     * gates that constructor.
     */
    fun isAtLeastNougat(): Boolean {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
    }

    /**
     * Initialize the Source Image Uri from passed Parameter
     */
    private fun loadImageFromIntent() {
        if (intent.extras != null && intent.extras!!.containsKey("selected_image_path")) {
            val imageStoredPath = intent.extras!!.getString("selected_image_path")!!

            imageUri = if (imageStoredPath.startsWith("file:/") || imageStoredPath.startsWith("http")) {
                Uri.parse(imageStoredPath)
            } else {
                Uri.fromFile(File(imageStoredPath))
            }
        } else {
            // Without the extra, the current imageUri goes through FileUtils, and a non-null path
            // replaces it with a file URI.
            val filePath = FileUtils.getPathOrUriString(this, imageUri!!)

            if (filePath != null) {
                this.imageUri = Uri.fromFile(File(filePath))
            }
        }

        val outputUri = if (intent.extras != null && intent.extras!!.containsKey("output")) {
            intent.extras!!.get("output") as Uri
        } else {
            imageUri!!
        }

        // The crop size must be applied before the image is loaded. cropSize is non-null only when
        // the intent carried "width" and "height"; without them the crop keeps any ratio.
        applyCropSize()
        // A null bitmap makes setupCropView load from imageUri asynchronously, with the outcome
        // reported to onSetImageUriComplete.
        setupCropView(null)
        cropImageView.guidelines = CropImageView.Guidelines.ON
    }

    private fun setupCropView(bitmap: Bitmap?) {
        // Both listeners are registered before loading starts, so neither callback can be missed.
        cropImageView.setOnCropImageCompleteListener(this)
        cropImageView.setOnSetImageUriCompleteListener(this)

        if (bitmap == null) {
            cropImageView.setImageUriAsync(imageUri)
        } else {
            cropImageView.setImageBitmap(bitmap)
        }

        cropImageView.guidelines = CropImageView.Guidelines.ON
    }

    private fun saveCroppedImage() {

        var inputStream: InputStream? = null
        try {
            // Any exception here is swallowed and the stream is closed in finally, so the crop
            // below is requested either way.
            if (isAtLeastNougat()) {
                inputStream = contentResolver.openInputStream(imageUri!!)
                ExifInterface(inputStream!!)
            } else {
                inputStream = null
            }
        } catch (e: Exception) {
            // Failures while reading EXIF data are ignored
        } finally {
            inputStream?.close()
        }

        // The cropped bitmap arrives in onCropImageComplete.
        cropImageView.getCroppedImageAsync()
    }

    private fun applyCropSize() {
        // With width "16" and height "9" the view locks to 16:9; with no cropSize nothing is set.
        cropSize?.let { cropImageView.setAspectRatio(it.first.toInt(), it.second.toInt()) }
    }

    fun returnResult(path: String) {
        val intent = Intent()
        // Callers must read the result under this exact key, "cropedImage".
        intent.putExtra("cropedImage", path)

        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    override fun onSetImageUriComplete(view: CropImageView?, uri: Uri?, error: Exception?) {
        try {
            // A null croppedImage counts as a failure and shows the error message; any exception
            // raised while doing so, including a null error, is caught and printed.
            if (view!!.croppedImage == null) {
                Toast.makeText(applicationContext, "Somthing Went Wrong!! :" + error!!.message, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCropImageComplete(view: CropImageView, result: CropImageView.CropResult) {
        if (result.error == null) {
            val croppedImage = result.bitmap

            // The millisecond timestamp gives each save a distinct file name.
            val path = saveBitmap(System.currentTimeMillis().toString() + ".jpg", croppedImage)

            // returnResult sets the result and finishes the activity.
            returnResult(path!!)
        } else {
            Toast.makeText(applicationContext, "Failed: " + result.error.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        cropImageView = findViewById(R.id.crop_image_view)

        // Only "height" is checked for; "width" is then read too, and both strings are parsed as
        // floats, so "1080" becomes 1080.0f.
        if (intent.extras != null && intent.extras!!.containsKey("height")) {
            cropSize = Pair(intent.extras!!.getString("width")!!.toFloat(), intent.extras!!.getString("height")!!.toFloat())
        }

        // This runs after cropImageView is assigned, because loadImageFromIntent uses it.
        loadImageFromIntent()
    }

    override fun onCreateOptionsMenu(optionsMenu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_editor, optionsMenu)

        // The save_as item is shown only while the crop view is visible.
        val visibility = cropImageView.getVisibility()
        val saveAsItem = optionsMenu.findItem(R.id.save_as)
        if (visibility == View.VISIBLE) {
            saveAsItem.setVisible(true)
        } else {
            saveAsItem.setVisible(false)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.save_as -> {
                saveCroppedImage()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        finishOnStop = false
    }

    override fun onStop() {
        super.onStop()

        if (finishOnStop) {
            finish()
        }
    }

    /**
     * Application files directory
     * @return Files Directory location
     */
    fun getFilesDirPath(): String {
        // This is the app's internal files directory.
        return applicationContext.filesDir.absolutePath
    }

    /**
     * Saves a Bitmap object to disk.
     *
     * @param filename The name of the bitmap file on disk.
     * @param bitmap The bitmap object you wish to save to disk.
     * @return Returns the absolute path to the file on disk, or null if an error occurred.
     */
    fun saveBitmap(filename: String, bitmap: Bitmap): String? {
        // The folder is created here, because getTempDirPath only logs when it is missing.
        var file = File(getTempDirPath())

        if (!file.exists()) {
            file.mkdirs()
        }

        file = File(file, filename)

        var absolutePath: String? = null

        try {
            // An existing file with the same name is deleted first, so it is overwritten.
            if (file.exists()) {
                file.delete()
            }

            Log.d("SaveFileNAme", "$filename == ${file.absolutePath}")

            val out = FileOutputStream(file)

            // Saves at JPEG quality 100, the highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)

            out.close()

            absolutePath = file.absolutePath

            Log.d("SaveFileNAme", "Image : $absolutePath")

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Stays null when opening or writing the file threw.
        return absolutePath
    }

    /**
     * Application temp image storing directory
     * @return Directory Path
     */
    fun getTempDirPath(): String {
        // The folder is named ".temp" and sits directly under the files directory.
        val file = File(getFilesDirPath() + File.separator + ".temp")

        // A missing folder is only logged, not created.
        if (!file.exists()) Log.e("Pathh", "Created : ${file.absolutePath}")

        return file.absolutePath
    }


}
