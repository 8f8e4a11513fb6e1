// Stand-in for the GarreTix AR engine (native, keyed, not available here): lets one camera frame through, then waits for a signal before the next.
package cn.garretix;

public class InputFrameThrottler {
    private final Source<InputFrame> output = new Source<>();
    private boolean open = true;

    public static InputFrameThrottler create() {
        return new InputFrameThrottler();
    }

    public Sink<InputFrame> input() {
        return frame -> {
            synchronized (this) {
                if (!open) {
                    return;
                }
                open = false;
            }
            output.emit(frame);
        };
    }

    public Source<InputFrame> output() {
        return output;
    }

    public Sink<Object> signalInput() {
        return signal -> {
            synchronized (this) {
                open = true;
            }
        };
    }
}
