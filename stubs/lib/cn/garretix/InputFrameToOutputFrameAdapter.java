// Stand-in for the GarreTix AR engine (native, keyed, not available here): makes an output frame, with no results, of a camera frame.
package cn.garretix;

import java.util.Collections;

public class InputFrameToOutputFrameAdapter {
    private final Source<OutputFrame> output = new Source<>();

    public static InputFrameToOutputFrameAdapter create() {
        return new InputFrameToOutputFrameAdapter();
    }

    public Sink<InputFrame> input() {
        return frame -> output.emit(new OutputFrame(frame, Collections.emptyList()));
    }

    public Source<OutputFrame> output() {
        return output;
    }
}
