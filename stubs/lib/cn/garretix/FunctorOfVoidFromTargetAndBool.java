// Stand-in for the GarreTix AR engine (native, keyed, not available here): the callback of a target load.
package cn.garretix;

public interface FunctorOfVoidFromTargetAndBool {
    void invoke(Target target, boolean status);
}
