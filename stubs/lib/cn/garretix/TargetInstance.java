// Stand-in for the GarreTix AR engine (native, keyed, not available here): a target found in a frame, its status (3 = tracked) and pose.
package cn.garretix;

public class TargetInstance {
    private final int status;
    private final Target target;
    private final Matrix44F pose;

    TargetInstance(int status, Target target, Matrix44F pose) {
        this.status = status;
        this.target = target;
        this.pose = pose;
    }

    public int status() {
        return status;
    }

    public Target target() {
        return target;
    }

    public Matrix44F pose() {
        return pose;
    }

    public void dispose() {
    }
}
