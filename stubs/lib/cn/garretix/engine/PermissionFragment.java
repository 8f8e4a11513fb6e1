// Stand-in for the GarreTix AR engine (native, keyed, not available here): a view-less fragment that asks for permissions and reports 0 (all granted) or 1.
package cn.garretix.engine;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

public class PermissionFragment extends Fragment {

    public interface PermissionCallback {
        void callback(long id, int status, String msg);
    }

    private long id;
    private String[] permissions;
    private PermissionCallback callback;
    private FragmentManager fragmentManager;

    public static PermissionFragment newInstance(long id, String[] permissions, PermissionCallback callback, FragmentManager fragmentManager) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.id = id;
        fragment.permissions = permissions;
        fragment.callback = callback;
        fragment.fragmentManager = fragmentManager;
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int status = 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                status = 1;
            }
        }
        callback.callback(id, status, status == 0 ? "" : "PermissionDenied");
        fragmentManager.beginTransaction().remove(this).commit();
    }
}
