// Stand-in for the GarreTix AR engine (native, keyed, not available here): the target instances an image tracker found in a frame.
package cn.garretix;

import java.util.ArrayList;

public class ImageTrackerResult extends FrameFilterResult {
    private final ArrayList<TargetInstance> targetInstances;

    ImageTrackerResult(ArrayList<TargetInstance> targetInstances) {
        this.targetInstances = targetInstances;
    }

    public ArrayList<TargetInstance> targetInstances() {
        return targetInstances;
    }
}
