// Stand-in for the GarreTix AR engine (native, keyed, not available here): waits for one output frame on each input, then hands on the first one's camera frame with all their results.
package cn.garretix;

import java.util.ArrayList;
import java.util.List;

public class OutputFrameJoin {
    private final OutputFrame[] slots;
    private final Source<OutputFrame> output = new Source<>();

    private OutputFrameJoin(int count) {
        slots = new OutputFrame[count];
    }

    public static OutputFrameJoin create(int count) {
        return new OutputFrameJoin(count);
    }

    public Sink<OutputFrame> input(int index) {
        return frame -> {
            OutputFrame joined = null;
            synchronized (slots) {
                slots[index] = frame;
                List<FrameFilterResult> results = new ArrayList<>();
                for (OutputFrame slot : slots) {
                    if (slot == null) {
                        return;
                    }
                    results.addAll(slot.results());
                }
                joined = new OutputFrame(slots[0].inputFrame(), results);
                java.util.Arrays.fill(slots, null);
            }
            output.emit(joined);
        };
    }

    public Source<OutputFrame> output() {
        return output;
    }
}
