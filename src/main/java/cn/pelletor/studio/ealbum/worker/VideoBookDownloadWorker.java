/*
 * Downloads the photos and videos for one album code and reports progress to the UI. doWork opens
 * PhotoDetailsDatabase and starts a RequestTask thread with this worker as callback. The JSON
 * reply goes to handleResponse, which sets albumCode and clears the album's old rows and Fetch
 * group, then runs PhotoDownloadTask. That task saves each photo as a JPEG and inserts a
 * PhotoDetail row per photo. When the reply holds exactly one photo, startDownloads turns the
 * album's rows into Fetch video requests, and its listener flags finished rows. Status words go to
 * the shared DownloadState, and progress goes to a single notification held in
 * notificationBuilder.
 */
package cn.pelletor.studio.ealbum.worker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cn.pelletor.studio.ealbum.AlbumMainActivity;
import cn.pelletor.studio.data.PhotoDetail;
import cn.pelletor.studio.data.PhotoDetailsDatabase;
import cn.pelletor.studio.network.RequestTask;
import cn.pelletor.studio.network.ResponseCallback;

import com.pelletor.ealbum.R;
import com.tonyodev.fetch2.AbstractFetchGroupListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchGroup;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.MutableExtras;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import okhttp3.FormBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoBookDownloadWorker extends Worker implements ResponseCallback {

    /**
     * Set from input data in doWork, then replaced by the reply's "albumid". It names the storage
     * folder and is the database album key, and it is parsed as an int for the Fetch group, so the
     * group steps need numeric text.
     */
    String albumCode ="";

    Context context;
    private DownloadState downloadState;
    /**
     * The reply's "data" array; PhotoDownloadTask reads this field on its background thread rather
     * than its execute argument.
     */
    JSONArray photos;
    /**
     * Assigned in doWork before the request thread starts, so the response path and the listeners
     * find it set.
     */
    private PhotoDetailsDatabase photoStore;
    /**
     * Every notify uses this same id, so each call replaces the one notification instead of adding
     * another.
     */
    private int notificationId =123456789;
    NotificationManager notificationManager;
    /**
     * Stays null until showNotification runs; until then updateProgress does nothing, so photo
     * progress published earlier never reaches the notification.
     */
    NotificationCompat.Builder notificationBuilder;

    public VideoBookDownloadWorker(@NonNull Context context, @NonNull WorkerParameters params) {

        super(context, params);
        this.context = context;
        downloadState = DownloadState.getInstance();
    }




    /**
     * Runs on PhotoDownloadTask's background thread. It uses the same Fetch namespace as
     * clearAlbumGroup, so removeGroup there reaches these downloads, and it allows up to 20
     * downloads at once.
     */
    private  void startDownloads(){

        FetchConfiguration.Builder configurationBuilder = new FetchConfiguration.Builder(context);
        configurationBuilder.setDownloadConcurrentLimit(20);
        configurationBuilder.setHttpDownloader(new OkHttpDownloader(Downloader.FileDownloaderType.SEQUENTIAL));
        configurationBuilder.setNamespace("DownloadListActivity");

        FetchConfiguration configuration = configurationBuilder.build();
        final Fetch fetch = Fetch.Impl.getInstance(configuration);
        List<Request> requests = createRequests();

        // With no stored rows for this album there is nothing to fetch, so observers get "end" at
        // once and no notification is shown.
        if(requests.size()>0) {
            downloadState.setState("start");
            showNotification("Downloading Alive Print", "....");
            if (requests != null) {
                fetch.enqueue(requests, list -> {
                });

                fetch.addListener(new AbstractFetchGroupListener() {
                    @Override
                    public void onStarted(int groupId, Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks, FetchGroup fetchGroup) {
                    }

                    @Override
                    public void onError(int groupId, Download download, com.tonyodev.fetch2.Error error, Throwable throwable, FetchGroup fetchGroup) {
                        // One failed download posts "end" even while other downloads in the group
                        // are still running.
                        showNotification("Error Downloading Alive Print", "Please try again!!!");
                        downloadState.setState("end");
                    }

                    @Override
                    public void onProgress(int groupId, Download download, long etaInMilliseconds, long downloadedBytesPerSecond, FetchGroup fetchGroup) {

                        // Group progress arrives as text because updateProgress takes a String and
                        // parses it back with Integer.parseInt.
                        updateProgress(fetchGroup.getGroupDownloadProgress() + "", "Downloading Alive Print", "");
                    }

                    @Override
                    public void onDownloadBlockUpdated(int groupId, Download download, DownloadBlock downloadBlock, int totalBlocks, FetchGroup fetchGroup) {
                    }

                    @Override
                    public void onAdded(int groupId, Download download, FetchGroup fetchGroup) {
                    }

                    @Override
                    public void onWaitingNetwork(int groupId, Download download, FetchGroup fetchGroup) {
                    }


                    @Override
                    public void onPaused(int groupId, Download download, FetchGroup fetchGroup) {
                    }

                    @Override
                    public void onResumed(int groupId, Download download, FetchGroup fetchGroup) {
                    }

                    @Override
                    public void onCancelled(int groupId, Download download, FetchGroup fetchGroup) {
                    }

                    @Override
                    public void onRemoved(int groupId, Download download, FetchGroup fetchGroup) {
                    }

                    @Override
                    public void onDeleted(int groupId, Download download, FetchGroup fetchGroup) {
                    }

                    @Override
                    public void onCompleted(int groupId, Download download, FetchGroup fetchGroup) {

                        // The tag is the PhotoDetail id set in createRequests, so
                        // markVideoDownloaded flags exactly the row this video belongs to.
                        if(photoStore != null) {

                            Log.d("VideoDownloadLive","UPDATE_STATE :worker Completed");

                            photoStore.markVideoDownloaded(download.getTag());
                            downloadState.setState("end");

                        }
                    }

                    @Override
                    public void onQueued(int groupId, Download download, boolean waitingNetwork, FetchGroup fetchGroup) {

                    }
                });

            }

        }else{
            downloadState.setState("end");
        }

    }

    /**
     * Scans every stored row and keeps those whose album id matches albumCode, ignoring case. Each
     * request downloads the row's remote video path to its local video path. An exception, such as
     * a non-numeric album id, ends the scan but still returns the requests built so far.
     */
    private List<Request> createRequests(){

        List<Request> requests = new ArrayList();
        int i;

        ArrayList<PhotoDetail> photoDetails = photoStore.getAllPhotoDetails();

        try {

            for (i = 0; i < photoDetails.size(); i++) {

                if (!albumCode.equalsIgnoreCase(photoDetails.get(i).getAlbumId())) {

                    Log.d("Code", albumCode + " , :" + photoDetails.get(i).getAlbumId());

                } else {
                    Request videoRequest = new Request(photoDetails.get(i).getVideoPath(), photoDetails.get(i).getVideoLocalPath());
                    videoRequest.setTag((photoDetails.get(i).getId()));
                    // Grouping by the numeric album id lets onProgress report whole-album progress
                    // and lets clearAlbumGroup drop these downloads as a group.
                    videoRequest.setGroup(Integer.parseInt(photoDetails.get(i).getAlbumId()));
                    MutableExtras extras = new MutableExtras();
                    // The extras carry the matching saved photo path alongside the video request.
                    extras.putString("photo", photoDetails.get(i).getPhotoPath());
                    videoRequest.setExtras(extras);
                    requests.add(videoRequest);

                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return requests;
    }


    /**
     * Places the file in an album folder under the app's external pictures directory, and returns
     * null when that folder can't be created. The name comes from the current time in
     * milliseconds, so two calls in the same millisecond get the same name.
     */
    private File createImageFile() {
        File path = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "brightleafapps/"+albumCode);
        if (!path.exists() && !path.mkdirs()) {
            return null;
        }

        String timeStamp = new Date().getTime()+"";
        String imageFileName = "BRIGHTLEAF_" + timeStamp + ".jpg";

        return new File(path.getPath() + File.separator + imageFileName);
    }

    /**
     * Uses the same album folder and keeps the remote extension from the last dot, so a path
     * ending "clip.mp4" gives ".mp4". A path with no dot makes substring(-1) throw; saveImage
     * catches this and inserts no row.
     */
    private String createVideoPath(String videoPath){

        File path = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "brightleafapps/"+albumCode);
        if (!path.exists() && !path.mkdirs()) {
            return null;
        }

        String videoExt = videoPath.substring(videoPath.lastIndexOf("."));

        String timeStamp = new Date().getTime()+"";
        String videoFileName = "BRIGHTLEAF_VID_" + timeStamp + videoExt;

        return path.getPath() + File.separator + videoFileName;

    }



    /**
     * A null body, a status other than 1, or any JSON error posts "novideo". Only a status-1 reply
     * with a non-empty "data" array moves on to downloading.
     */
    private void handleResponse(String response) {
        try {
            if(response == null){
                downloadState.setState("novideo");
                return;
            }

            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("status") == 1) {
                photos = jsonObject.getJSONArray("data");
                // The value is discarded, but a missing "storage" key throws JSONException here
                // and so turns the reply into "novideo".
                jsonObject.getJSONArray("storage");
                albumCode = jsonObject.getString("albumid");

                // Clearing must come before any new rows are inserted; otherwise createRequests
                // would also pick up the album's older rows.
                clearAlbumGroup();

                if (photos.length() > 0) {
                    downloadPhotos();
                }else{
                    downloadState.setState("novideo");
                }

            }else{
                downloadState.setState("novideo");
            }
        } catch (JSONException e) {
            downloadState.setState("novideo");
            e.printStackTrace();
        }
    }

    /**
     * Deletes the album's rows first and then removes its Fetch group. A failure in the Fetch
     * steps, such as parseInt on a non-numeric code, is only logged, and the database delete has
     * already run by then.
     */
    void clearAlbumGroup(){
        try {

            Log.d("ALBUM_CODE", " :"+albumCode);
            photoStore.deleteByAlbumId(albumCode);
            FetchConfiguration.Builder configurationBuilder = new FetchConfiguration.Builder(context);
            configurationBuilder.setDownloadConcurrentLimit(1);
            configurationBuilder.setHttpDownloader(new OkHttpDownloader(Downloader.FileDownloaderType.SEQUENTIAL));
            configurationBuilder.setNamespace("DownloadListActivity");
            FetchConfiguration configuration = configurationBuilder.build();
            Fetch fetch = Fetch.Impl.getInstance(configuration);
            fetch.removeGroup(Integer.parseInt(albumCode));
            fetch.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Only the first photo's "photolocation" is tested. If it is empty, no task starts and this
     * path posts no DownloadState value.
     */
    private void downloadPhotos() {
        try {

            if(!(photos.getJSONObject(0).getString("photolocation").equalsIgnoreCase(""))){
                // The array argument is ignored by doInBackground. onProgressUpdate and
                // onPostExecute run on the main thread, while the loop runs off it.
                new PhotoDownloadTask().execute(photos);
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 and then records a PhotoDetail row. Absent
     * optional keys fall back to "N" for both zoom flags, "video" for the target type and "" for
     * the unique code. Any exception, such as a missing "videolocation" or a null bitmap, is
     * logged, and no row is inserted.
     */
    private void saveImage(Bitmap photo, JSONObject photoData) {
        File pictureFile = createImageFile();
        if (pictureFile == null) {
            Log.d("Image", ("Error creating media file, check storage permissions: ")
            );
            return;
        }
        try {
            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
            PhotoDetail photoDetail = new PhotoDetail();
            photoDetail.setAlbumId(albumCode);
            photoDetail.setPhotoPath(pictureFile.getPath());
            photoDetail.setVideoPath(photoData.getString("videolocation"));

            if(photoData.has("allowzoom")){
                if(photoData.getString("allowzoom")!=null) {
                    photoDetail.setAllowZoom(photoData.getString("allowzoom"));
                }else{
                    photoDetail.setAllowZoom("N");
                }
            }else{
                photoDetail.setAllowZoom("N");
            }

            if(photoData.has("autozoom")){
                if(photoData.getString("autozoom")!=null) {
                    photoDetail.setAutoZoom(photoData.getString("autozoom"));
                }else{
                    photoDetail.setAutoZoom("N");
                }
            }else{
                photoDetail.setAutoZoom("N");
            }

            if(photoData.has("targettype")){
                if(photoData.getString("targettype")!=null) {
                    photoDetail.setTargetType(photoData.getString("targettype"));
                }else{
                    photoDetail.setTargetType("video");
                }
            }else{
                photoDetail.setTargetType("video");
            }

            if(photoData.has("uniquecode")){
                if(photoData.getString("uniquecode")!=null) {
                    photoDetail.setUniqueCode(photoData.getString("uniquecode"));
                }else{
                    photoDetail.setUniqueCode("");
                }
            }else{
                photoDetail.setUniqueCode("");
            }


            // The local path is fixed now so createRequests can later use it as the Fetch
            // destination.
            photoDetail.setVideoLocalPath(createVideoPath(photoDetail.getVideoPath()));
            // Stays "N" until the Fetch listener's onCompleted calls markVideoDownloaded for this
            // row.
            photoDetail.setVideoDownloaded("N");



            photoStore.insertPhotoDetail(photoDetail);


        } catch (Exception e) {
            Log.d("Image", "File not found: " + e.getMessage());

        }
    }



    @Override
    public void onError(String error) {
        // A failed request ends with "novideo", the same as an unusable reply.
        Log.e("Brightleaf Error", "Response : " + error);
        downloadState.setState("novideo");
    }

    @Override
    public void onSuccess(String response) {
        handleResponse(response);
    }


    /**
     * Downloads every photo in the photos field one by one. Its Boolean result tells onPostExecute
     * whether to post "end" itself.
     */
    private class PhotoDownloadTask extends AsyncTask<JSONArray, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(JSONArray... params) {
            int i = 0;
            int length = photos.length();

            List<Bitmap> photoList = new ArrayList();

            HttpURLConnection connection = null;

            // Each photo is tried on its own: an exception is logged and the loop goes on to the
            // next photo.
            for (i = 0; i < photos.length(); i++) {
                try {
                    JSONObject photoData = photos.getJSONObject(i);
                    URL url = new URL(photoData.getString("photolocation"));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                    //Save
                    Bitmap photo = BitmapFactory.decodeStream(bufferedInputStream);
                    photoList.add(photo);
                    // Saving runs on this background thread, so the file write and the database
                    // insert stay off the main thread.
                    saveImage(photo, photoData);



                    // The float division avoids integer truncation to zero; with 3 photos, after
                    // the second one (2 / 3) × 100 = 66.67 becomes 66.
                    int progress = (int) (((float) (i + 1) / length) * 100);

                    publishProgress(progress);

                    // Cancellation is checked only after a photo has been saved, so the current
                    // photo always finishes first.
                    if (isCancelled()) {
                        if (connection != null)
                            connection.disconnect();
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // Runs on every pass, including after a failure, so each photo's connection is
                    // released before the next one opens.
                    if (connection != null)
                        connection.disconnect();
                }
            }

            // Video downloads are started only for an album with a single photo
            if(photos != null) {
                if (photos.length() != 1) {
                    // With no video step to wait for, true makes onPostExecute post "end".
                    return true;
                } else {
                    // Returns false so that onPostExecute stays silent; "end" then comes from
                    // startDownloads or its Fetch listener.
                    startDownloads();
                    return false;
                }
            }else{
                return true;
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            // The percentage goes through updateProgress, which drops it while notificationBuilder
            // is still null.
            updateProgress(progress[0]+"","Downloading Alive Print","");

        }

        @Override
        protected void onPostExecute(Boolean result) {

            if(result){
                downloadState.setState("end");

            }

        }

        @Override
        protected void onCancelled() {

        }
    }

    @NonNull
    @Override
    public Result doWork() {
        final Data inputData = getInputData();
        albumCode = inputData.getString("albumcode");

        RequestTask requestTask;
        FormBody.Builder builder = new FormBody.Builder();

        builder.add("uniquecode",albumCode);
        FormBody request = builder.build();

        // The store is opened before the request thread starts because the callbacks and the photo
        // task all write through it.
        photoStore = new PhotoDetailsDatabase(context);

        requestTask = new RequestTask(getApplicationContext(), "https://apps.brightleaf.example/creation/services/getPhotosByUniqueCode", request, this);
        // Passing this worker as the callback routes the reply to onSuccess or onError.
        new Thread(requestTask).start();
        return Result.success();
    }

    /**
     * Builds a tap intent that opens AlbumMainActivity with its parent back stack. On Android O
     * and later it registers the "default" channel, which the builder needs. It starts the bar at
     * 0 of 100 and keeps the builder so updateProgress can edit the same notification.
     */
    public void showNotification(String title,String text){
        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(getApplicationContext(), AlbumMainActivity.class);



        // Create the TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        // Add the intent, which inflates the back stack
        stackBuilder.addNextIntentWithParentStack(intent);
        // Get the PendingIntent containing the entire back stack
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE) ;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "default" ;
            String description = "Default";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel;
            channel = new NotificationChannel(id, description, importance);
            notificationManager.createNotificationChannel(channel);
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "default")
                .setContentTitle(title)
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setProgress(100,0,false)
                .setSmallIcon(R.mipmap.ic_launcher)

                // Set the intent that will fire when the user taps the notification
                .setContentIntent(pendingIntent);


        notificationBuilder = builder;

        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Parses the progress text as an int; a non-numeric value throws, and the catch only logs it.
     * The notification is marked ongoing while downloads run.
     */
    public void updateProgress(String progress,String title,String progressType){
        try {

            if (notificationBuilder != null) {


                notificationBuilder.setContentText(progress + "%");
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setOnlyAlertOnce(true);

                notificationBuilder.setContentInfo(progress+"%");
                notificationBuilder.setProgress(100, Integer.parseInt(progress), false);
                notificationManager.notify(notificationId, notificationBuilder.build());

                // At exactly "100" the same notification is posted again as a finished message,
                // with the bar removed and the ongoing flag cleared so the user can dismiss it.
                if (Integer.parseInt(progress) == 100) {
                    notificationBuilder.setContentText("Enjoy new experience!");
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setOngoing(false);
                    notificationBuilder.setOnlyAlertOnce(true);
                    notificationBuilder.setContentTitle("Photo's are ready to scan.");
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
            }

        }catch (Exception e){
            Log.e("Error...Notification.", "" + e.getMessage() + ".....");
            e.printStackTrace();
        }
    }


}
