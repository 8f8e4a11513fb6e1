/*
 * Holds app-wide static settings plus small helpers for storage folders, dp-to-pixel conversion,
 * network state and date parsing. The static fields are shared mutable state: AlbumViewerActivity
 * writes orientation and calls initRootPath, and appFolder with albumFolder fix where album files
 * live. The folder helpers build paths either under the shared external storage root or under the
 * app's own Pictures directory.
 */
package cn.pelletor.studio.ealbum;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

    /**
     * Empty by default, so rootPath ends in a bare "/".
     */
    public static String rootName = "";
    public static int orientation = 1;
    public static String rootPath = "";
    public static String appFolder = "eAlbum";
    public static String albumFolder = "Album";
    public static int imageSize=100;

    public static void createPicturesFolder(Context context) {
        // Creates Pictures/photostore inside the app-specific external files dir; mkdirs does
        // nothing if it already exists.
        File storageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photostore");
        boolean res = storageDir.exists();
        storageDir.mkdirs();
    }

    /**
     * Returns the absolute path of folder under the shared external storage root, creating it if
     * needed. Unmounted storage and a failed mkdirs both return "".
     */
    public static String getExternalDir(String folder) {
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            String root = Environment.getExternalStorageDirectory().getPath();
            File destDir = new File(root + "/" + folder);
            boolean dirExists = destDir.exists() || destDir.mkdirs();
            if (dirExists) {
                return destDir.getAbsolutePath();
            } else {
                return "";
            }
        }
        return "";
    }

    public static void createAppFolder() {
        // The returned path is discarded; only the folder creation matters here.
        getExternalDir(appFolder);
    }

    public static void createAlbumFolder(Context context) {
        // Builds the same path that getAlbumFolderPath returns.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), appFolder + "/" + albumFolder);
        file.mkdirs();
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 + 0.5
        // = 8 px.
        return (int) ((float) dp * density + 0.5f);
    }

    public static String getAlbumFolderPath(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), appFolder + "/" + albumFolder).getAbsolutePath();

    }
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or when it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void initRootPath(Context context){
        AppUtils.rootPath = Environment.getExternalStorageDirectory().toString() + "/" + AppUtils.rootName;
    }

    /**
     * Returns null for a null date or for text the format cannot parse. Each call builds its own
     * formatter with the default locale.
     */
    public static Date parseDate(String date, String format) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat df = new SimpleDateFormat(format);
        Date d = null;
        try {
            d = df.parse(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return d;
    }


}
