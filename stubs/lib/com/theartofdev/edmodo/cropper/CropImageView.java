// Stand-in for the edmodo (Android-Image-Cropper) CropImageView, which Maven Central does not
// serve: loads the image from a Uri, crops the largest centred region of the set aspect ratio and
// reports both steps to the listeners through the main looper.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;

public class CropImageView extends ImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap source;
    private int aspectX;
    private int aspectY;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private OnSetImageUriCompleteListener setImageListener;
    private OnCropImageCompleteListener cropListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    public Guidelines getGuidelines() {
        return guidelines;
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setImageUriAsync(Uri uri) {
        Exception error = null;
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null)
                throw new IllegalArgumentException("Not an image: " + uri);
            setImageBitmap(bitmap);
        } catch (Exception e) {
            error = e;
        }
        Exception result = error;
        mainHandler.post(() -> {
            if (setImageListener != null)
                setImageListener.onSetImageUriComplete(this, uri, result);
        });
    }

    /** The largest centred region of the aspect ratio, or the whole image when none is set. */
    public Bitmap getCroppedImage() {
        if (source == null)
            return null;
        if (aspectX <= 0 || aspectY <= 0)
            return source;
        int width = source.getWidth();
        int height = (int) ((long) width * aspectY / aspectX);
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = (int) ((long) height * aspectX / aspectY);
        }
        return Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
    }

    public void getCroppedImageAsync() {
        Bitmap cropped = getCroppedImage();
        CropResult result = new CropResult(cropped,
                cropped == null ? new IllegalStateException("No image to crop") : null);
        mainHandler.post(() -> {
            if (cropListener != null)
                cropListener.onCropImageComplete(this, result);
        });
    }
}
