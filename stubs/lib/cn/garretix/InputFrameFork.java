// Stand-in for the GarreTix AR engine (native, keyed, not available here): a fork of camera frames.
package cn.garretix;

public class InputFrameFork extends Fork<InputFrame> {
    private InputFrameFork(int count) {
        super(count);
    }

    public static InputFrameFork create(int count) {
        return new InputFrameFork(count);
    }
}
