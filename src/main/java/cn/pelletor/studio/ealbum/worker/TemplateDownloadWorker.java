/*
 * Runs as a background job that turns an album's images into a templated video. It downloads the
 * image URLs listed in the album's JSON file, posts the template id to a server for render
 * settings, downloads and unzips the template package, and renders the video with FFmpeg. It then
 * writes the video path into the album's download.json and posts a notification that opens the
 * share screen. After the image download, control passes through the request thread's
 * onSuccess/onError callbacks, an AsyncTask for the zip and FFmpeg's asynchronous callback;
 * whichever stage ends that chain counts down the shared latch that doWork blocks on. Shared
 * fields are filled in that order: images before the zip task reads them, template and configPath
 * before exportVideo uses them, and the result is success only when FFmpeg reported success.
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
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.album.AlbumInfo;
import cn.pelletor.studio.model.MediaInput;
import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.filetools.FfmpegCommandBuilder;
import cn.pelletor.studio.filetools.MediaUtils;
import cn.pelletor.studio.filetools.ZipExtractor;
import cn.pelletor.studio.network.RequestTask;
import cn.pelletor.studio.network.ResponseCallback;
import cn.pelletor.studio.util.AnalyticsTracker;
import cn.pelletor.studio.videostatus.activity.ShareVideoActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.pelletor.ealbum.R;

import com.google.gson.JsonArray;

import okhttp3.FormBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseCallback so the RequestTask started in doWork reports back through onSuccess
 * or onError.
 */
public class TemplateDownloadWorker extends Worker implements ResponseCallback {
    /**
     * Both are read from the input data in doWork; albumCode names the album's subfolder and its
     * JSON file.
     */
    String templateId = "";
    String albumCode = "";
    Context context;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Fixed id, so each notification from this worker replaces the previous one.
     */
    private int notificationId = 23134;
    /**
     * Root folder where the template zip is saved and unpacked; exportVideo appends the template's
     * folder name directly to it.
     */
    String templateDir = MediaUtils.getCacheSubDir("Template");
    /**
     * Set by prepareAlbum and ending in "/", so saveAlbumInfo can append a file name.
     */
    String albumDir = "";
    /**
     * Set by parseTemplate and handed to the command builder in exportVideo.
     */
    String configPath = "";
    FfmpegCommandBuilder commandBuilder;
    /**
     * Filled by prepareAlbum, in the JSON array's order, with one entry per successful download;
     * onPostExecute skips the export when it is empty.
     */
    ArrayList<MediaInput> images = new ArrayList<>();
    /**
     * Null until parseTemplate reads a response whose status is "true".
     */
    RenderSettings template;
    VideoPathState videoPathState;
    AnalyticsTracker eventTracker;
    // Counted down where the run ends: a failed request, no template download, no images, or the export's end.
    final CountDownLatch done = new CountDownLatch(1);
    /**
     * Set once the zip task is started; while it is false, onSuccess ends the run itself because
     * no zip task will count the latch down.
     */
    boolean zipStarted = false;
    /**
     * Set only in FFmpeg's success branch; the countDown/await pairing on the latch makes this
     * write visible to doWork.
     */
    boolean exported = false;

    public TemplateDownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        videoPathState  = VideoPathState.getInstance();
        this.context = context;
        eventTracker = new AnalyticsTracker(context);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        // Keys the caller must put in the input data.
        templateId = getInputData().getString("template_id");
        albumCode = getInputData().getString("albumcode");
        commandBuilder = new FfmpegCommandBuilder();

        // Download images and prepare
        prepareAlbum();

