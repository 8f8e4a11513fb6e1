// Stand-in for the GarreTix AR engine (native, keyed, not available here): the activity the engine was initialised with (cn.garretix.Engine.initialize).
package cn.garretix.engine;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class GarreTix {
    private static WeakReference<Activity> initializeActivity = new WeakReference<>(null);

    public static WeakReference<Activity> getInitializeActivity() {
        return initializeActivity;
    }

    public static void setInitializeActivity(WeakReference<Activity> activity) {
        initializeActivity = activity;
    }
}
