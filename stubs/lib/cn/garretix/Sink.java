// Stand-in for the GarreTix AR engine (native, keyed, not available here): a port that takes frames or signals.
package cn.garretix;

public interface Sink<T> {
    void handle(T value);
}
