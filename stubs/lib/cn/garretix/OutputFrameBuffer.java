// Stand-in for the GarreTix AR engine (native, keyed, not available here): keeps the latest output frame; each peek signals that the next may come.
package cn.garretix;

public class OutputFrameBuffer {
    private volatile OutputFrame latest;
    private final Source<Object> signal = new Source<>();

    public static OutputFrameBuffer create() {
        return new OutputFrameBuffer();
    }

    public Sink<OutputFrame> input() {
        return frame -> latest = frame;
    }

    public Source<Object> signalOutput() {
        return signal;
    }

    /** The latest frame, or null before the first. */
    public OutputFrame peek() {
        OutputFrame frame = latest;
        signal.emit(Boolean.TRUE);
        return frame;
    }
}
