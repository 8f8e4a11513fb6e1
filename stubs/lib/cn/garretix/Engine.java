// Stand-in for the GarreTix AR engine (native, keyed, not available here): the engine's life cycle; this stand-in needs no native library and no key.
package cn.garretix;

import android.app.Activity;

import java.lang.ref.WeakReference;

import cn.garretix.engine.GarreTix;

public class Engine {
    /** Records the activity that the engine's camera back end asks for permissions through. */
    public static void initialize(Activity activity) {
        GarreTix.setInitializeActivity(new WeakReference<>(activity));
    }

    public static void onPause() {
    }

    public static void onResume() {
    }
}