        // Make network request for render settings
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("template_id", templateId);
        FormBody request = builder.build();
        String templateUrl = "https://templates.example/api/v2/get-template";
        // Passing this worker as the callback routes the server reply into onSuccess or onError on
        // the request's thread.
        RequestTask requestTask = new RequestTask(getApplicationContext(), templateUrl, request, TemplateDownloadWorker.this);
        Thread thread = new Thread(requestTask);
        thread.start();
        // The request, the template download and the export run on their own threads: the worker waits for them.
        try {
            // Blocks the worker thread until some stage of the chain counts the latch down.
            done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the job as a failure without waiting for the remaining stages.
            return ListenableWorker.Result.failure();
        }
        return exported ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
    }

    /**
     * Runs synchronously on the worker thread before the request starts. If the album JSON file is
     * absent or has no "VideoStatusImages" object, images stays empty and the run later ends
     * without an export.
     */
    void prepareAlbum() {

        albumDir = AppUtils.getAlbumFolderPath(context) + "/" + albumCode + "/";
        JsonArray filePaths = new JsonArray();
        try {
            File jsonFile = new File(albumDir + "/" + albumCode + ".json");
            if (jsonFile.exists()) {
                FileInputStream jsonInput = new FileInputStream(jsonFile);

                try {
                    FileChannel fileChannel = jsonInput.getChannel();
                    // Maps the whole file and decodes it with the platform default charset.
                    MappedByteBuffer mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
                    String jsonData = Charset.defaultCharset().decode(mappedByteBuffer).toString();

                    JSONObject mainObject = new JSONObject(jsonData);

                    if (mainObject.has("VideoStatusImages")) {

                        JSONObject statusImages = mainObject.getJSONObject("VideoStatusImages");
                        // getJSONArray throws when "Images" is missing; the inner catch then
                        // leaves images empty.
                        JSONArray jsonArray = statusImages.getJSONArray("Images");

                        if (jsonArray.length() > 0) {
                            images.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A non-string entry throws ClassCastException; the inner catch
                                // stops the loop but keeps the images already added.
                                String source = (String) jsonArray.get(i);
                                String filePath = downloadImage(source);
                                // Failed downloads return "" and are skipped, so three URLs with
                                // one failure give two images.
                                if (filePath.isEmpty()) {
                                    continue;
                                }
                                filePaths.add(filePath);
                                MediaInput input = new MediaInput();
                                input.setPath(filePath);
                                images.add(input);
                                Log.d("Worker", "source images :" + source);
                                Log.d("Worker", "downloaded images :" + filePath);
                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.d("Worker", ex.toString());
                } finally {
                    // Closes the stream on both the success and exception paths.
                    jsonInput.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the saved file's absolute path, or "" for a null or empty URL or on any exception.
     */
    private String downloadImage(String fileUrl) {

        File dir = new File(getTempDirPath());
        if (!dir.exists()) {
            // getTempDirPath only builds the path, so the folder is created here.
            dir.mkdirs();
        }
        String dirPath = dir.getAbsolutePath();
        String ret = "";

        try {
            if (fileUrl == null || fileUrl.equalsIgnoreCase(""))
                return "";

            // The name keeps the leading "/" and drops the extension: ".../a/pic.png" becomes
            // "/pic", saved as dirPath + "/pic.jpg". A URL with no "/" makes substring(-1) throw,
            // and the method returns "".
            String fileName = fileUrl.substring(fileUrl.lastIndexOf("/"));
            if (fileName.contains("."))
                fileName = fileName.substring(0, fileName.lastIndexOf("."));

            URL url = new URL((fileUrl));
            URLConnection conn = url.openConnection();
            conn.connect();
            int lengthOfFile = conn.getContentLength();

            InputStream input = conn.getInputStream();
            byte data[] = new byte[1024];
            OutputStream output = new FileOutputStream(dirPath + fileName + ".jpg");

            int count;
            while ((count = input.read(data)) > 0) {
                output.write(data, 0, count);
            }
            output.close();

            return (dirPath + fileName + ".jpg");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Worker: ", e.toString());
        }
        return ret;
    }

    /**
     * Called from the zip task's onPostExecute; it needs template and configPath from
     * parseTemplate and images from prepareAlbum.
     */
    void exportVideo() {
        try {
            // The name is the template title, an underscore and the current milliseconds, for
            // example "Birthday_1234.mp4"; showNotification later cuts the part after the last
            // underscore.
            String outputPath = MediaUtils.getExternalAppDir(getApplicationContext()) + "/" + (template.getName() + "_" + System.currentTimeMillis() + ".mp4");
            final String ffmpegCommand = commandBuilder.buildCommand(templateDir + template.getFolderName(),configPath,outputPath,images);

            Log.d("COMMAND",template.getName()+" : "+ffmpegCommand);
            // Returns at once; the callback below runs when FFmpeg finishes.
            FFmpeg.executeAsync(ffmpegCommand, new ExecuteCallback() {
                @Override
                public void apply(long executionId, int returnCode) {
                    // 0 means success, 255 means cancelled
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        if(eventTracker != null && template !=null)
                        {
                            eventTracker.selectContentDetailed(template.getId(), template.getName(), "AUTO VIDEO CREATED");
                        }

                        // Replaces the template's preview URL with the rendered file's path.
                        template.setInputPath(outputPath);
                        exported = true;
                        videoPathState.setState(outputPath);
                        Log.d("Worker: ", "Exported!");
                        // Writes the video path into download.json before the user is notified.
                        loadAlbumInfo(outputPath);
                        showNotification("We have created story for you :)", "Tap and Enjoy Now", outputPath); //Navigate to Share Video Activity

                        Log.i("mobile-ffmpeg", "Async command execution completed successfully.");
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                    } else {
                        Log.i("mobile-ffmpeg", String.format("Async command execution failed with returnCode=%d.", returnCode));
                    }
                    // Counted down for every return code so doWork wakes; only the success branch
                    // has set exported.
                    done.countDown();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("mobile-ffmpeg",e.toString());
            // An exception here means FFmpeg never started and no callback will come, so the run
            // ends here.
            done.countDown();
        }
    }

    /**
     * Expects {"status":"true","data":{"template":{...}}}. Any other status, or an exception
     * before downloadZip, leaves zipStarted false, so onSuccess ends the run.
     */
    private void parseTemplate(String data) {
        if (data == null)
            return;
        try {
            JSONObject mainObject = new JSONObject(data);
            String status = mainObject.optString("status");
            // optString gives "" for a missing key, and a boolean true also reads as "true".
            if (status.equals("true")) {
                JSONObject obj = mainObject.getJSONObject("data");
                JSONObject templateObject = obj.getJSONObject("template");

                template = new RenderSettings();
                template.setId(templateObject.optString("id"));
                template.setName(templateObject.optString("title"));
                template.setInputPath(templateObject.optString("video_url"));
                template.setThumbnailPath(templateObject.optString("thumbnail_url"));
                template.setDownloadUrl(templateObject.optString("zip_url"));
                // Only the file-name part of "zip" is kept, and the extension is then cut:
                // "packs/wedding.zip" gives "wedding". A name with no "." makes substring(0, -1)
                // throw into the catch below.
                String zipName = new File(templateObject.optString("zip")).getName();
                String encoderName = zipName.substring(0, zipName.lastIndexOf("."));
                // Rejects names that would point at templateDir itself or its parent.
                if (encoderName.isEmpty() || encoderName.equals(".") || encoderName.equals("..")) {
                    throw new IllegalArgumentException("Invalid template zip name: " + zipName);
                }
                template.setFolderName(encoderName);
                // Joined the same way as exportVideo's folder path, so the unpacked zip must
                // produce a folder with this name that holds config.json.
                configPath = MediaUtils.getCacheSubDir("Template") + template.getFolderName() + File.separator + "config.json";

                downloadZip();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Worker", e.toString());
        }
    }

    /**
     * Downloads the template zip to templateDir/<folder>.zip, unpacks it into templateDir and
     * deletes the archive; onPostExecute then starts the export.
     */
    class ZipDownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            int count;
            try {
                Log.d("Worker: ", "Downloading");
                // strings[0] is the template's download URL passed by downloadZip.
                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.connect();
                // getting file length
                int lengthOfFile = conn.getContentLength();


                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(templateDir + File.separator + "" + template.getFolderName() + ".zip");

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                    output.flush();
                }

                // flushing output
                output.close();

                // closing streams
                input.close();
                // Extracts into templateDir itself; the archive's own entries decide the folder
                // layout that exportVideo and configPath rely on.
                ZipExtractor zipExtractor = new ZipExtractor(templateDir + File.separator + "" + template.getFolderName() + ".zip", templateDir);
                zipExtractor.unzip();
                MediaUtils.deleteFile(templateDir + File.separator + "" + template.getFolderName() + ".zip");

            } catch (Exception e) {
                // Failures are only logged and null is returned, so onPostExecute still runs and
                // attempts the export with whatever is on disk.
                Log.e("Worker: ", e.toString());
            }
            return null;

        }

        /**
         * Progress is only logged.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            Log.d("Worker: ", "Downloaded");

            if(images.size() == 0)
            {
                Log.d("Worker: ", "No Images Found");
                // With no images there is nothing to render; the run ends with exported still
                // false, so doWork returns failure.
                done.countDown();
                return;
            }
            // Apply the template and export the video
            Log.d("Worker: ", "Exporting...");

            exportVideo();
        }
    }

    /**
     * Writes to albumDir + "download.json", the same file loadAlbumInfo reads, using the same key
     * names it reads back.
     */
    private void saveAlbumInfo(AlbumInfo albumInfo) {
        JSONObject albumJson = new JSONObject();
        try {
            albumJson.put("noifimages", albumInfo.imageCount);
            albumJson.put("isdownloaded", albumInfo.downloaded);
            albumJson.put("totalimagesdownloaded", albumInfo.downloadedCount);
            albumJson.put("albumtitle", albumInfo.title);
            albumJson.put("SingleSided", albumInfo.singleSided);
            albumJson.put("story_video_path", albumInfo.storyVideoPath);


            // FileWriter without append replaces the whole file.
            FileWriter file = new FileWriter(albumDir + "download.json");
            file.write(albumJson.toString());
            file.flush();

            Log.d("Worker", "saveDownloadedAlbumInfo: " + albumJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Worker", e.toString());
        }
    }

    private void downloadZip() {
        try {
            ZipDownloadTask task = new ZipDownloadTask();
            task.execute(template.getDownloadUrl());
            // Set only after execute returns, so if execute throws, onSuccess ends the run itself.
            zipStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Worker", e.toString());
        }
    }

    /**
     * Rewrites download.json with the new story video path. If the file is absent nothing is
     * written; a missing required key throws into the catch and nothing is saved either.
     */
    private void loadAlbumInfo(String videoPath) {
        String albumCachePath = AppUtils.getAlbumFolderPath(context);
        File albumJsonFile = new File(albumCachePath + "/" + albumCode + "/" + "download.json");
        AlbumInfo albumInfo = new AlbumInfo();

        if (albumJsonFile.exists()) {
            try {
                FileInputStream jsonInput = new FileInputStream(albumJsonFile);
                FileChannel fileChannel = jsonInput.getChannel();

                MappedByteBuffer mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
                String jsonData = Charset.defaultCharset().decode(mappedByteBuffer).toString();

                JSONObject mainObject = new JSONObject(jsonData);
                boolean isDownloaded = mainObject.getBoolean("isdownloaded");

                albumInfo.code = albumCode;
                albumInfo.imageCount = mainObject.getInt("noifimages");
                albumInfo.title = mainObject.getString("albumtitle");
                // singleSided stays false unless the key exists and is true; expired is reset here
                // and is not among the keys saveAlbumInfo writes.
                albumInfo.singleSided = false;
                albumInfo.expired = false;
                if (mainObject.has("SingleSided")) {
                    if (mainObject.getBoolean("SingleSided"))
                        albumInfo.singleSided = true;
                }
                albumInfo.downloaded = isDownloaded;
                albumInfo.downloadedCount = mainObject.getInt("totalimagesdownloaded");
                // Only this field changes; the others are copied back as read.
                albumInfo.storyVideoPath = videoPath;
                saveAlbumInfo(albumInfo);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Worker", e.toString());
            }
        }
    }

    @Override
    public void onError(String s) {
        Log.e("Examplesoft Error", "Response : " + s);
        done.countDown();


    }

    @Override
    public void onSuccess(String s) {
        Log.i("Worker", "Response : " + s);
        parseTemplate(s);
        if (!zipStarted) {
            done.countDown();
        }
    }

    //_________________Showing Notification After Videos Are Saved___________________

    public final String getFilesDirPath() {
        // The app's internal files folder.
        return getApplicationContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Only builds the path filesDir/.temp; the folder is created by downloadImage.
     */
    public final String getTempDirPath() {
        String rootPath = getFilesDirPath();
        File file = new File(rootPath + File.separator + ".temp");

        if(!file.exists())
            Log.e("Pathh","Created : "+file.getAbsolutePath());

        return file.getAbsolutePath();
    }


    /**
     * Builds a notification whose tap opens ShareVideoActivity with a RenderSettings that carries
     * the rendered video's path and a display name.
     */
    public void showNotification(String title, String message, String videoPath) {

        RenderSettings multiTemplate = new RenderSettings();
        multiTemplate.setInputPath(videoPath);
        String outputName = "";
        File videoFile = new File(videoPath);
        if(videoFile.exists()) {
            // Cuts the timestamp suffix: "Birthday_1234.mp4" gives "Birthday", shown as "Auto
            // Created - Birthday". Underscores inside the title survive because the last
            // underscore is used.
            outputName = videoFile.getName().substring(0, videoFile.getName().lastIndexOf("_"));
            outputName = "Auto Created - "+outputName;
        }
        else
            outputName = "Auto Created";
        multiTemplate.setName(outputName);

        Intent notificationIntent = new Intent(getApplicationContext(), ShareVideoActivity.class);
        notificationIntent.putExtra("template", multiTemplate);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        // Adds the activity's declared parent stack, so Back from the share screen goes to that
        // parent, not out of the app.
        stackBuilder.addNextIntentWithParentStack(notificationIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the newest video.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later require a notification channel; creating one whose id already exists
        // does not add another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("template", "Template", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableLights(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "template");
        } else
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "template");

        notificationBuilder
                .setContentTitle(title)
                .setContentText(message)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{100, 500})
                .setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentIntent(pendingIntent);
        // The fixed id replaces any earlier notification from this worker.
        notificationManager.notify(notificationId, notificationBuilder.build());

    }
}
