/*
 * Downloads an album's images and any music into its folder as a WorkManager job, driven by the
 * album json already saved there. doWork parses that json and calls downloadFile for each image.
 * downloadFile streams the image and, per chunk, updates the shared AlbumInfo, the tracker and the
 * progress notification. After every image, writeStatusJson rewrites download.json. When the last
 * image completes and a template is named, the template job is enqueued once.
 * showStartNotification must run first, because updates are skipped while the shared builder is
 * null.
 */
package cn.pelletor.studio.ealbum.worker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import cn.pelletor.studio.ealbum.AlbumMainActivity;
import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.album.AlbumInfo;

import com.pelletor.ealbum.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDownloadWorker extends Worker {

    Context context;
    /**
     * albumCode, folderPath and templateName are set by doWork and read by downloadFile;
     * templateName stays empty when the json names no template, which keeps the template job from
     * starting.
     */
    String albumCode = "";
    String folderPath = "";
    /**
     * The start and progress notifications share this id, so each update replaces the previous
     * one; the completion notification uses 321, so cancelling this id leaves it shown.
     */
    private int notificationId = 123;
    String templateName = "";
    private DownloadTracker tracker;
    private String templateTaskTag = "downloadTemplateTask";
    /**
     * Set by startTemplateWorker before enqueuing, so the template job is enqueued at most once
     * per run even when the trigger condition holds on several checks.
     */
    boolean templateStarted =false;
    /**
     * Shared by all notification methods: showStartNotification creates both, and
     * showCompleteNotification replaces the builder, so later progress updates edit the completion
     * builder.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    public AlbumDownloadWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
        tracker = DownloadTracker.getInstance();
    }

    /**
     * Saves one URL into folderPath under its last path segment. A non-null recInfo receives
     * per-chunk progress, while the music call passes null. Any exception is printed and rethrown
     * to doWork.
     */
    private void downloadFile(String fileUrl, Boolean isCoverImage , AlbumInfo recInfo) throws Exception
    {

        try {
            // An empty or null URL, which is what optString returns for a missing key, returns
            // without touching the folder.
            if(fileUrl==null || fileUrl.equalsIgnoreCase("")){
                return;
            }

            // Keeps the last slash and what follows it; for example, .../img/7.jpg gives /7.jpg. A
            // URL with no slash makes substring(-1) throw, which fails the album.
            String fileName=fileUrl.substring(fileUrl.lastIndexOf("/"));

            // A file already present returns here, before any progress update or cover copy, so a
            // rerun fetches only the images not yet saved.
            if(new File(folderPath + fileName).exists())
                return;
            URL url = new URL(fileUrl);
            URLConnection conn = url.openConnection();
            conn.connect();

            // This is -1 when the server sends no length, a case that both the progress formula
            // and the block after the loop test for.
            int contentLength = conn.getContentLength();

            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            long total = 0;

            // Written under a ".part" name and renamed once whole, so a download cut short never
            // stands as an existing file that a rerun would skip.
            FileOutputStream outputStream = new FileOutputStream(folderPath + fileName + ".part");
            while ((bytesRead = in.read(buffer)) > 0) {
                total += bytesRead;
                outputStream.write(buffer, 0, bytesRead);
                if(recInfo!=null) {
                    // Percent of bytes received so far. For example, 512 of 2048 bytes gives 25. A
                    // reply of unknown length (-1, a chunked one) shows 0 until it is whole.
                    int progress = contentLength > 0 ? (int) (total * 100L / contentLength) : 0;
                    recInfo.progress = progress;
                    tracker.trackAlbum(recInfo);

                    // Shows text such as "40% (2/5)" for the second of five images at 40 percent.
                    updateProgressNotification( ""+progress, "Downloading Album", "("+recInfo.downloadedCount+"/"+recInfo.imageCount+")", ""+recInfo.imageCount,""+recInfo.downloadedCount);

                    // doWork sets downloadedCount before each call, so it equals imageCount only
                    // while the last image downloads; with five images, for example, the template
                    // job starts when the fifth image reaches 100.
                    if(progress==100 && recInfo.imageCount==recInfo.downloadedCount && !templateName.equals("") && !templateStarted) {
                        startTemplateWorker(templateName,albumCode);
                    }
                }
            }
            outputStream.close();
            in.close();
            new File(folderPath + fileName + ".part").renameTo(new File(folderPath + fileName));
            // A reply of unknown length reaches 100 once whole; for the last image doWork's closing
            // update then shows the completion.
            if(contentLength < 0 && recInfo != null) {
                recInfo.progress = 100;
                if(recInfo.imageCount==recInfo.downloadedCount && !templateName.equals("") && !templateStarted) {
                    startTemplateWorker(templateName,albumCode);
                }
            }

            // Key "1" marks the cover; its saved file is copied byte for byte to cover.jpg beside
            // it, from position 0 through the source's full size.
            if(isCoverImage){
                FileChannel src = new FileInputStream(folderPath + fileName).getChannel();
                FileChannel dest = new FileOutputStream(folderPath + "cover.jpg").getChannel();
                dest.transferFrom(src, 0, src.size());
                src.close();
                dest.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed download fails the album (see doWork), so it is not marked downloaded.
            throw e;
        }
    }

    /**
     * Rewrites download.json whole, with the image total, the current index, the title, the
     * sidedness and the downloaded flag. Any error is printed and swallowed, so a failed write
     * never fails the download.
     */
    private void writeStatusJson(AlbumInfo statusInfo) {
        // Saves the download status of the album
        try {
            JSONObject statusJson = new JSONObject();
            statusJson.put("noifimages", statusInfo.imageCount);
            statusJson.put("isdownloaded", statusInfo.downloaded );
            statusJson.put("totalimagesdownloaded", statusInfo.downloadedCount);
            statusJson.put("albumtitle", statusInfo.title);
            statusJson.put("SingleSided", statusInfo.singleSided);

            FileWriter statusFile = new FileWriter(folderPath+"download.json");
            statusFile.write(statusJson.toString());
            statusFile.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enqueues a one-time TemplateDownloadWorker whose input carries the template id and album
     * code, tagged with templateTaskTag so the work can be found by tag. The flag is set first, so
     * callers that check it skip any later trigger.
     */
    private void startTemplateWorker(String template, String code) {

        Log.d("Worker","==> Template Downloading Worker started");
        templateStarted=true;

        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putString("template_id", template);
        dataBuilder.putString("albumcode", code);
        Data data = dataBuilder.build();

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(TemplateDownloadWorker.class);
        builder.setInputData(data);
        builder.addTag(templateTaskTag);
        OneTimeWorkRequest createTemplateRequest = builder.build();
        WorkManager.getInstance(context).enqueue(createTemplateRequest);
    }

    /**
     * Runs on WorkManager's background thread and reads "albumcode" from the input. It returns
     * failure when the album json is missing, is not valid json, lacks ImagesServer or
     * ProjectTitle, or when a download throws. Otherwise it returns success with "albumcode" set
     * to "Done".
     */
    @Override
    public ListenableWorker.Result doWork() {

        albumCode = getInputData().getString("albumcode");
        showStartNotification("Downloading Album","....");

        // For code A12, the folder is the album root plus /A12/, and the json read next is
        // A12.json inside that folder.
        folderPath = AppUtils.getAlbumFolderPath(context) + "/" + albumCode +"/";

        AlbumInfo recInfo = new AlbumInfo();
        recInfo.code = albumCode;
        File file = null;
        try {

            file = new File(folderPath + "/"+ albumCode +".json");

            if(!file.exists())
                return ListenableWorker.Result.failure();

            FileInputStream stream = new FileInputStream(file);
            try {
                FileChannel fc = stream.getChannel();
                // The whole file is mapped read-only and decoded with the device's default
                // charset.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                String jsonStr = Charset.defaultCharset().decode(bb).toString();
                JSONObject rootJsonObject = new JSONObject(jsonStr);
                JSONObject imageJsonObject = rootJsonObject.getJSONObject("ImagesServer");

                // The first pass only counts the image keys, so the "(n/total)" text is right from
                // the first image; a new iterator is taken afterwards because this one is used up.
                Iterator<String> iterator = imageJsonObject.keys();
                int count = 0;
                while (iterator.hasNext()) {
                    iterator.next();
                    count++;
                }
                iterator = imageJsonObject.keys();
                recInfo.downloaded = false;
                recInfo.imageCount = count;
                recInfo.title = rootJsonObject.getString("ProjectTitle");
                recInfo.singleSided = false;
                if(rootJsonObject.has("SingleSided")) {
                    recInfo.singleSided = rootJsonObject.getBoolean("SingleSided");
                }
                recInfo.title = rootJsonObject.getString("ProjectTitle");

                // The template id comes only from VideoStatusImages.Template; optString gives an
                // empty string when that key is missing.
                if(rootJsonObject.has("VideoStatusImages")) {
                    JSONObject templateJson = rootJsonObject.getJSONObject("VideoStatusImages");
                    templateName = templateJson.optString("Template");
                }

                boolean isCover = false;
                int fileCount = 0;
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        // A value that is not a string throws ClassCastException, which this inner
                        // catch does not take, so it fails the album.
                        String imageUrl = (String) imageJsonObject.get(key);

                        isCover=key.equalsIgnoreCase("1") ? true :false;
                        // progress restarts at 0 for each image, and downloadedCount becomes the
                        // 1-based index of the image now downloading: the third image sets it to 3
                        // before any of its bytes arrive.
                        recInfo.progress = 0;
                        recInfo.downloadedCount = ++fileCount;
                        downloadFile(imageUrl ,isCover, recInfo);

                        // The status is rewritten after each image, so an interrupted run leaves
                        // download.json at the last image index with isdownloaded false.
                        writeStatusJson(recInfo);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    isCover=false;
                }
                // Music is downloaded with null recInfo, so it sends no progress update and never
                // triggers the template worker. An album without music has no MusicServer.
                downloadFile(rootJsonObject.optString("MusicServer"), false, null);
            } catch (Exception e) {
                // An album json that fails to parse or lacks a key, or a download that fails, ends
                // the work as failed, without marking the album downloaded.
                e.printStackTrace();
                return ListenableWorker.Result.failure();
            } finally {
                // Closes the json stream on both the failure return and the normal exit.
                stream.close();
            }

        }catch (Exception ex){
            ex.printStackTrace();
            return ListenableWorker.Result.failure();
        }

        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putString("albumcode", "Done");
        Data data = dataBuilder.build();

        // Reached only when every image and the music call have returned. This marks the album
        // downloaded, saves the status and pushes a final update, which shows the completion
        // notification when progress is 100 and the counts are equal.
        recInfo.downloaded = true;
        writeStatusJson(recInfo);
        tracker.trackAlbum(recInfo);
        updateProgressNotification( ""+recInfo.progress, "Downloading Album", "("+recInfo.downloadedCount+"/"+recInfo.imageCount+")", ""+recInfo.imageCount,""+recInfo.downloadedCount);

        return ListenableWorker.Result.success(data);
    }


    // Below method is to display downloading notification


    public void showStartNotification(String title, String message) {
        // Posts the progress notification at 0 of 100 under notificationId; tapping it opens
        // AlbumMainActivity with its parent stack. It also creates the manager and builder that
        // updateProgressNotification reuses.
        Intent intent = new Intent(getApplicationContext(), AlbumMainActivity.class);

        TaskStackBuilder stackBuilder =TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntentWithParentStack(intent);
        // Both notification methods use request code 0 with FLAG_UPDATE_CURRENT, so they share one
        // PendingIntent.
        PendingIntent resultIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager =  (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // If you are on Android Oreo, to show Notification,
        // you must create a Channel.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelId = "default";
            String channelDescription = "Default";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelDescription,importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "default");
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setProgress(100, 0,false);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentIntent(resultIntent);

        notificationManager.notify(notificationId, notificationBuilder.build());


    }

    /**
     * Takes its numbers as strings and parses them. A value that is not an integer throws
     * NumberFormatException, which the catch logs, and nothing is posted for that update.
     */
    public void updateProgressNotification(String progress, String title, String message,String imgCount,String downloadCount) {

        try {
            // The builder is null until showStartNotification has run, and until then every update
            // is skipped.
            if(notificationBuilder != null){
                notificationBuilder.setContentText(progress + "% " + message);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setContentInfo(progress + "%");
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.setProgress(100, Integer.parseInt(progress), false);
                // Issues the notification
                notificationManager.notify(notificationId, notificationBuilder.build());

                // Switches to the completion notification only on the last image at 100 percent:
                // 100 with 5/5 switches, while 100 with 3/5 does not.
                if(Integer.parseInt(progress)==100 && Integer.parseInt(imgCount)==Integer.parseInt(downloadCount)){
                    notificationManager.cancel(notificationId);
                    showCompleteNotification("Album Ready to view", "Downloaded successfully");
                }
            }


        }catch (Exception ex) {
            Log.e("Error...Notification.", ex.getMessage() + ".....");
            ex.printStackTrace();
        }
    }

    /**
     * Posts a high-importance, vibrating "complete" notification under its own id 321 and replaces
     * the shared builder with this one.
     */
    public void showCompleteNotification(String title, String message) {
        Intent intent = new Intent(getApplicationContext(), AlbumMainActivity.class);

        TaskStackBuilder stackBuilder =TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent resultIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager =  (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            String channelId = "complete";
            String channelDescription = "Complete";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelDescription,importance);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableLights(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "complete");

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setVibrate( new long[]{100, 500});
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentIntent(resultIntent);

        notificationManager.notify(321, notificationBuilder.build());
    }
}
