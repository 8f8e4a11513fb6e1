/*
 * SQLite helper for a single table, photodetails, in the "pelletor_studio" database. It inserts
 * one row, sets a row's download flag to "Y", deletes all rows of an album and loads every row as
 * a PhotoDetail. Each write method opens the writable database and closes it before returning. The
 * load method orders rows by id and numbers them from 0 in PhotoDetail.index.
 */
package cn.pelletor.studio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class PhotoDetailsDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pelletor_studio";
    /**
     * onUpgrade runs only when this value is higher than the version already stored on the device.
     */
    private static final int DATABASE_VERSION = 1;


    public PhotoDetailsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite never reuse an id, even after rows are deleted. Every other
        // column is TEXT, including the flags. IF NOT EXISTS lets onUpgrade call this again
        // without error when the table is already there.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + "photodetails"
                + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "albumid" + " TEXT,"
                + "photopath" + " TEXT,"
                + "videopath" + " TEXT,"
                + "videolocalpath" + " TEXT,"
                + "isvideodownloaded" + " TEXT,"
                + "allowzoom" + " TEXT,"
                + "autozoom" + " TEXT,"
                + "targettype" + " TEXT,"
                + "uniquecode" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On a table that already has targettype, or has no table at all, SQLite throws and the
        // exception is dropped. The onCreate call that follows then creates the full table if it
        // is missing.
        try {
            db.execSQL("ALTER TABLE photodetails ADD COLUMN targettype TEXT");

        } catch (Exception e) {

        }
        onCreate(db);
    }

    public long insertPhotoDetail(PhotoDetail photoDetail) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("albumid", photoDetail.getAlbumId());
        values.put("photopath", photoDetail.getPhotoPath());
        values.put("videopath", photoDetail.getVideoPath());
        values.put("videolocalpath", photoDetail.getVideoLocalPath());
        values.put("isvideodownloaded", photoDetail.getVideoDownloaded());
        values.put("allowzoom", photoDetail.getAllowZoom());
        values.put("autozoom", photoDetail.getAutoZoom());
        values.put("targettype", photoDetail.getTargetType());
        values.put("uniquecode", photoDetail.getUniqueCode());
        // Returns the new row's autoincrement id, or -1 if SQLite rejects the insert.
        long id = db.insert("photodetails", null, values);
        db.close(); // Closing database connection
        return id;
    }

    /**
     * id is the decimal text held in PhotoDetail.getId. The return value is the number of rows
     * changed, 0 when no row has that id.
     */
    public long markVideoDownloaded(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isvideodownloaded", "Y");
        long rowsChanged = db.update("photodetails", values, "id = ?", new String[]{id});
        db.close();
        return rowsChanged;
    }

    /**
     * Removes every row whose albumid equals the argument; when none match, nothing changes.
     */
    public void deleteByAlbumId(String albumid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("photodetails", "albumid = ?",
                new String[]{albumid});
        db.close();
    }


    public ArrayList<PhotoDetail> getAllPhotoDetails() {

        SQLiteDatabase db = this.getReadableDatabase();

        // Sorting by "id" ascending returns rows in insertion order, oldest first.
        Cursor cursor = db.query("photodetails", new String[]{"id",
                        "albumid",
                        "photopath",
                        "videopath",
                        "videolocalpath",
                        "isvideodownloaded",
                        "allowzoom",
                        "autozoom",
                        "targettype",
                        "uniquecode",
                }, null,
                null, null, null, "id", null);

        ArrayList<PhotoDetail> photoDetails = new ArrayList<>();
        // Counts rows as they are read, so the first row gets index 0 and the third gets 2.
        int index = 0;
        // On an empty table moveToFirst returns false and an empty list is returned.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                PhotoDetail photoDetail = new PhotoDetail();
                // The integer key is turned into text, so row 7 becomes "7", the form
                // markVideoDownloaded expects.
                photoDetail.setId(cursor.getInt(cursor.getColumnIndex("id")) + "");
                photoDetail.setAlbumId(cursor.getString(cursor.getColumnIndex("albumid")));
                photoDetail.setPhotoPath(cursor.getString(cursor.getColumnIndex("photopath")));
                photoDetail.setVideoPath(cursor.getString(cursor.getColumnIndex("videopath")));
                photoDetail.setVideoLocalPath(cursor.getString(cursor.getColumnIndex("videolocalpath")));
                photoDetail.setVideoDownloaded(cursor.getString(cursor.getColumnIndex("isvideodownloaded")));
                photoDetail.setAllowZoom(cursor.getString(cursor.getColumnIndex("allowzoom")));
                photoDetail.setAutoZoom(cursor.getString(cursor.getColumnIndex("autozoom")));
                photoDetail.setTargetType(cursor.getString(cursor.getColumnIndex("targettype")));
                photoDetail.setUniqueCode(cursor.getString(cursor.getColumnIndex("uniquecode")));
                photoDetail.setIndex(index++);
                photoDetails.add(photoDetail);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return photoDetails;

    }

}
