/*
 * Activity-level helpers for storage permission requests and checks, a no-internet alert, a shared
 * progress dialog, app folders under internal, cache and public Downloads storage, a connectivity
 * check and toolbar wiring. The methods are static and independent, except showProgress and
 * dismissProgress, which share the progressDialog field and so handle one dialog at a time across
 * the app. Several of them need the app's layouts to contain particular view ids. They look those
 * views up after inflating or showing, and a missing id ends in a NullPointerException.
 */
package cn.pelletor.studio.filetools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.pelletor.studio.PelletorStudioApp;

import com.pelletor.ealbum.R;

import java.io.File;

public class UiUtils {

    /**
     * Returns true without looking at the activity or any permission state; hasPermissions below
     * is the method that actually checks grants.
     */
    public static boolean hasStoragePermission(Activity activity) {
        return true;

    }

    /**
     * Requests both storage permissions under the caller's requestCode. The outcome arrives later
     * in the activity's onRequestPermissionsResult, so the returned true only means the request
     * was sent.
     */
    public static boolean requestPermissionsWithCode(Activity activity, int requestCode) {
        activity.requestPermissions(MediaUtils.storagePermissions, requestCode);

        return true;
    }

    /**
     * The dialog is non-cancelable, so the OK button is the only way to close it. When
     * isFinishScreenAfterDismiss is true, the activity is finished after the dialog is dismissed.
     */
    public static void showNoInternetDialog(Activity activity, boolean isFinishScreenAfterDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View convertView = activity.getLayoutInflater().inflate(R.layout.layout_dialog_no_internet, null);
        builder.setView(convertView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.MyDialogTheme;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // dialog.findViewById searches the content that AlertDialog installs when it is shown, so
        // these lookups must stay after show().
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText("Ooops!");

        TextView tvDescription = dialog.findViewById(R.id.tvDescription);
        tvDescription.setText("No internet connection available.");

        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (isFinishScreenAfterDismiss) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Creates <internal files dir>/<app_name> with any missing parents and returns its absolute
     * path whether or not mkdirs succeeded.
     */
    public static final String getAppFilesDir(Context ctx) {
        String externalPath = ctx.getFilesDir().getAbsolutePath();
        File dirFile = new File(externalPath + "/" + ctx.getString(R.string.app_name));
        dirFile.mkdirs();
        return dirFile.getAbsolutePath();
    }

    /**
     * Builds the same path as MediaUtils.getCacheSubDir, with a trailing separator, but a missing
     * app_name resource is not caught here.
     */
    public static String getCacheDirFor(String dir) {
        String cacheDir = PelletorStudioApp.getInstance().getCacheDir().getAbsolutePath()
                + File.separator 
                + PelletorStudioApp.getInstance().getResources().getString(R.string.app_name)
                + File.separator
                + dir + File.separator;

        File orgFile = new File(cacheDir);
        if (!orgFile.exists()) {
            orgFile.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Creates <app_name> inside the public Downloads directory; the path is returned even if
     * mkdirs fails.
     */
    public static final String getDownloadDir(Context ctx) {
        String externalPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).toString();
        File dirFile = new File(externalPath + "/" + ctx.getString(R.string.app_name));
        dirFile.mkdirs();
        return dirFile.getAbsolutePath();
    }

    /**
     * True only for an active network that is connected and is of type Wi-Fi or mobile; other
     * types, such as Ethernet, count as unavailable.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) PelletorStudioApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null &&
                activeNetworkInfo.isConnected() && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * True when every listed permission is granted. A null context, a null array or an empty list
     * also gives true, because then no check can fail.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Holds the dialog from the latest showProgress call. Another showProgress call overwrites the
     * field, so dismissProgress only reaches the newest dialog.
     */
    static Dialog progressDialog;
    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a non-cancelable, untitled dialog with a transparent background and wrap-content size
     * over the given activity.
     */
    public static void showProgress(Activity activity) {
        progressDialog = new Dialog(activity, R.style.MyProgressDialog);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.layout_progress_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        // lp starts as a copy of the current window attributes, so applying it after show()
        // changes only the width and height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(progressDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        progressDialog.show();
        progressDialog.getWindow().setAttributes(lp);
    }

    /**
     * Same as requestPermissionsWithCode with the fixed code 1003, which the activity's permission
     * callback must match.
     */
    public static boolean requestStoragePermissions(Activity activity) {
        activity.requestPermissions(MediaUtils.storagePermissions, 1003);

        return true;
    }

    /**
     * The activity layout must hold R.id.toolbar containing tvTitle and imgBack. Both the back
     * image and the toolbar's navigation icon call onBackPressed.
     */
    public static void setupToolbar(Activity activity, String title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        ImageView ivBack = toolbar.findViewById(R.id.imgBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

}
