package cn.pelletor.studio.filetools;

import android.content.Context;
import android.content.SharedPreferences;

import cn.pelletor.studio.PelletorStudioApp;
import cn.pelletor.studio.ealbum.album.AlbumInfo;

import e.d.h.f_2;

/**
 * initPrefs must run before either accessor, because prefs stays null until then.
 */
public class AlbumPrefs {
    public static SharedPreferences prefs;

    public static AlbumInfo getLastUsedAlbum() {
        f_2 jsonParser = new f_2();
        // When nothing has been saved yet, null is what gets passed on.
        return jsonParser.i(prefs.getString("lastusedealbum", null), AlbumInfo.class);
    }

    public static SharedPreferences.Editor saveLastUsedAlbum(AlbumInfo lastUsedAlbum) {
        f_2 jsonParser = new f_2();
        String album_string = jsonParser.r(lastUsedAlbum);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastusedealbum", album_string);
        // commit writes synchronously, so the value is stored before the editor is returned.
        editor.commit();

        return editor;
    }

    public static SharedPreferences initPrefs() {
        prefs = PelletorStudioApp.getInstance().getSharedPreferences("PrefData", Context.MODE_PRIVATE);
        return prefs;
    }
}
