/*
 * Runs each camera frame through ML Kit barcode scanning and passes every decoded value, as a
 * string, to the callback given at construction. CameraX calls analyze once per frame,
 * analyzeImage starts an asynchronous scan, and its completion listener closes the frame and hands
 * the found barcodes to processBarcodes, which picks one string per barcode.
 */
package cn.pelletor.studio.qrcodescanner

import android.annotation.SuppressLint
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.OnFailureListener
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage

class QrCodeAnalyzer(private val onQrCodesDetected: (qrCodes: String) -> Unit) :
    ImageAnalysis.Analyzer {

    @SuppressLint("UnsafeOptInUsageError")
    private fun analyzeImage(imageProxy: ImageProxy) {
        // Frames that carry no media image are closed unscanned, so the next frame comes.
        imageProxy.image?.let { image ->
            val inputImage = InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees)
            // A scanner client is fetched for each frame rather than kept in a field.
            val scanner = BarcodeScanning.getClient()

            scanner.process(inputImage)
                .addOnCompleteListener {
                    // Closing only once the scan completes keeps the frame's image readable while
                    // the scanner works, and lets CameraX send the next frame.
                    imageProxy.close()
                    if (it.isSuccessful) {
                        processBarcodes(it.result as List<Barcode>)
                    } else {
                        it.exception?.printStackTrace()
                        Log.d("QRCodeAnalyzer", "Excepetion : ====>" + it.exception.toString())
                    }
                }
                .addOnFailureListener(FailureListener)
        } ?: imageProxy.close()
    }

    override fun analyze(imageProxy: ImageProxy) = analyzeImage(imageProxy)

    private fun processBarcodes(barcodes: List<Barcode>) {
        // The callback runs once per barcode, so a frame with two codes calls it twice and an
        // empty list calls it not at all.
        barcodes.forEach { barcode ->
            val details = if (barcode.valueType == Barcode.TYPE_URL) {
                barcode.url?.url.toString()
            } else {
                if (!barcode.rawValue.isNullOrEmpty()) barcode.rawValue else barcode.displayValue
            }
            onQrCodesDetected(details!!.toString())
        }
    }

    /**
     * The completion listener above also runs on failure, so one failed scan is logged by both
     * listeners.
     */
    private object FailureListener : OnFailureListener {
        override fun onFailure(e: Exception) {
            Log.d("QRCodeAnalyzer", "Failed : ====>" + e.message)
        }

    }
}
