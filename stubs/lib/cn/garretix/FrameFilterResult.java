// Stand-in for the GarreTix AR engine (native, keyed, not available here): the result of one tracker for one frame.
package cn.garretix;

public class FrameFilterResult {
    public void dispose() {
    }
}
