/*
 * Wraps one private SharedPreferences file, opened once in the constructor, holding a rated flag,
 * an app-open counter and the user's name, email and mobile number. When a key is absent, the
 * getters return defaults: false, 1 or an empty string.
 */
package cn.pelletor.studio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PrefsManager {

    SharedPreferences prefs;
    String prefsName = "MyPrefs";


    public PrefsManager(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void setAppRated(Context context) {
        try {
            prefs.edit().putBoolean("app_rated", true).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getAppOpenedCounter() {
        return prefs.getInt("app_opened_counter", 1);
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public String getMobileNumber() {
        return prefs.getString("mobilenumber", "");
    }


    public String getName() {
        return prefs.getString("name", "");
    }

    public boolean isAppRated() {

        return prefs.getBoolean("app_rated", false);
    }

    /*
               Save User Information on the Device
       */
    public void saveUserInfo(String name, String email, String mobilenumber) {

        SharedPreferences.Editor editor = prefs.edit();

        // All three values go through one editor, so they are written together.
        editor.putString("name", name);
        editor.putString("email", email);
        editor.putString("mobilenumber", mobilenumber);

        editor.commit();

        editor.apply();

    }

    /*
       Incrementing App Open Counter
    */
    public void incrementOpenCounter(Context context) {

        try {

            // Reads with a default of 0, so the first call stores 1. getAppOpenedCounter defaults
            // to 1, so it reports 1 both before and after that first call.
            int currentValue = prefs.getInt("app_opened_counter", 0);
            int newValue = currentValue + 1;
            Log.e("App Opend COunter", "-->Open COunter=" + newValue + "");
            prefs.edit().putInt("app_opened_counter", newValue).apply();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }
}
