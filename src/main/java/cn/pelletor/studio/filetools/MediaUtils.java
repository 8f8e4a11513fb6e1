/*
 * Static helpers for media files and folders. They read a file's duration through
 * MediaMetadataRetriever, format millisecond counts as clock strings, and guess from a name
 * whether a path is a video. They also create app folders under the cache or external storage and
 * delete files or whole trees. The methods don't depend on each other, and the only shared state
 * is the two public static fields. The folder helpers create the folder as a side effect and
 * return its path, and most failures are printed or swallowed and give a default value.
 */
package cn.pelletor.studio.filetools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.pelletor.studio.PelletorStudioApp;

import com.pelletor.ealbum.R;

import java.io.File;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

public class MediaUtils {

    public static int defaultMode = 1;
    /**
     * UiUtils passes this array straight to requestPermissions, and getStoragePermissions returns
     * it.
     */
    public static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * File.delete reports failure by returning false, which is not checked here, so a missing file
     * gives no sign.
     */
    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            file.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * The duration string under METADATA_KEY_DURATION is parsed as milliseconds. The result is 0
     * if the path is null or missing (a toast is shown then), or if the retriever fails or the
     * metadata is absent or not a number, because every exception is swallowed.
     */
    public static int getDurationMs(Activity activity, String path) {
        int timeInMilliseconds = 0;
        try {
            if (path != null && new File(path).exists()) {
                Uri audioUri = Uri.fromFile(new File(path));
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(activity, audioUri);
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mmr.release();
                timeInMilliseconds = Integer.parseInt(durationStr);
            } else {
                Toast.makeText(activity, "Audio file does not exits", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
        }

        return timeInMilliseconds;
    }

    /**
     * Each unit is found by subtracting what the larger unit already covers. For 3723456 ms that
     * gives 1 hour, 62-60=2 minutes, 3723-3720=3 seconds and 3723456-3723000=456 ms, so
     * "01:02:03.456". Hours are not capped, so 100 hours prints as "100:".
     */
    public static String formatTimeWithMillis(long timeInMilliseconds) {
        String duration = "";
        Log.i("Audio Millisonds", timeInMilliseconds + "");
        duration = String.format("%02d:%02d:%02d.%03d",
                TimeUnit.MILLISECONDS.toHours(timeInMilliseconds),
                TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMilliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds)),
                timeInMilliseconds - TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) * 1000);

        return duration;
    }


    /**
     * Builds cacheDir/<app_name>/<dir>/ with a trailing separator and creates any missing folders.
     * If the app_name string resource is not found, the exception is printed and "" is returned.
     */
    public static String getCacheSubDir(String dir) {
        String path = "";
        try {
            path = PelletorStudioApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + PelletorStudioApp.getInstance().getResources().getString(R.string.app_name) + File.separator + dir + File.separator;
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Only the extension of the name is used, through URLConnection.guessContentTypeFromName, and
     * the file is never opened. An unknown extension gives a null type and so false.
     */
    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * From API 30 the folder is <external Pictures files dir>/<app_name>/Videos; below that it is
     * <app_name> at the root of external storage. mkdir creates only the last level, so on API 30+
     * the <app_name> parent must already exist. The path is returned either way, and "" only when
     * an exception is thrown.
     */
    public static final String getExternalAppDir(Context ctx) {
        try {
            File dirFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dirFile = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "/" + ctx.getString(R.string.app_name) + "/Videos");
            } else {
                dirFile = new File(Environment.getExternalStorageDirectory() + "/" + ctx.getString(R.string.app_name));
            }
            dirFile.mkdir();
            return dirFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the same shared storagePermissions array on every API level.
     */
    public static String[] getStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return storagePermissions;
        } else {
            return storagePermissions;
        }
    }

    /**
     * Milliseconds are dropped, and the format is HH:MM:SS from one hour up and MM:SS below. For
     * example, 125000 ms gives "02:05" and 3725000 ms gives "01:02:05".
     */
    public static String formatDuration(long durationInMillis) {
        String duration;
        if (TimeUnit.MILLISECONDS.toHours(durationInMillis) > 0) {
            duration = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(durationInMillis),
                    TimeUnit.MILLISECONDS.toMinutes(durationInMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationInMillis)),
                    (TimeUnit.MILLISECONDS.toSeconds(durationInMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationInMillis))));
        } else {
            duration = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(durationInMillis),
                    (TimeUnit.MILLISECONDS.toSeconds(durationInMillis)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationInMillis))));
        }

        return duration;
    }

    /**
     * Children are deleted before their folder, because File.delete only removes empty
     * directories. Each path is printed to standard output whether or not its delete succeeded.
     */
    public static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }

        file.delete();
        System.out.println("Deleted file/folder: " + file.getAbsolutePath());
    }

}
