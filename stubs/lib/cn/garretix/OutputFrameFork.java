// Stand-in for the GarreTix AR engine (native, keyed, not available here): a fork of output frames.
package cn.garretix;

public class OutputFrameFork extends Fork<OutputFrame> {
    private OutputFrameFork(int count) {
        super(count);
    }

    public static OutputFrameFork create(int count) {
        return new OutputFrameFork(count);
    }
}
