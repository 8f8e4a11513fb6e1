/*
 * Wraps one of two camera backends behind a single object, chosen when the camera is opened, and
 * forwards each query or setting call to it. While no backend exists, each call returns a fixed
 * default: false, 0, -1 or 0.0f. Torch and focus requests made before the first open are stored
 * and applied by start once it succeeds. A static helper runs the camera permission check on its
 * own and reports the result through a native callback, keyed by the caller's id. The expected
 * order is open, then the setters, then start, then stopAndClose.
 */
package cn.garretix.engine;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

class CameraDevice {
    private static final String TAG = "GarreTix";
    /**
     * Values are passed through setFocusMode to the backend unchanged; the list has no entry for
     * 1.
     */
    public class FocusMode {
        public final static int None = -1;
        public final static int Normal = 0;
        public final static int Continousauto = 2;
        public final static int Infinity = 3;
        public final static int Macro = 4;
        public final static int Medium = 5;
    }

    public class Device {
        public final static int Unknown = 0;
        public final static int Back = 1;
        public final static int Front = 2;
    }

    /**
     * Null until the first open and never reset afterwards, because stopAndClose does not clear
     * it, so after any open the setters go to the backend instead of being stored.
     */
    private CameraDeviceI mCamera;

    // constructor
    public CameraDevice() {
        mCamera = null;
        setTorchOnWhenStart = false;
        setFocusWhenStart = false;
    }

    /**
     * Receives the same id given to requestPermissions, so the native side can match the answer to
     * its request.
     */
    private static native void onPermissionCallback(long id, int status, String msg);

    /**
     * Reports status 0 with an empty message when the camera is already granted or the platform is
     * older than API 23, and status 2 with "ContextMiss" when no activity is available. Otherwise
     * it adds a fragment that asks the user and forwards that fragment's status and message.
     */
    public static void requestPermissions(long id) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Activity mActivity = GarreTix.getInitializeActivity().get();
            if (mActivity == null) {
                onPermissionCallback(id, 2, "ContextMiss");
                return;
            }

