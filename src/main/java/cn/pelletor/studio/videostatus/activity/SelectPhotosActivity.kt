/*
 * Shows a template's image slots in a horizontal list and lets the user fill each slot through a
 * pick-then-crop chain of activity results. onCreate reads the template, the starting slot and the
 * slot list from the launching intent, and hosts MainTabsFragment in the container. A picked image
 * (request 2404) goes to PhotoCropActivity, sized by the slot's stored height and width. The crop
 * result (request 101) writes the file path into the selected slot and moves the selection on. The
 * slot list, the selection and the hasChanges flag live in the companion object, and the edited
 * list leaves the screen as a broadcast from the done button or the save dialog.
 */
package cn.pelletor.studio.videostatus.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.pelletor.studio.PelletorStudioApp
import cn.pelletor.studio.adapter.SelectedImageAdapter2
import cn.pelletor.studio.filetools.UiUtils
import cn.pelletor.studio.fragment.MainTabsFragment
import cn.pelletor.studio.listener.ItemActionListener
import cn.pelletor.studio.model.MediaInput
import cn.pelletor.studio.model.RenderSettings
import cn.pelletor.studio.util.FfmpegCommandBuilder
import com.pelletor.ealbum.R
import org.json.JSONArray
import java.io.File

class SelectPhotosActivity : AppCompatActivity(), ItemActionListener {
    lateinit var mContext: Context


    /**
     * Because these views and the slot state sit in the companion object, they belong to the class
     * rather than an instance. They are public to other classes and keep the last values set by
     * any instance.
     */
    companion object {
        lateinit var tvHeader: TextView

        lateinit var nextView: TextView

        lateinit var iv_done: ImageView

        /**
         * Index of the slot that pick and crop results apply to. It is -1 until onCreate reads the
         * "position" extra, and it must be a valid index by the time request 2404 or 101 returns.
         */
        var selectedPosition: Int = -1

        var imagesAdapter: SelectedImageAdapter2? = null

        /**
         * Each MediaInput here reuses its fields: name holds the slot height, subtitle the width,
         * startTime the template file name and endTime its full path. path holds the user's
         * cropped image, or is empty when there is none.
         */
        var imagesModels = ArrayList<MediaInput>()

        /**
         * Set by a crop result or an item click and cleared in onCreate; it decides whether back
         * shows the save dialog.
         */
        var hasChanges: Boolean = false
    }

    lateinit var toolbar: Toolbar

    lateinit var rvImages: RecyclerView
    lateinit var imgBack: ImageView
    private var commandModel: FfmpegCommandBuilder? = null
    private var template: RenderSettings? = null
    private var jsonFilePath: String = ""

    /**
     * Creates the Template directory under filesDir if it is missing, but returns only the string
     * from UiUtils.getCacheDirFor, without the filesDir prefix, for callers to build paths on.
     */
    private fun ensureTemplateDir(context: Context): String {
        val dir = File(context.filesDir.absolutePath + File.separator + UiUtils.getCacheDirFor("Template"))
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return UiUtils.getCacheDirFor("Template")
    }


