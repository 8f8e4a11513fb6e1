/*
 * Groups the device's MP3 audio into sets named after each file's parent folder. The media store
 * is queried once for external audio, and only rows whose duration passes the threshold and whose
 * path ends in ".mp3" are kept. Each kept file is then opened with a metadata retriever to build
 * an Attachment with artist, title, duration and embedded picture. The attachment joins the set
 * whose name equals its folder name, and a new set is made the first time a name appears. A file
 * that fails at any step is skipped without a message.
 */
package cn.pelletor.studio.filetools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.pelletor.studio.model.Attachment;
import cn.pelletor.studio.model.AttachmentSet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class AudioScanner {
    static {
        new SimpleDateFormat("HH:mm:ss", Locale.CHINA).setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    public static Vector<AttachmentSet> findMusicAlbums(Context context, long onlyAudiosAbove) {
        Vector<AttachmentSet> musicAlbums = new Vector<>();
        ArrayList<File> audios = new ArrayList<>();
        Vector<String> folderNames = new Vector<>();
        String album_name;
        String path;
        String song_name;
        String album_artist;
        long duration;
        File song;
        File album_path;

        ContentResolver cr = context.getContentResolver();
        // No projection or selection is given, so every column of every external audio row comes
        // back, sorted by the IS_MUSIC column.
        Cursor mCursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.IS_MUSIC);

        if (mCursor != null && mCursor.getCount() > 0) {
            if (mCursor.moveToFirst())
                do {
                    try {
                        // DURATION is in milliseconds and the threshold in seconds: with
                        // onlyAudiosAbove 30 a 30001 ms track is kept but one of exactly 30000 ms
                        // is not. A row lacking the column throws and is skipped.
                        if (mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) > onlyAudiosAbove * 1000 /* sec */) {
                            path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                            song = new File(path);
                            // Only these two spellings pass, so a path ending in ".Mp3" is left
                            // out.
                            if (path.endsWith(".mp3") || path.endsWith(".MP3"))
                                audios.add(song);
                        }
                    } catch (Exception ignored) {
                    }
                } while (mCursor.moveToNext());
            // The cursor is closed here after a non-empty result, and in the else branch below
            // when it came back empty.
            mCursor.close();

            if (audios.size() > 0) {
                // Walking from the end means sets and their songs are built in reverse cursor
                // order.
                for (int i = audios.size() - 1; i >= 0; i--) {
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    try {
                        album_path = (audios.get(i)).getParentFile();
                        metaRetriever.setDataSource(audios.get(i).getAbsolutePath());
                        album_artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        song_name = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        // When the file has no duration tag, parseLong receives null and throws,
                        // so the whole track is skipped.
                        duration = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        path = audios.get(i).getAbsolutePath();
                        // Only the immediate folder counts: "/sdcard/Music/Rock/a.mp3" gives
                        // "Rock".
                        album_name = album_path.getName();
                        byte[] image = metaRetriever.getEmbeddedPicture();

                        // The fallback title keeps the extension, for example "a.mp3".
                        if (TextUtils.isEmpty(song_name))
                            song_name = audios.get(i).getName();

                        Attachment song_item = new Attachment(album_artist, song_name, path, album_name, image, duration);

                        // folderNames holds the folder names that already have a set. Two
                        // folders with the same name in different places share one set.
                        if (folderNames.contains(album_name)) {
                            // Finds the first set with this name. folderNames guarantees one
                            // exists, so the loop always adds the song.
                            for (AttachmentSet musicAlbum : musicAlbums) {
                                if (musicAlbum.getName().equals(album_name)) {
                                    musicAlbum.getAttachments().add(song_item);
                                    break;
                                }
                            }
                        } else {
                            AttachmentSet new_album = new AttachmentSet(album_name);
                            new_album.getAttachments().add(song_item);
                            musicAlbums.add(new_album);
                            folderNames.add(album_name);
                        }
                    } catch (Exception ignored) {
                    } finally {
                        try {
                            // Runs in finally so each retriever is released even when reading its
                            // metadata threw.
                            metaRetriever.release();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } else if (mCursor != null) {
            mCursor.close();
        }

        // The result is empty when the query fails, returns no rows or no file passes the filters.
        return musicAlbums;
    }
}
