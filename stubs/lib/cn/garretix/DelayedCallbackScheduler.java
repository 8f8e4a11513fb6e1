// Stand-in for the GarreTix AR engine (native, keyed, not available here): holds callbacks until the owner's thread runs them with runOne.
package cn.garretix;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DelayedCallbackScheduler {
    private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();

    public void post(Runnable callback) {
        queue.add(callback);
    }

    /** Runs the oldest waiting callback; false when none waits. */
    public boolean runOne() {
        Runnable callback = queue.poll();
        if (callback == null) {
            return false;
        }
        callback.run();
        return true;
    }

    public void dispose() {
        queue.clear();
    }
}
