// Stand-in for the GarreTix AR engine (native, keyed, not available here): the camera's image size and the matrices for drawing its image and poses; this camera has a fixed 60 degree vertical field of view.
package cn.garretix;

public class CameraParameters {
    private final int width;
    private final int height;

    CameraParameters(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Fills a viewport of the given aspect with the image, turned by the screen rotation. The flags are not used here. */
    public Matrix44F imageProjection(float viewportAspectRatio, int screenRotation, boolean combiningFlip, boolean manualHorizontalFlip) {
        boolean turned = screenRotation % 180 != 0;
        float imageAspect = turned ? (float) height / width : (float) width / height;
        float sx = imageAspect > viewportAspectRatio ? imageAspect / viewportAspectRatio : 1;
        float sy = imageAspect > viewportAspectRatio ? 1 : viewportAspectRatio / imageAspect;
        double angle = Math.toRadians(-screenRotation);
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        return new Matrix44F(new float[]{sx * c, sy * s, 0, 0, -sx * s, sy * c, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
    }

    /** A perspective projection for poses in camera space (looking down -z). The flags are not used here. */
    public Matrix44F projection(float nearPlane, float farPlane, float viewportAspectRatio, int screenRotation, boolean combiningFlip, boolean manualHorizontalFlip) {
        float f = (float) (1 / Math.tan(Math.toRadians(30)));
        float range = nearPlane - farPlane;
        return new Matrix44F(new float[]{f / viewportAspectRatio, 0, 0, 0, 0, f, 0, 0,
                0, 0, (farPlane + nearPlane) / range, -1, 0, 0, 2 * farPlane * nearPlane / range, 0});
    }

    public void dispose() {
    }
}
