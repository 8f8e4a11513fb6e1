package cn.pelletor.studio.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

/**
 * Saves the app language (a code of AppConfig.supportedLanguages) in the app's preferences and
 * applies it: to a context through wrapContext, and, registered as the app's activity callbacks,
 * to every screen as it is created.
 */
public class LocaleHelper implements Application.ActivityLifecycleCallbacks {
    private static final String KEY_LANGUAGE = "app_language";

    public static Context wrapContext(Context base) {
        String language = getLanguage(base);
        if (language == null) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return base.createConfigurationContext(config);
    }

    /** The saved language code, or null when none was chosen. */
    public static String getLanguage(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, null);
    }

    public static void setLanguage(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply();
    }

    // the store of PelletorStudioApp.preferences, read here before the app has set it
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String language = getLanguage(activity);
        if (language != null) {
            Resources resources = activity.getResources();
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(new Locale(language));
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
