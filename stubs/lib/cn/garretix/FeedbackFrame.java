// Stand-in for the GarreTix AR engine (native, keyed, not available here): a camera frame with the output of the frame before it.
package cn.garretix;

public class FeedbackFrame {
    final InputFrame inputFrame;
    final OutputFrame previousOutputFrame;

    FeedbackFrame(InputFrame inputFrame, OutputFrame previousOutputFrame) {
        this.inputFrame = inputFrame;
        this.previousOutputFrame = previousOutputFrame;
    }
}
