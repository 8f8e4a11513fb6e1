// Stand-in for the GarreTix AR engine (native, keyed, not available here): makes the camera device.
package cn.garretix;

public class CameraDeviceSelector {
    public static CameraDevice createCameraDevice(int preference) {
        return new CameraDevice();
    }
}
