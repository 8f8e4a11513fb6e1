/*
 * Resolves content and document URIs to file system paths, copying the content into a local file
 * when no path can be read. getPathFromUri chooses a route by document authority or URI scheme,
 * either querying the _data column through queryDataColumn or copying the stream through
 * createUniqueFile and copyStreamToFile into a documents folder of the cache. getPathOrUriString
 * falls back to the URI text, and getFileName builds on it when the resolver reports no MIME type.
 * Other helpers copy content into the cache or the external storage root under a display name or a
 * time-based name.
 */
package cn.pelletor.studio.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Orders files by name ignoring case, so apple.txt comes before Banana.txt.
     */
    private static final Comparator<File> sComparator = (f1, f2) -> {
        return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
    };

    /**
     * Accepts regular files whose names do not start with a dot, which leaves hidden files out.
     */
    private static final FileFilter sFileFilter = file -> {
        String fileName = file.getName();
        return file.isFile() && !fileName.startsWith(".");
    };

    /**
     * Applies the same hidden-name rule to directories instead of files.
     */
    private static final FileFilter sDirFileFilter = file -> {
        String fileName = file.getName();
        return file.isDirectory() && !fileName.startsWith(".");
    };

    /**
     * Any directory part of fileName is dropped, so only the last name segment is created inside
     * directory. When that name is taken a counter goes before the extension: with a.mp4 and
     * a(1).mp4 present the result is a(2).mp4. Returns null for a null name, on an IOException, or
     * when createNewFile finds the file already there.
     */
    public static File createUniqueFile(String fileName, File directory) {
        if (fileName == null) {
            return null;
        }
        fileName = new File(fileName).getName();
        File uniqueFile = new File(directory, fileName);
        if (uniqueFile.exists()) {
            String extension = "";
            int dotIndex = fileName.lastIndexOf('.');
            // Requiring the dot after the first character treats a name like .nomedia as having no
            // extension, which gives .nomedia(1).
            if (dotIndex > 0) {
                extension = fileName.substring(dotIndex);
                fileName = fileName.substring(0, dotIndex);
            }
            int i = 0;
            while (uniqueFile.exists()) {
                i++;
                uniqueFile = new File(directory, fileName + "(" + i + ")" + extension);
            }
        }
        try {
            if (!uniqueFile.createNewFile()) {
                return null;
            }

            refreshFile(directory);

            return uniqueFile;
        } catch (IOException e) {
            Log.w(TAG, e);
            return null;
        }
    }

    /**
     * Reads the _data column of the first row matching the selection; returns null when there is
     * no cursor, no row, or any exception such as a missing column. The finally block closes the
     * cursor on every path, including the early return.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_data");

                return cursor.getString(columnIndexOrThrow);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static File getDocumentsCacheDir(Context context) {
        File file = new File(context.getCacheDir(), "documents");
        if (!file.exists()) {
            file.mkdirs();
        }
        refreshFile(context.getCacheDir());
        refreshFile(file);
        return file;
    }

    /**
     * Copies the content behind uri into the cache directory under the provider's display name,
     * replacing any file of that name, and returns its path. The query must give a row with
     * _display_name, or the calls before the try throw. The path is also returned when copying
     * fails, so the file may then be incomplete.
     */
    public static String saveUriToCache(Uri uri, Context context) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int nameColumnIndex = cursor.getColumnIndex("_display_name");
        int sizeColumnIndex = cursor.getColumnIndex("_size");
        cursor.moveToFirst();
        String displayName = new File(cursor.getString(nameColumnIndex)).getName();
        Long.toString(cursor.getLong(sizeColumnIndex));
        File file = new File(context.getCacheDir(), displayName);
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // The buffer follows the available byte estimate but is capped at 1 MiB, so 300000
            // available bytes give a 300000-byte buffer.
            int bufferSize = Math.min(inputStream.available(), 1048576);
            // An empty buffer would make read() return 0 forever
            byte[] buffer = new byte[Math.max(bufferSize, 1024)];
            while (true) {
                int read = inputStream.read(buffer);
                if (read != -1) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    Log.e("File Size", "Size " + file.length());
                    inputStream.close();
                    fileOutputStream.close();
                    Log.e("File Path", "Path " + file.getPath());
                    Log.e("File Size", "Size " + file.length());
                    return file.getPath();
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            return file.getPath();
        }
    }

    /**
     * With no MIME type from the resolver the name is the last segment of what getPathOrUriString
     * gives, either a resolved path or the URI text; otherwise it is the _display_name of the
     * first query row, or null when the query returns no cursor.
     */
    public static String getFileName(Context context, Uri uri) {
        String fileName;
        if (context.getContentResolver().getType(uri) == null && context != null) {
            String pathOrUriString = getPathOrUriString(context, uri);
            if (pathOrUriString == null) {
                fileName = getNameFromPath(uri.toString());
            } else {
                fileName = new File(pathOrUriString).getName();
            }
        } else {
            fileName = null;
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex("_display_name");
                cursor.moveToFirst();
                fileName = cursor.getString(columnIndex);
                cursor.close();
            }
        }
        return fileName;
    }

    /**
     * On KitKat and later, document URIs are handled by authority; any other document authority,
     * and external volumes other than primary and home, end at the final return null. All other
     * URIs go by scheme: content URIs by provider, file URIs give their path, and any other scheme
     * gives null.
     */
    private static String getPathFromUri(Context context, Uri uri) {
        int sdkInt = Build.VERSION.SDK_INT;
        boolean isFileScheme = true;
        boolean isKitKat = false;
        if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            isKitKat = true;
        }
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isAppProviderUri(uri)) {
                // For this authority the document ID itself is returned as the path.
                return DocumentsContract.getDocumentId(uri);
            }
            if (isExternalStorageDocument(uri)) {
                // An ID such as primary:DCIM/a.jpg becomes the external storage root plus
                // /DCIM/a.jpg, and home:notes.txt becomes the root plus /documents/notes.txt.
                String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                String storageType = parts[0];
                if (!"primary".equalsIgnoreCase(storageType)) {
                    if ("home".equalsIgnoreCase(storageType)) {
                        return Environment.getExternalStorageDirectory() + "/documents/" + parts[1];
                    }
                } else {
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                // A raw: ID carries the path itself, so raw:/sdcard/a.pdf gives /sdcard/a.pdf.
                if (documentId != null && documentId.startsWith("raw:")) {
                    return documentId.substring(4);
                }
                String[] contentUriPrefixes = {"content://downloads/public_downloads", "content://downloads/my_downloads"};
                // Otherwise the ID is tried as a numeric row ID against both download tables in
                // turn; a non-numeric ID makes Long.valueOf throw, which is ignored, and the next
                // prefix is tried.
                for (int i = 0; i < 2; i++) {
                    try {
                        Uri withAppendedId = ContentUris.withAppendedId(Uri.parse(contentUriPrefixes[i]), Long.valueOf(documentId).longValue());
                        String path = queryDataColumn(context, withAppendedId, null, null);
                        if (path != null) {
                            return path;
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Not resolvable to a path, so copy the content into the cache
                File cacheFile = createUniqueFile(getFileName(context, uri), getDocumentsCacheDir(context));
                if (cacheFile != null) {
                    String absolutePath = cacheFile.getAbsolutePath();
                    // Copy errors are only printed inside copyStreamToFile, so this path is
                    // returned even if the copy stopped early.
                    copyStreamToFile(context, uri, absolutePath);
                    return absolutePath;
                }
                return null;
            } else if (isMediaDocument(uri)) {
                // An ID such as image:42 queries the images table for row 42; any type other than
                // image, video or audio passes a null table URI, and queryDataColumn turns any
                // exception from that query into null.
                String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                String mediaType = parts[0];
                Uri contentUri;
                if ("image".equals(mediaType)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(mediaType)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = "audio".equals(mediaType) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{parts[1]});
            }
        } else {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                // For this authority the last path segment is returned directly instead of a
                // looked-up path.
                if (isGooglePhotosUri(uri)) {
                    return uri.getLastPathSegment();
                }
                // Content from these two storage authorities is copied into the cache, and content
                // whose URI text contains the checked marker is copied to the external storage
                // root.
                if (isGoogleDriveUri(uri)) {
                    return saveUriToCache(uri, context);
                }
                if (isDropboxUri(uri)) {
                    return copyDropboxContent(uri, context);
                }
                // Remaining content URIs fall back to the _data column, which yields null when the
                // provider does not supply it.
                return queryDataColumn(context, uri, null, null);
            } else if (!"file".equalsIgnoreCase(uri.getScheme())) {
                isFileScheme = false;
            }
            if (isFileScheme) {
                return uri.getPath();
            }
        }
        return null;
    }

    /**
     * With no slash the whole string is returned, since lastIndexOf gives -1 and the substring
     * starts at 0; a trailing slash gives an empty string.
     */
    public static String getNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * An unresolved URI is returned as its string form, so for a non-null uri the result is never
     * null.
     */
    public static String getPathOrUriString(Context context, Uri uri) {
        String pathFromUri = getPathFromUri(context, uri);
        return pathFromUri == null ? uri.toString() : pathFromUri;
    }

    /**
     * Writes to the external storage root under a fixed prefix, the current time in milliseconds
     * and the extension MimeTypeMap gives for the resolver's type, then returns that path; returns
     * null on an IOException.
     */
    public static String copyDropboxContent(Uri uri, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
        String path = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "dropbox_content_" + System.currentTimeMillis() + "." + extensionFromMimeType;
        try {
            File file = new File(path);
            file.setWritable(true, false);
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                // The loop ends at the first read that returns no bytes, not only at the end of
                // the stream.
                if (read > 0) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    fileOutputStream.close();
                    inputStream.close();
                    return path;
                }
            }
        } catch (IOException e) {
            System.out.println("error in creating a file");
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isDownloadsDocument(Uri uri) {
        // This check and the others below it except isDropboxUri compare the URI authority exactly
        // with a fixed provider name; a null authority gives false.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isDropboxUri(Uri uri) {
        // Unlike the authority checks, this matches the marker anywhere in the whole URI string.
        return uri.toString().contains("com.dropbox");
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isGoogleDriveUri(Uri uri) {
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority()) || "com.google.android.apps.docs.storage.legacy".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static boolean isAppProviderUri(Uri uri) {
        return "com.perdiemb2b.user.provider".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    // Intentionally does nothing
    private static void refreshFile(File file) {
    }

    /**
     * Overwrites path with the full content behind uri through a buffered stream; failures are
     * only printed, and the finally block closes whichever streams were opened. Closing the output
     * stream flushes its buffered bytes, so the file holds all the content only after the finally
     * block runs.
     */
    private static void copyStreamToFile(Context context, Uri uri, String path) {
        InputStream inputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(path, false));
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
