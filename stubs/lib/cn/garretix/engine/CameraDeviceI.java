// Stand-in for the GarreTix AR engine (native, keyed, not available here): the camera back end that engine/CameraDevice forwards to; here no device opens, so every call answers its default.
package cn.garretix.engine;

import android.content.Context;

interface CameraDeviceI {
    default void setCameraDeviceRawPointer(long ptr) { }
    default boolean autoFocus() { return false; }
    default int getCameraOrientation() { return 0; }
    default int getFrameRateRange() { return -1; }
    default int getIndex() { return 0; }
    default int getNumSupportedFrameRateRange() { return 0; }
    default int getNumSupportedSize() { return 0; }
    default int getSizeHeight() { return 0; }
    default int getSizeWidth() { return 0; }
    default float getSupportedFrameRateRangeLower(int i) { return 0.0f; }
    default float getSupportedFrameRateRangeUpper(int i) { return 0.0f; }
    default int getSupportedSizeHeight(int i) { return 0; }
    default int getSupportedSizeWidth(int i) { return 0; }
    default boolean isFrontFacing() { return false; }
    default boolean isCamera2() { return false; }
    default boolean open(Context context, int device, boolean mirror) { return false; }
    default boolean setFlashTorchMode(boolean on) { return false; }
    default boolean setFocusMode(int focusMode) { return false; }
    default boolean setFrameRateRange(int i) { return false; }
    default boolean setSize(int width, int height) { return false; }
    default boolean start() { return false; }
    default boolean stopAndClose() { return false; }
}
