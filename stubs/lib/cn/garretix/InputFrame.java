// Stand-in for the GarreTix AR engine (native, keyed, not available here): one camera frame: its image, camera parameters and rising index.
package cn.garretix;

public class InputFrame {
    private final Image image;
    private final CameraParameters cameraParameters;
    private final int index;

    InputFrame(Image image, CameraParameters cameraParameters, int index) {
        this.image = image;
        this.cameraParameters = cameraParameters;
        this.index = index;
    }

    public Image image() {
        return image;
    }

    public CameraParameters cameraParameters() {
        return cameraParameters;
    }

    public int index() {
        return index;
    }

    public void dispose() {
    }
}
