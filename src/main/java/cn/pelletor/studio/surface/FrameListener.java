/*
 * Callback SurfaceCanvas invokes after each canvas is posted to its Surface.
 */
package cn.pelletor.studio.surface;

public interface FrameListener {

    void onFrameRendered();

}
