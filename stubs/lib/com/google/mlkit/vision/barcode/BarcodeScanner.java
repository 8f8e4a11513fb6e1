// Stand-in for ML Kit barcode scanning (its native library cannot load here); decoding is handed to ZXing: reads the barcodes in the luminance plane of an image with ZXing.
package com.google.mlkit.vision.barcode;

import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BarcodeScanner {

    /** The task's result lists the barcode found, or none; listeners run on the main thread. */
    public Task<List<Barcode>> process(InputImage inputImage) {
        TaskCompletionSource<List<Barcode>> source = new TaskCompletionSource<>();
        List<Barcode> barcodes = new ArrayList<>();
        try {
            Image image = inputImage.getMediaImage();
            Image.Plane luma = image.getPlanes()[0];
            ByteBuffer buffer = luma.getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            PlanarYUVLuminanceSource luminance = new PlanarYUVLuminanceSource(bytes, luma.getRowStride(),
                    image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
            // ZXing's reader gives at most one result, so the list holds zero or one barcode,
            // where ML Kit lists every barcode in the frame; the task is also finished before it
            // is returned.
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(luminance)));
            ParsedResult parsed = ResultParser.parseResult(result);
            if (parsed.getType() == ParsedResultType.URI) {
                String uri = ((URIParsedResult) parsed).getURI();
                barcodes.add(new Barcode(result.getText(), parsed.getDisplayResult(), Barcode.TYPE_URL, new Barcode.UrlBookmark(uri)));
            } else {
                barcodes.add(new Barcode(result.getText(), parsed.getDisplayResult(), Barcode.TYPE_TEXT, null));
            }
            source.setResult(barcodes);
        } catch (NotFoundException e) {
            source.setResult(barcodes);
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
