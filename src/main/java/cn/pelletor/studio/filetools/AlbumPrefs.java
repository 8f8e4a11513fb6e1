/*
 * Stores the last used album as JSON text under one key in the private "PrefData" preferences,
 * using Gson for both directions. initPrefs must run before either accessor, because both read the
 * static prefs field, which stays null until it is set.
 */
package cn.pelletor.studio.filetools;

import android.content.Context;
import android.content.SharedPreferences;

import cn.pelletor.studio.PelletorStudioApp;
import cn.pelletor.studio.ealbum.album.AlbumInfo;

import com.google.gson.Gson;

public class AlbumPrefs {
    public static SharedPreferences prefs;

    public static AlbumInfo getLastUsedAlbum() {
        Gson jsonParser = new Gson();
        // With nothing saved, getString yields null and Gson turns a null string into a null
        // album, so callers must handle null.
        return jsonParser.fromJson(prefs.getString("lastusedealbum", null), AlbumInfo.class);
    }

    public static SharedPreferences.Editor saveLastUsedAlbum(AlbumInfo lastUsedAlbum) {
        Gson jsonParser = new Gson();
        String albumJson = jsonParser.toJson(lastUsedAlbum);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastusedealbum", albumJson);
        // commit writes to disk before returning, so the editor handed back already holds a stored
        // change.
        editor.commit();

        return editor;
    }

    public static SharedPreferences initPrefs() {
        prefs = PelletorStudioApp.getInstance().getSharedPreferences("PrefData", Context.MODE_PRIVATE);
        return prefs;
    }
}
