// Stand-in for the GarreTix AR engine (native, keyed, not available here): the Camera2 back end; no device here.
package cn.garretix.engine;

class CameraDeviceCamera2 implements CameraDeviceI {
    @Override
    public boolean isCamera2() {
        return true;
    }
}
