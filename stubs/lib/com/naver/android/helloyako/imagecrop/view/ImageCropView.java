// Stand-in for the naver ImageCropView, which Maven Central does not serve: shows the photo from a
// file and crops the largest centred region of the set aspect ratio out of the full-size image.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageCropView extends ImageView {
    private Bitmap source;
    private int aspectWidth = 1;
    private int aspectHeight = 1;

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageFilePath(String path) {
        source = BitmapFactory.decodeFile(path);
        if (source == null)
            throw new IllegalArgumentException("Not an image: " + path);
        setImageBitmap(source);
    }

    public void setAspectRatio(int width, int height) {
        aspectWidth = width;
        aspectHeight = height;
    }

    public Bitmap getCroppedImage() {
        if (source == null)
            return null;
        int width = source.getWidth();
        int height = (int) ((long) width * aspectHeight / aspectWidth);
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = (int) ((long) height * aspectWidth / aspectHeight);
        }
        return Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
    }
}
