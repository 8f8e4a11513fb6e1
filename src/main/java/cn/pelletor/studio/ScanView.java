/*
 * Hosts the scan screen on a GL surface. The constructor loads stored photo items, shows a sample
 * photo when the launching intent asks for it, ends the activity when nothing is stored, and
 * installs its own EGL config, context and surface factories. Its renderer builds a ScanRenderer
 * and frame pipeline on the first surface creation and only resets it on later ones, starts the
 * camera each time, and draws every frame with the current size and display rotation. Teardown
 * happens when the GL surface is destroyed, but only if onPause saw the activity finishing, so
 * ordinary pauses keep the pipeline for reuse.
 */
package cn.pelletor.studio;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelletor.studio.data.PhotoDetail;
import cn.pelletor.studio.data.PhotoDetailsDatabase;

import cn.garretix.Engine;

import com.pelletor.ealbum.R;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class ScanView extends GLSurfaceView {
    private ArrayList<PhotoDetail> items = new ArrayList<>();
    private PhotoDetailsDatabase dataStore;
    /**
     * Start at 1 so the aspect ratio stays finite (1.0) until onSurfaceChanged reports the real
     * size.
     */
    private int viewWidth = 1;
    private int viewHeight = 1;
    private ScanRenderer renderer;
    /**
     * finishing is written by onPause on the UI thread and read by releaseRenderer on the GL thread.
     */
    private Object stateLock = new Object();
    /**
     * True while a ScanRenderer exists; read and written on the GL thread by the renderer
     * callbacks and releaseRenderer.
     */
    private boolean initialized = false;
    private boolean finishing = false;

    public ScanView(Context context, LinearLayout scanHint) {
        super(context);
        dataStore = new PhotoDetailsDatabase(context);
        // Clears the static currentVideo that ScanRenderer reads and writes on each detection.
        ScanPhotoActivity.currentVideo = "";
        Activity activity = (Activity) context;
        String sampleFlag = activity.getIntent().getStringExtra("showdemo");

        this.items = dataStore.getAllPhotoDetails();
        String demoImage = context.getSharedPreferences("pelletor_studio", Context.MODE_PRIVATE).getString("demoimage", "");

        // An intent extra "showdemo" of "Y" shows the demo image URI stored in preferences, with a
        // prompt.
        if (sampleFlag != null && sampleFlag.equalsIgnoreCase("Y")) {
            ImageView imgSample = activity.findViewById(R.id.ivSampleImage);
            imgSample.setImageURI(Uri.parse(demoImage));

            TextView tvStatusLabel = activity.findViewById(R.id.tvStatus);
            tvStatusLabel.setText("Move Camera over this photo");
        }

        // With no stored items, a toast is shown and the activity is finished.
        if (this.items.size() == 0) {
            Toast.makeText(context, context.getString(R.string.please_verify_barcode), Toast.LENGTH_SHORT).show();
            activity.finish();
        }
        setEGLContextFactory(new ContextFactory());
        setEGLWindowSurfaceFactory(new WindowSurfaceFactory());
        setEGLConfigChooser(new ConfigChooser());
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // First surface: build the renderer and pipeline. Later surfaces, such as after
                // coming back from the background without finishing, only reset its GL-side state.
                // The camera is started either way.
                if (!initialized) {
                    initialized = true;
                    renderer = new ScanRenderer(items, scanHint, context);
                    renderer.startPipeline();
                } else {
                    renderer.resetState();
                }
                renderer.startCamera();
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                viewWidth = width;
                viewHeight = height;
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // Skips drawing while no renderer exists, such as after releaseRenderer.
                if (!initialized) {
                    return;
                }
                renderer.drawFrame(viewWidth, viewHeight, getDisplayRotation());
            }
        });
        setZOrderMediaOverlay(true);
    }

    /**
     * Maps the display's Surface rotation constant to degrees; unknown values give 0.
     */
    private int getDisplayRotation() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private class WindowSurfaceFactory implements EGLWindowSurfaceFactory {
        @Override
        public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object window) {
            EGLSurface result = null;
            try {
                result = egl.eglCreateWindowSurface(display, config, window, null);
            } catch (IllegalArgumentException e) {
                Log.e("GLSurfaceView", "eglCreateWindowSurface", e);
            }
            return result;
        }

        @Override
        public void destroySurface(EGL10 egl, EGLDisplay display,
                                   EGLSurface surface) {
            // Renderer teardown runs first, on the GL thread, before the surface is destroyed.
            releaseRenderer();
            egl.eglDestroySurface(display, surface);
        }
    }

    /**
     * The first eglChooseConfig call only counts matching configs and the second fills them. The
     * chooser prefers depth of at least 16 with exactly 8/8/8 RGB and no alpha, and otherwise
     * returns the first match whatever its depth. It throws when no config has at least 4 bits per
     * colour with ES 2 support.
     */
    private static class ConfigChooser implements EGLConfigChooser {

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] attributes = new int[]{
                    EGL10.EGL_RED_SIZE, 4,
                    EGL10.EGL_GREEN_SIZE, 4,
                    EGL10.EGL_BLUE_SIZE, 4,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };
            int[] configNum = new int[1];
            egl.eglChooseConfig(display, attributes, null, 0, configNum);
            int configSize = configNum[0];
            if (configSize <= 0) {
                throw new IllegalArgumentException("fail to choose EGL configs");
            }
            EGLConfig[] configs = new EGLConfig[configSize];
            egl.eglChooseConfig(display, attributes, configs, configSize, configNum);
            for (EGLConfig config : configs) {
                int[] tmp = new int[1];
                int depth = egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, tmp) ? tmp[0] : 0;
                if (depth < 16) {
                    continue;
                }
                int r = egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, tmp) ? tmp[0] : 0;
                int g = egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, tmp) ? tmp[0] : 0;
                int b = egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, tmp) ? tmp[0] : 0;
                int a = egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, tmp) ? tmp[0] : 0;
                if (r == 8 && g == 8 && b == 8 && a == 0) {
                    return config;
                }
            }
            return configs[0];
        }
    }

    private static class ContextFactory implements EGLContextFactory {
        /**
         * Used as the context attribute key and paired with 2, matching the ES 2 requirement in
         * the config chooser.
         */
        private static int CONTEXT_CLIENT_VERSION = 0x3098;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display,
                                        EGLConfig config) {
            int[] attributes = new int[]{
                    CONTEXT_CLIENT_VERSION,
                    2,
                    EGL10.EGL_NONE};
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attributes);
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display,
                                   EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * Walks the ContextWrapper chain from the view's context, returning null when no Activity is
     * found. The Activity check comes first because an Activity is itself a ContextWrapper.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Copies finishing under the lock, then frees the renderer only when one exists and the
     * activity is finishing. Clearing initialized makes the next surface creation build a fresh
     * renderer.
     */
    private void releaseRenderer() {
        boolean finishingNow;
        synchronized (stateLock) {
            finishingNow = finishing;
        }
        if (initialized && finishingNow) {
            initialized = false;
            renderer.stopCamera();
            renderer.release();
            renderer = null;
        }
    }

    /**
     * Delegates to the renderer, which gives 0 when no video is loaded.
     */
    public int getCurrentPlayingTime() {
        return renderer.getPlaybackPosition();
    }

    /**
     * Records whether the activity is finishing before super.onPause, which can destroy the
     * surface and reach releaseRenderer on the GL thread.
     */
    @Override
    public void onPause() {
        Activity activity = getActivity();
        if (activity != null) {
            boolean finishingNow = activity.isFinishing();
            synchronized (stateLock) {
                finishing = finishingNow;
            }
        }
        Engine.onPause();
        super.onPause();
    }

    /**
     * Resumes the view's GL thread first and then the engine, the reverse of the order in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        Engine.onResume();
    }
}
