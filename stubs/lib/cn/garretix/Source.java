// Stand-in for the GarreTix AR engine (native, keyed, not available here): a port that hands frames or signals to the one sink connected to it.
package cn.garretix;

public class Source<T> {
    private volatile Sink<T> sink;

    public void connect(Sink<T> sink) {
        this.sink = sink;
    }

    void emit(T value) {
        Sink<T> s = sink;
        if (s != null) {
            s.handle(value);
        }
    }
}
