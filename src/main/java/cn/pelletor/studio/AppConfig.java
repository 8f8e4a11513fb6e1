package cn.pelletor.studio;

import android.content.Context;
import android.content.res.Resources;

import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.filetools.MediaUtils;

public class AppConfig {

    /** The API token that the video status requests send; filled from Remote Config "statustoken". */
    public static String statusToken;
    public static boolean isEnabled = true;
    public static boolean demoMode;
    /** Language codes, in the order of the labels of the language dialog (English, Hindi). */
    public static final String[] supportedLanguages = {"en", "hi"};

    /**
     * The one setting that points the code's server URLs at another server: the system property
     * "ealbum.server" (a scheme and host, such as http://127.0.0.1:8080) takes the place of the
     * scheme and host of the given URL. Unset, the URL stays as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("ealbum.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+", server);
    }

    public static String toTitleCase(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            builder.append(startOfWord ? Character.toUpperCase(c) : Character.toLowerCase(c));
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    public static int scaleByDensity(double dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }

    public static String formatCount(int count) {
        return String.valueOf(count);
    }

    public static int dpToPx(int dp, Context context) {
        return AppUtils.dpToPx(context, dp);
    }

    public static String getVideoDir(Context context) {
        return MediaUtils.getExternalAppDir(context);
    }
}
