// Stand-in for the GarreTix AR engine (native, keyed, not available here): hands each frame of its input to all of its outputs.
package cn.garretix;

public class Fork<T> {
    private final Source<T>[] outputs;

    @SuppressWarnings("unchecked")
    Fork(int count) {
        outputs = new Source[count];
        for (int i = 0; i < count; i++) {
            outputs[i] = new Source<>();
        }
    }

    public Sink<T> input() {
        return value -> {
            for (Source<T> output : outputs) {
                output.emit(value);
            }
        };
    }

    public Source<T> output(int index) {
        return outputs[index];
    }
}
