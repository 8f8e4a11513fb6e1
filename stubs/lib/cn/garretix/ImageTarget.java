// Stand-in for the GarreTix AR engine (native, keyed, not available here): a target made from a picture file.
package cn.garretix;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class ImageTarget extends Target {
    private final List<Image> images;
    private final float scale;

    private ImageTarget(String name, Image image, float scale) {
        super(name);
        this.images = Collections.singletonList(image);
        this.scale = scale;
    }

    /** Null when the file is missing or is no picture. storage, uid and meta are not used here. */
    public static ImageTarget createFromImageFile(String path, int storage, String name, String uid, String meta, float scale) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = CameraDevice.decode(path);
        if (bitmap == null) {
            return null;
        }
        return new ImageTarget(name, CameraDevice.toImage(bitmap), scale);
    }

    public List<Image> images() {
        return images;
    }

    public float scale() {
        return scale;
    }
}
