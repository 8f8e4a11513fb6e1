/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * parses the JSON string stored under the "data" key of the data payload and passes its title,
 * message, image URL and type to showNotification. showNotification picks the activity to open,
 * fills "{title}" placeholders from the last used album, registers the "ealbum" channel on Android
 * 8.0 and later, and posts under tag "ealbum" with id 1000. loadBitmap, getRandomPagePath and
 * pickRandom supply the optional big picture, either from the network or from a random page of the
 * last used album. Messages with an empty data payload go to showDefaultNotification instead.
 */
package cn.pelletor.studio.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.pelletor.studio.PaymentActivity;
import cn.pelletor.studio.SplashScreen;
import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.album.AlbumInfo;
import cn.pelletor.studio.filetools.AlbumPrefs;
import cn.pelletor.studio.movie.StoryTemplateListActivity;
import cn.pelletor.studio.videostatus.activity.VideoEditorMainActivity;

import com.pelletor.ealbum.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();


    /**
     * A refreshed registration token is ignored, and nothing is stored or sent.
     */
    @Override
    public void onNewToken(String s) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A non-empty data payload takes the custom path. Otherwise the message's notification
        // block supplies the title and body.
        if (remoteMessage.getData().size() > 0)
        {

            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            try {
                // The payload holds one entry named "data" whose value is itself a JSON string.
                // Any exception while parsing it is caught and printed below, so that message
                // shows nothing.
                String data = remoteMessage.getData().get("data");

                JSONObject jsonObject = new JSONObject(data);
                jsonObject.has("story");


                // Only objects with a "type" key produce a notification. A missing title, message
                // or image URL defaults to an empty string.
                if (jsonObject.has("type"))
                {
                    String type = jsonObject.getString("type");
                    String imageUrl = jsonObject.has("img_url") ? (jsonObject.getString("img_url")) : "",
                            title = jsonObject.has("title") ? (jsonObject.getString("title")) : "",
                            body = jsonObject.has("message") ? (jsonObject.getString("message")) : "",
                            typePlain = jsonObject.getString("type");

                    showNotification(getApplicationContext(), title,body, imageUrl, type);
                }


            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }else {
            showDefaultNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
        }
    }


    /**
     * Builds and posts the notification for a data message. An empty or null type takes a short
     * path that opens SplashScreen with a fixed request code of 1 and default importance. Any
     * other type fills album placeholders, routes by type and may attach a big picture. Both paths
     * post with the same tag and id, so each new one replaces the previous one.
     */
    private void showNotification(Context context,String title, String body, String imgURL,String typePlain) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Intent intent;
            PendingIntent pendingIntent = null;
            String channelId = "ealbum";
            Notification notification;
            if (typePlain == null || typePlain.equalsIgnoreCase(""))
            {
                intent = new Intent(getApplicationContext(), SplashScreen.class);
                intent.putExtra("isNotification", true);
                pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.notification);

                // Channels exist only from Android 8.0 (API 26). On older versions the sound set
                // on the builder is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = "ealbum";// The user-visible name of the channel.
                    String description = "normal_notification";// The user-visible description of the channel.
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
                    mChannel.setDescription(description);
                    mChannel.setImportance(importance);
                    mChannel.enableLights(true);
                    mChannel.enableVibration(true);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();
                    mChannel.setSound(uri, audioAttributes);
                    if (mNotificationManager != null)
                        mNotificationManager.createNotificationChannel(mChannel);
                }



                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

                builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSound(uri)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

                if (mNotificationManager == null) return;
                notification = builder.build();
                // Tag "ealbum" and id 1000 are shared with the typed path below, so a new
                // notification replaces whichever one is showing.
                mNotificationManager.notify(channelId, 1000, notification);
                return;
            }



            // initPrefs is called before the last used album is read, as in loadBitmap. "{title}"
            // in the title and body becomes that album's title, e.g. "{title} is ready" with album
            // "Trip" becomes "Trip is ready". With no stored album, the text is left unchanged.
            AlbumPrefs.initPrefs();
            AlbumInfo albumInfo = AlbumPrefs.getLastUsedAlbum();
            if (albumInfo != null) {
                title = title.replace("{title}", albumInfo.title);
                body = body.replace("{title}", albumInfo.title);
            }



            // Matching ignores case. "story", "extend" and "videostatus" open their own
            // activities, and any other value opens SplashScreen.
            if (typePlain.equalsIgnoreCase("story"))
            {
                intent = new Intent(context, StoryTemplateListActivity.class);
            }else if (typePlain.equalsIgnoreCase("extend"))
            {
                intent = new Intent(context, PaymentActivity.class);
                // The "extend" type needs an album to pass along, so without one the method
                // returns before posting anything.
                if (albumInfo == null)
                    return;
                intent.putExtra("data", albumInfo);
                intent.putExtra("album_id", albumInfo.code);
            }else if (typePlain.equalsIgnoreCase("videostatus"))
            {
                intent = new Intent(context, VideoEditorMainActivity.class);
            }else {
                intent = new Intent(context, SplashScreen.class);
            }



            // CLEAR_TOP finishes any activities above an existing instance of the target in its
            // task. The extras let the target tell that it was opened from a notification, and
            // with which type.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isNotification", true);
            intent.putExtra("type", typePlain);

            // The request code is the current second of the minute, from 0 to 59. With
            // FLAG_UPDATE_CURRENT, a pending intent matching an earlier one has its extras
            // replaced by these.
            pendingIntent = PendingIntent.getActivity(context, new Date().getSeconds(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.notification);



            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "ealbum";
                String description = "ealbum notification";
                // This path registers the same "ealbum" channel id, but with maximum importance
                // instead of the default used by the empty-type path.
                int importance = NotificationManager.IMPORTANCE_MAX;
                NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
                mChannel.setDescription(description);
                mChannel.setImportance(importance);
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                mChannel.setSound(uri, audioAttributes);
                if (mNotificationManager != null)
                    mNotificationManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder builder;

            // When loadBitmap returns a bitmap, the style becomes BigPictureStyle showing that
            // picture. With none, the notification carries only the title and text.
            if (loadBitmap(imgURL) != null)
            {
                builder = new NotificationCompat.Builder(this,"ealbum").setSmallIcon(R.mipmap.ic_launcher).setStyle(new NotificationCompat.BigPictureStyle(new NotificationCompat.Builder(context, channelId)).bigPicture(loadBitmap(imgURL))).setColor(getResources().getColor(R.color.colorPrimary))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSound(uri)
                        .setAutoCancel(true);
            } else
                builder = new NotificationCompat.Builder(this, "ealbum").setSmallIcon(R.mipmap.ic_launcher).setColor(getResources().getColor(R.color.colorPrimary))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSound(uri)
                        .setAutoCancel(true);

            builder.setContentIntent(pendingIntent);

            if (mNotificationManager == null) return;

            notification = builder.build();

            mNotificationManager.notify(channelId, 1000, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a bitmap for the big picture, or null. A URL starting with "http" is downloaded and
     * decoded, and any failure gives null. Any other non-empty value is not read itself; instead a
     * random page of the last used album is decoded, but only if that album has a JSON path.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bm = null;
        if (url == null || url.equalsIgnoreCase(""))
            return bm;
        if (url.startsWith("http")) {
            try {
                HttpURLConnection pictureConnection = (HttpURLConnection) new URL(url).openConnection();
                pictureConnection.setDoInput(true);
                pictureConnection.connect();
                // decodeStream returns null when the bytes are not an image, and the caller treats
                // that the same as no picture.
                bm = BitmapFactory.decodeStream(pictureConnection.getInputStream());
                return bm;
            } catch (Exception e) {
                return null;
            }
        } else {
            AlbumPrefs.initPrefs();
            AlbumInfo albumInfo = AlbumPrefs.getLastUsedAlbum();
            if (albumInfo == null) return null;
            String path = AppConfig.getVideoDir(getApplicationContext()) + "/" + albumInfo.code + "/images/";
            if (albumInfo.jsonPath != null) {
                String albumFolderPath = AppUtils.getAlbumFolderPath(getApplicationContext());
                // The JSON path is rebuilt from the current album folder, e.g. folder "/f" and
                // code "A1" give "/f/A1/A1.json". rootPath is also set, so page paths resolve
                // under the same folder.
                albumInfo.jsonPath = albumFolderPath + "/" + albumInfo.code + "/" + albumInfo.code + ".json";
                albumInfo.rootPath = albumFolderPath;

                path = getRandomPagePath(albumInfo);
                // A null path means no usable page, such as a portrait album, one with only blank
                // pages, or a read or parse error.
                if (path == null) return bm;
                bm = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
                return bm;
            }

        }
        return null;
    }

    /**
     * Reads the album JSON and returns a random non-blank page path, or null on a read or parse
     * error. Example: rootPath "/a", code 7, image "p1.jpg" gives "/a/7/p1.jpg".
     */
    private String getRandomPagePath(AlbumInfo data) {
        try {
            // The whole file is read line by line into one string, keeping the line breaks, before
            // it is parsed.
            FileReader file = new FileReader(data.jsonPath);
            BufferedReader bufferedReader = new BufferedReader(file);

            StringBuilder stringBuilder = new StringBuilder();
            String line = bufferedReader.readLine();
            while (line != null) {
                stringBuilder.append(line).append("\n");
                line = bufferedReader.readLine();
            }
            bufferedReader.close();

            String jsonString = stringBuilder.toString();

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                int width = jsonObject.getInt("Width");
                int height = jsonObject.getInt("Height");
                // Albums taller than they are wide give no picture. Square and landscape albums
                // continue.
                if (width < height)
                    return null;

                JSONObject images = jsonObject.getJSONObject("Images");
                Iterator<String> iterator = images.keys();
                ArrayList<String> arrData = new ArrayList<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String image = images.getString(key);
                    // Entries whose file name contains "_BLANK_PAGE" are skipped. Every other
                    // value is joined as rootPath/code/value.
                    if (image.contains("_BLANK_PAGE")) continue;
                    arrData.add(data.rootPath + "/" + data.code + "/" + images.getString(key));
                }
                return pickRandom(arrData);

            } catch (JSONException err) {

                // A JSON error, such as a missing Width, Height or Images key, is printed and
                // falls through to the final null.
                err.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * A new Random is built on each call to choose the entry.
     */
    private String pickRandom(ArrayList<String> arrStr) {
        int min = 0;
        int max = arrStr.size() - 1;
        Random random = new Random();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The index is uniform over 0 to size-1, so size 4 gives nextInt(4), which is 0 to 3. An
        // empty list (every page blank) gives no page.
        if (arrStr.isEmpty()) return null;
        int index = random.nextInt(max - min + 1) + min;
        return arrStr.get(index);
    }

    /**
     * Shows a notification message's title and body on the channel named by the
     * default_notification_channel_id string. FLAG_ONE_SHOT lets the pending intent open
     * SplashScreen only once. It posts with id 501 and no tag, so it and showNotification's
     * notifications do not replace each other.
     */
    private void showDefaultNotification(String body, String title) {
        Intent intent = new Intent(this, SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        // Uses the device's default notification sound rather than the bundled raw sound.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setContentText(body)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "eAlbum Messages",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(501 /* ID of notification */, notificationBuilder.build());

    }


}
