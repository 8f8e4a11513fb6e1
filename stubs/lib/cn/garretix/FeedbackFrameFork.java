// Stand-in for the GarreTix AR engine (native, keyed, not available here): a fork of feedback frames.
package cn.garretix;

public class FeedbackFrameFork extends Fork<FeedbackFrame> {
    private FeedbackFrameFork(int count) {
        super(count);
    }

    public static FeedbackFrameFork create(int count) {
        return new FeedbackFrameFork(count);
    }
}
