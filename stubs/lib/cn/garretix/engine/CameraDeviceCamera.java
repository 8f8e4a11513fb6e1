// Stand-in for the GarreTix AR engine (native, keyed, not available here): the Camera1 back end; no device here.
package cn.garretix.engine;

class CameraDeviceCamera implements CameraDeviceI {
}
