/*
 * Camera permission is checked in onCreate. If it is granted, or once it is granted in
 * onRequestPermissionsResult, startCamera waits for the camera provider and binds a preview and an
 * analysis use case to this activity. Frames are analysed on one background thread, and each
 * decoded code is posted to the main thread, where returnCode sets the result and finishes. A
 * refused permission shows a toast and finishes without setting a result.
 */
package cn.pelletor.studio.qrcodescanner

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.pelletor.ealbum.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Shows the camera and reads album codes with QrCodeAnalyzer; the first code read is returned
 * as "qr_data".
 */
class ScanActivity : AppCompatActivity() {

    private lateinit var analysisExecutor: ExecutorService
    /**
     * This is only read and written on the main thread. Once the first code is returned, later
     * calls return without setting the result again.
     */
    private var codeReturned = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scan)
        // A single thread keeps frame analysis off the main thread; onDestroy shuts it down.
        analysisExecutor = Executors.newSingleThreadExecutor()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    private fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor after the future completes, so get() below does
        // not block and the view lookup happens on the UI thread.
        providerFuture.addListener({
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView)!!.surfaceProvider)
            val analysis = ImageAnalysis.Builder().build()
            // The analyzer runs on the executor, so returnCode is posted back to the main thread,
            // which owns codeReturned.
            analysis.setAnalyzer(analysisExecutor, QrCodeAnalyzer { code -> runOnUiThread { returnCode(code) } })
            // Binding to this lifecycle stops the camera when the activity is destroyed.
            providerFuture.get().bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
        }, ContextCompat.getMainExecutor(this))
    }

    private fun returnCode(code: String) {
        if (codeReturned) return
        codeReturned = true
        setResult(RESULT_OK, Intent().putExtra("qr_data", code))
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CAMERA) return
        // The grant array is empty when the request is interrupted, which counts as a refusal
        // here.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            Toast.makeText(this, R.string.camera_permission_needed, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Queued analysis tasks may finish, but no new ones are accepted.
        analysisExecutor.shutdown()
    }

    companion object {
        private const val REQUEST_CAMERA = 101
    }
}
