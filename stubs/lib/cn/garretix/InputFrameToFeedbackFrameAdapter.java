// Stand-in for the GarreTix AR engine (native, keyed, not available here): pairs each camera frame with the last output frame it got on its side input.
package cn.garretix;

public class InputFrameToFeedbackFrameAdapter {
    private final Source<FeedbackFrame> output = new Source<>();
    private volatile OutputFrame previous;

    public static InputFrameToFeedbackFrameAdapter create() {
        return new InputFrameToFeedbackFrameAdapter();
    }

    public Sink<InputFrame> input() {
        return frame -> output.emit(new FeedbackFrame(frame, previous));
    }

    public Sink<OutputFrame> sideInput() {
        return frame -> previous = frame;
    }

    public Source<FeedbackFrame> output() {
        return output;
    }
}
