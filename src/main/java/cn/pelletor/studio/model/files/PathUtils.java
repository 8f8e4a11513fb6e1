package cn.pelletor.studio.model.files;

import android.content.Context;

import cn.pelletor.studio.filetools.UiUtils;

public class PathUtils {

    /** The folder the story export copies its finished videos to. */
    public static String getExportFolder(Context context) {
        return UiUtils.getDownloadDir(context);
    }
}