            // Only CAMERA is checked, so this list ends up with zero or one entry.
            ArrayList<String> permissions = new ArrayList<String>();
            if (mActivity.checkSelfPermission(android.Manifest.permission.CAMERA) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.CAMERA);
            }

            if (permissions.size() == 0) {
                onPermissionCallback(id, 0, "");
                return;
            }
            String[] permission_array = new String[permissions.size()];
            permissions.toArray(permission_array);

            FragmentManager fragmentManager = mActivity.getFragmentManager();
            PermissionFragment fragment = PermissionFragment.newInstance(id, permission_array, new PermissionFragment.PermissionCallback() {
                @Override
                public void callback(long id, int status, String msg) {
                    onPermissionCallback(id, status, msg);
                }
            }, fragmentManager);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Container id 0 attaches the fragment without placing it in any view; it exists only
            // to run the permission request.
            fragmentTransaction.add(0, fragment);
            fragmentTransaction.commit();
        } else {
            onPermissionCallback(id, 0, "");
        }
    }

    /**
     * Pending requests, kept only while mCamera is null, and consumed by the next successful
     * start.
     */
    private boolean setTorchOnWhenStart;
    private boolean setFocusWhenStart;
    /**
     * Meaningful only while setFocusWhenStart is true.
     */
    private int setFocusValue;

    private void setCameraDeviceRawPointer(long ptr) {
        if (mCamera != null) {
            mCamera.setCameraDeviceRawPointer(ptr);
        }
    }

    public boolean autoFocus() {
        if (mCamera != null) {
            return mCamera.autoFocus();
        }
        return false;
    }

    public int getCameraOrientation() {
        if (mCamera != null) {
            return mCamera.getCameraOrientation();
        }
        return 0;
    }

    public int getFrameRateRange() {
        if (mCamera != null) {
            return mCamera.getFrameRateRange();
        }
        return -1;
    }

    public int getIndex() {
        if (mCamera != null) {
            return mCamera.getIndex();
        }
        return 0;
    }

    public int getNumSupportedFrameRateRange() {
        if (mCamera != null) {
            return mCamera.getNumSupportedFrameRateRange();
        }
        return 0;
    }

    public int getNumSupportedSize() {
        if (mCamera != null) {
            return mCamera.getNumSupportedSize();
        }
        return 0;
    }

    public int getSizeHeight() {
        if (mCamera != null) {
            return mCamera.getSizeHeight();
        }
        return 0;
    }

    public int getSizeWidth() {
        if (mCamera != null) {
            return mCamera.getSizeWidth();
        }
        return 0;
    }

    public float getSupportedFrameRateRangeLower(int i) {
        if (mCamera != null) {
            return mCamera.getSupportedFrameRateRangeLower(i);
        }
        return 0.0f;
    }

    public float getSupportedFrameRateRangeUpper(int i) {
        if (mCamera != null) {
            return mCamera.getSupportedFrameRateRangeUpper(i);
        }
        return 0.0f;
    }

    public int getSupportedSizeHeight(int i) {
        if (mCamera != null) {
            return mCamera.getSupportedSizeHeight(i);
        }
        return 0;
    }

    public int getSupportedSizeWidth(int i) {
        if (mCamera != null) {
            return mCamera.getSupportedSizeWidth(i);
        }
        return 0;
    }

    public boolean isFrontFacing() {
        if (mCamera != null) {
            return mCamera.isFrontFacing();
        }
        return false;
    }

    /**
     * Any current backend is closed first. The object is reused when its type already matches the
     * request and replaced otherwise. camera_api 1 picks Camera2, and any other value picks
     * Camera1. For example, opening with 1 after an earlier open with 0 builds a new Camera2
     * object.
     */
    public boolean open(Context context, int device, boolean mirror, int camera_api) {
        if (mCamera != null) {
            mCamera.stopAndClose();
        }

        if (camera_api == 1) {
            Log.d(TAG,"Camera2 selected");
            if (mCamera == null || !mCamera.isCamera2()) {
                mCamera = new CameraDeviceCamera2();
            }
        } else {
            Log.d(TAG,"Camera1 selected");
            if (mCamera == null || mCamera.isCamera2()) {
                mCamera = new CameraDeviceCamera();
            }
        }
        return mCamera.open(context, device, mirror);
    }

    public boolean setFlashTorchMode(boolean on) {
        if (mCamera != null) {
            return mCamera.setFlashTorchMode(on);
        }
        // Before any open this stores the request and returns false; passing false clears an
        // earlier stored true.
        setTorchOnWhenStart = on;
        return false;
    }

    public boolean setFocusMode(int focusMode) {
        if (mCamera != null) {
            return mCamera.setFocusMode(focusMode);
        }
        // Later calls overwrite the stored mode, so the last one before start wins.
        setFocusWhenStart = true;
        setFocusValue = focusMode;
        return false;
    }

    public boolean setFrameRateRange(int i) {
        if (mCamera != null) {
            return mCamera.setFrameRateRange(i);
        }
        return false;
    }

    public boolean setSize(int width, int height) {
        if (mCamera != null) {
            return mCamera.setSize(width, height);
        }
        return false;
    }

    public boolean start() {
        if (mCamera != null) {
            boolean start = mCamera.start();
            // Stored settings are applied only after a successful start, focus before torch, and
            // their results are ignored. If start fails, the flags stay set for the next attempt.
            if (start) {
                if (setFocusWhenStart) {
                    mCamera.setFocusMode(setFocusValue);
                    // Cleared so that a later start does not apply the same setting again.
                    setFocusWhenStart = false;
                }
                if (setTorchOnWhenStart) {
                    mCamera.setFlashTorchMode(true);
                    setTorchOnWhenStart = false;
                }
            }
            return start;
        }
        return false;
    }

    public boolean stopAndClose() {
        if (mCamera != null) {
            return mCamera.stopAndClose();
        }
        return false;
    }
}
