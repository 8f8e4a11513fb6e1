// Stand-in for the GarreTix AR engine (native, keyed, not available here): an image tracker that loads its targets and passes every frame on; it finds no target (recognition is the engine's and is not rebuilt).
package cn.garretix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageTracker {
    private final List<Target> targets = new ArrayList<>();
    private final Source<OutputFrame> output = new Source<>();

    public static ImageTracker create() {
        return new ImageTracker();
    }

    public void loadTarget(Target target, DelayedCallbackScheduler scheduler, FunctorOfVoidFromTargetAndBool callback) {
        synchronized (targets) {
            targets.add(target);
        }
        scheduler.post(() -> callback.invoke(target, true));
    }

    public Sink<FeedbackFrame> feedbackFrameSink() {
        return frame -> output.emit(new OutputFrame(frame.inputFrame,
                Collections.singletonList(new ImageTrackerResult(new ArrayList<>()))));
    }

    public Source<OutputFrame> outputFrameSource() {
        return output;
    }

    public boolean start() {
        return true;
    }

    public void stop() {
    }

    public void dispose() {
        synchronized (targets) {
            targets.clear();
        }
    }
}
