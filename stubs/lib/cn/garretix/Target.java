// Stand-in for the GarreTix AR engine (native, keyed, not available here): something a tracker looks for, by name and runtime id.
package cn.garretix;

public class Target {
    private static int nextId = 1;
    private final String name;
    private final int runtimeID;

    Target(String name) {
        this.name = name;
        synchronized (Target.class) {
            runtimeID = nextId++;
        }
    }

    public String name() {
        return name;
    }

    public int runtimeID() {
        return runtimeID;
    }

    public void dispose() {
    }
}