    /**
     * Rebuilds the list from the template's config.json. Because the list is cleared first, a
     * parse error leaves only the items read before it.
     */
    fun loadImagesFromJson() {
        try {
            imagesModels.clear()
            val imagesJson: JSONArray = commandModel!!.getImagesArray(jsonFilePath)
            if (imagesJson.length() > 0) {
                for (i in 0 until imagesJson.length()) {
                    val jsonObject = imagesJson.getJSONObject(i)
                    val item = MediaInput()

                    item.name = jsonObject.optString("h")
                    item.subtitle = jsonObject.optString("w")
                    val fileName: String = jsonObject.optString("name")
                    // For folderName "wedding" and name "a.png", this is the Template dir string +
                    // "wedding" + separator + "a.png".
                    item.endTime = (ensureTemplateDir(mContext) + template?.folderName + File.separator + fileName)
                    item.path = ""

                    item.startTime = fileName

                    imagesModels.add(item)
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.selectphotos_activity_layout)

        toolbar = findViewById<Toolbar>(R.id.toolbar);
        setSupportActionBar(toolbar) // Setting toolbar as the ActionBar with setSupportActionBar() call

        mContext = this

        // Reset on each launch so a new screen starts without pending changes, even though the
        // flag is shared.
        hasChanges = false
        tvHeader = findViewById<TextView>(R.id.tvHeader)
        nextView = findViewById<TextView>(R.id.tvNext)
        iv_done = findViewById<ImageView>(R.id.iv_done)
        imgBack = findViewById<ImageView>(R.id.imgBack)
        rvImages = findViewById<RecyclerView>(R.id.rvImages)

        commandModel = FfmpegCommandBuilder()
        // The cast throws if the launching intent has no RenderSettings under "template".
        template = intent.getSerializableExtra("template") as RenderSettings

        (UiUtils.getCacheDirFor("Template") + template?.folderName).toString()
        selectedPosition = intent.getSerializableExtra("position") as Int
        jsonFilePath =
            (UiUtils.getCacheDirFor("Template") + template?.folderName + File.separator + "config.json")
        if (imagesModels != null) {
            imagesModels = intent.getSerializableExtra("imagesModels") as ArrayList<MediaInput>
        } else {
            loadImagesFromJson()
        }
        // The adapter gets this activity as its ItemActionListener, so its clicks land in
        // onItemClick and onItemLongClick.
        imagesAdapter = SelectedImageAdapter2(this, imagesModels, this, selectedPosition)
        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvImages.layoutManager = layoutManager
        rvImages.adapter = imagesAdapter

        // Broadcasts the current list under the BR_NEW_IMAGE_CHANGE action, then closes the
        // screen.
        iv_done.setOnClickListener(View.OnClickListener {


            val intent = Intent("com.pelletor.ealbum.BR_NEW_IMAGE_CHANGE")
            intent.putExtra("imagesModels", imagesModels)
            sendBroadcast(intent)
            this@SelectPhotosActivity.onBackPressed()
            this@SelectPhotosActivity.finish()

        })


        imgBack.setOnClickListener(View.OnClickListener {
            this@SelectPhotosActivity.onBackPressed()
        })



        showFragment(MainTabsFragment())
    }

    /**
     * Adds the fragment without addToBackStack, so it adds nothing to the backStackEntryCount that
     * onBackPressed checks.
     */
    fun showFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val mainTransaction = fragmentManager.beginTransaction()
        mainTransaction.add(R.id.container, fragment, "Home")
        mainTransaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 101 is the PhotoCropActivity result started further down, and it carries the
        // cropped file in "FilePath".
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // Store the cropped image path and move the selection to the next image
                var croppedImage = imagesModels.get(selectedPosition)
                val imgFilePath = data!!.getStringExtra("FilePath")
                croppedImage.path = imgFilePath
                imagesAdapter!!.notifyItemChanged(selectedPosition)
                PelletorStudioApp.preferences.edit().putString("path", data.getStringExtra("FilePath"))
                    .apply()
                imagesAdapter!!.notifyItemChanged(selectedPosition)

                hasChanges = true

                // The index stays on the last image, so a later get(selectedPosition) finds it.
                if (selectedPosition < imagesModels.size - 1) {
                    selectedPosition++
                }
                // Lets the adapter show which slot the next pick will fill.
                imagesAdapter!!.setSelectedIndex(selectedPosition)

            }
        } else if (requestCode == 2404) {
            // Request 2404 returns a picked image URI; its path goes to the cropper along with the
            // selected slot's size.
            if (resultCode == RESULT_OK) {
                val uri = data!!.data

                val cropIntent = Intent(mContext, PhotoCropActivity::class.java)

                cropIntent.putExtra("selected_image_path", uri!!.path)


                // name and subtitle must hold integer text, or toInt throws NumberFormatException.
                cropIntent.putExtra("height", imagesModels.get(selectedPosition).name!!.toInt())
                cropIntent.putExtra("width", imagesModels.get(selectedPosition).subtitle!!.toInt())
                startActivityForResult(cropIntent, 101)


            }
        }
    }

    override fun onBackPressed() {
        // Fragments on the back stack are popped first, so back only leaves the screen once none
        // remain.
        val count = supportFragmentManager.backStackEntryCount
        if (count > 0) {
            supportFragmentManager.popBackStack()
            tvHeader.text = "Gallery"

        } else {
            // Cleared whenever back reaches this activity itself, whether or not the screen then
            // closes.
            PelletorStudioApp.preferences.edit().putInt("selected_list_size", 0).apply()
            // With unsaved edits a dialog appears. Yes broadcasts the list like the done button
            // and finishes, while close only dismisses the dialog and keeps the screen open.
            if (hasChanges) {
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_save_changes_video)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setCanceledOnTouchOutside(true)
                dialog.setCancelable(true)


                dialog.show()
                val imgClose = dialog.findViewById<ImageView>(R.id.imgClose)
                val btnYes = dialog.findViewById<Button>(R.id.btnYes)
                btnYes.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        dialog.dismiss()

                        val intent = Intent("com.pelletor.ealbum.BR_NEW_IMAGE_CHANGE")
                        intent.putExtra("imagesModels", imagesModels)
                        sendBroadcast(intent)
                        this@SelectPhotosActivity.finish()

                    }
                })
                imgClose.setOnClickListener(DialogDismissListener(dialog))

            } else {
                super.onBackPressed()
            }

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // The toolbar home arrow runs the same back handling, then resets the header text.
            item.itemId == android.R.id.home -> {
                onBackPressed()
                tvHeader.text = "Gallery"
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super has written the bundle leaves it empty, so no fragment or view
        // state is restored from it on recreation.
        outState.clear()
    }

    /**
     * Clicking a slot empties its path, dropping its chosen image, and counts as a change.
     */
    override fun onItemClick(view: View?, position: Int) {
        var croppedImage = imagesModels.get(position)
        croppedImage.path = ""
        hasChanges = true


    }

    /**
     * A long press only moves the slot that later pick and crop results will fill.
     */
    override fun onItemLongClick(view: View?, position: Int) {
        selectedPosition = position
    }


}
