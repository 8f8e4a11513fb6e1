/*
 * Drives a camera-based image recognition screen: each stored photo becomes an image target, a
 * frame pipeline feeds camera frames to a tracker, and each GL frame draws the camera image plus a
 * video overlay on the recognised target. The host view calls startPipeline, then startCamera,
 * then drawFrame once per frame, and stopCamera and release tear it down. drawFrame keeps a small
 * state machine in activeTargetId, lockedTargetId and videoPlayer. It posts UI changes, scan
 * counter requests and activity launches to the UI thread. Link targets stop the pipeline and open
 * a web view instead of playing video.
 */
package cn.pelletor.studio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelletor.studio.data.PhotoDetail;
import cn.pelletor.studio.network.RequestTask;
import cn.pelletor.studio.network.ResponseCallback;

import cn.garretix.Buffer;
import cn.garretix.CameraDevice;
import cn.garretix.CameraDeviceSelector;
import cn.garretix.CameraParameters;
import cn.garretix.DelayedCallbackScheduler;
import cn.garretix.FeedbackFrameFork;
import cn.garretix.FrameFilterResult;
import cn.garretix.FunctorOfVoidFromTargetAndBool;
import cn.garretix.Image;
import cn.garretix.ImageTarget;
import cn.garretix.ImageTracker;
import cn.garretix.ImageTrackerResult;
import cn.garretix.InputFrame;
import cn.garretix.InputFrameFork;
import cn.garretix.InputFrameThrottler;
import cn.garretix.InputFrameToFeedbackFrameAdapter;
import cn.garretix.InputFrameToOutputFrameAdapter;
import cn.garretix.Matrix44F;
import cn.garretix.OutputFrame;
import cn.garretix.OutputFrameBuffer;
import cn.garretix.OutputFrameFork;
import cn.garretix.OutputFrameJoin;
import cn.garretix.Target;
import cn.garretix.TargetInstance;
import cn.garretix.Vec2F;
import cn.garretix.Vec2I;

import okhttp3.FormBody;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScanRenderer implements ResponseCallback {
    /**
     * Item for the most recent recognition; UI-thread runnables read this field when they run, so
     * they see the latest detection, not necessarily the one that posted them.
     */
    PhotoDetail currentItem;
    Context context;
    LinearLayout scanHint;
    /**
     * Starts true; a detection that finds ScanPhotoActivity.currentVideo equal to "-1" clears it,
     * which stops the auto-zoom branch from opening full-screen video.
     */
    boolean firstDetection;
    /**
     * Keyed by item id, which is also the name given to each image target, so drawFrame maps a
     * recognised target back to its item through target.name(). Values are copies that carry the
     * item's list position as their index.
     */
    HashMap<String, PhotoDetail> itemsByKey;
      private CameraDevice cameraDevice;
    private InputFrameThrottler throttler;
    private InputFrameFork inputFork;
    private FeedbackFrameFork feedbackFork;
    private InputFrameToOutputFrameAdapter inputToOutputAdapter;
    private InputFrameToFeedbackFrameAdapter feedbackAdapter;
    private OutputFrameJoin outputJoin;
    private OutputFrameFork outputFork;
    private OutputFrameBuffer outputBuffer;
    /**
     * Runtime id of the target whose video is playing, 0 when none is visible; cleared when
     * tracking reports no instances, while lockedTargetId stays set.
     */
    private int activeTargetId;
    /**
     * Runtime id of the target the loaded video belongs to; 0 means no video is loaded. Keeping it
     * after the target is lost lets the same target resume the existing player, while a different
     * target tears the player down.
     */
    private int lockedTargetId;
    private VideoPlayerHelper videoPlayer;
    /**
     * One renderer per itemsByKey entry, picked by an item's index; each supplies the texture the
     * video player is opened with.
     */
    private ArrayList<TargetRenderer> overlays;
    private TargetRenderer currentOverlay;
    private FrameUploader frameUploader;
    /**
     * Reused copy of the camera image bytes, reallocated only when the image buffer size changes.
     */
    private byte[] pixelBuffer;
    /**
     * Index of the last camera frame uploaded; -1 forces the next frame to be uploaded.
     */
    private int lastFrameIndex;
    private ArrayList<PhotoDetail> items = new ArrayList<>();
    /**
     * Target loading and the video player both get this scheduler; their callbacks run only when
     * drawFrame drains it, so on the GL thread. Null after release, which makes drawFrame return
     * at once.
     */
    private DelayedCallbackScheduler scheduler;
    private ArrayList<ImageTracker> trackers;

    /**
     * Resolves each item's video path and builds itemsByKey, changing the passed item objects in
     * place. An item whose local video file exists and whose downloaded flag is "Y" plays from the
     * local path; an item with id "-5000" always gets its local path. With duplicate ids the later
     * item replaces the earlier one in the map.
     */
    public ScanRenderer(ArrayList<PhotoDetail> items, LinearLayout scanHint, Context context) {
        activeTargetId = 0;
        lockedTargetId = 0;
        videoPlayer = null;
        lastFrameIndex = -1;
        firstDetection = true;
        itemsByKey = new HashMap<>();
        this.items = new ArrayList<>();
        scheduler = new DelayedCallbackScheduler();
        trackers = new ArrayList<>();

        this.items = items;
        this.context = context;
        this.scanHint = scanHint;

        for (int i = 0; i < this.items.size(); i++) {
            File localVideo = new File(this.items.get(i).getVideoLocalPath());
            if (localVideo.exists() && this.items.get(i).getVideoDownloaded().equalsIgnoreCase("Y")) {
                this.items.get(i).setVideoPath(this.items.get(i).getVideoLocalPath());
            }
            if (this.items.get(i).getId().equalsIgnoreCase("-5000")) {
                this.items.get(i).setVideoPath(this.items.get(i).getVideoLocalPath());
            }

            // The copy gets i as its index, so the third item gets index 2 and later draws with
            // overlays.get(2).
            itemsByKey.put(this.items.get(i).getId(), new PhotoDetail(this.items.get(i).getId(),
                    this.items.get(i).getAlbumId(), this.items.get(i).getPhotoPath(), this.items.get(i).getVideoPath(),
                    i, this.items.get(i).getAllowZoom(), this.items.get(i).getAutoZoom(), this.items.get(i).getTargetType(),
                    this.items.get(i).getUniqueCode()));
        }
    }

    /**
     * Builds an image target from the photo file and names it with the item id so drawFrame can
     * match results. A null target is logged and skipped, so that photo is never recognised. The
     * load callback only logs, and it runs when the scheduler is drained.
     */
    private void loadImageTarget(ImageTracker tracker, String path, String name) {
        ImageTarget target = ImageTarget.createFromImageFile(path, 1, name, "", "", 1.0f);
        if (target == null) {
            Log.e("ScanPhotoAR", "target create failed or key is not correct");
            return;
        }
        tracker.loadTarget(target, scheduler, new FunctorOfVoidFromTargetAndBool() {
            @Override
            public void invoke(Target target, boolean status) {
                Log.i("ScanPhotoAR", String.format("load target (%b): %s (%d)", status, target.name(), target.runtimeID()));
            }
        });
    }

    /**
     * Vibrates once for 500 ms: API 26 and up use a one-shot VibrationEffect at default amplitude,
     * older versions the plain duration call.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }

    /**
     * Sends the album id as form field "bookid" to the scan counter service on a new thread, and
     * RequestTask reports back through this object's onSuccess or onError. drawFrame calls it from
     * the UI thread whenever it starts handling a target while no video is loaded.
     */
    private void updateScanCounter(String url) {
        try {
            // Initialize request builder and add parameters
            FormBody.Builder requestBuilder = new FormBody.Builder();
            requestBuilder.add("bookid", url);
            FormBody httpRequest = requestBuilder.build();

            // Send the HTTP request
            Runnable apiRequest = new RequestTask(context, "https://backend.example/creation/services/updateScanCounter", httpRequest, this);
            new Thread(apiRequest).start();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String response) {
        Message message = Message.obtain();
        message.what = 99;
        message.obj = response;
    }

    @Override
    public void onError(String message) {
    }

    /**
     * Disposes what the renderer owns (video player, trackers, overlays, uploader, camera and
     * scheduler) and zeroes both target ids. Nulling the scheduler makes later drawFrame calls
     * return early; the forks, join, adapters and buffer are not disposed here.
     */
    public void release() {
        if (this.videoPlayer != null) {
            this.videoPlayer.release();
            this.videoPlayer = null;
        }
        this.activeTargetId = 0;
        this.lockedTargetId = 0;
        for (ImageTracker imageTracker : trackers) {
            imageTracker.dispose();
        }
        trackers.clear();
        if (this.overlays != null) {
            Iterator<TargetRenderer> it = this.overlays.iterator();
            while (it.hasNext()) {
                it.next().release();
            }
            this.overlays = null;
        }
        this.currentOverlay = null;
        if (this.frameUploader != null) {
            this.frameUploader.release();
            this.frameUploader = null;
        }
        if (this.cameraDevice != null) {
            this.cameraDevice.dispose();
            this.cameraDevice = null;
        }
        if (this.scheduler != null) {
            this.scheduler.dispose();
            this.scheduler = null;
        }
    }

    /**
     * Returns the player's current position, or 0 when no video is loaded.
     */
    public int getPlaybackPosition() {
        VideoPlayerHelper videoPlayerHelper = this.videoPlayer;
        if (videoPlayerHelper == null) {
            return 0;
        }
        return videoPlayerHelper.getCurrentPosition();
    }

    /**
     * Builds the frame graph: camera, then throttler, then an input fork. Fork output 0 passes
     * frames to join slot 0 as plain output frames. Fork output 1 becomes a feedback frame that
     * the feedback fork hands to each tracker, whose results enter join slots 1 and up. The joined
     * frame goes both to the output buffer that drawFrame peeks and back into the feedback
     * adapter. No frames flow until startCamera runs.
     */
    public void startPipeline() {
        resetState();
        this.cameraDevice = CameraDeviceSelector.createCameraDevice(0);
        this.throttler = InputFrameThrottler.create();
        this.inputFork = InputFrameFork.create(2);
        // Two join inputs: slot 0 for the camera pass-through and slot 1 for the single tracker
        // created below.
        this.outputJoin = OutputFrameJoin.create(2);
        this.outputBuffer = OutputFrameBuffer.create();
        this.inputToOutputAdapter = InputFrameToOutputFrameAdapter.create();
        this.feedbackAdapter = InputFrameToFeedbackFrameAdapter.create();
        this.outputFork = OutputFrameFork.create(2);
        // Size and focus mode are set after opening; 1280x960 is the requested capture size.
        this.cameraDevice.openWithPreferredType(1);
        this.cameraDevice.setSize(new Vec2I(1280, 960));
        this.cameraDevice.setFocusMode(2);
        // One tracker holds every target; each itemsByKey entry is loaded into it from its photo
        // path.
        ImageTracker tracker = ImageTracker.create();
        for (Map.Entry<String, PhotoDetail> entry : this.itemsByKey.entrySet()) {
            loadImageTarget(tracker, entry.getValue().getPhotoPath(), entry.getKey());
        }
        trackers.add(tracker);

        // Fork width follows the tracker count, so tracker i gets feedback output i and feeds join
        // input i + 1.
        this.feedbackFork = FeedbackFrameFork.create(this.trackers.size());
        this.cameraDevice.inputFrameSource().connect(this.throttler.input());
        this.throttler.output().connect(this.inputFork.input());

        this.inputFork.output(0).connect(this.inputToOutputAdapter.input());
        this.inputToOutputAdapter.output().connect(this.outputJoin.input(0));
        this.inputFork.output(1).connect(this.feedbackAdapter.input());
        this.feedbackAdapter.output().connect(this.feedbackFork.input());

        int i = 0;
        for (ImageTracker imageTrackerItem : trackers) {
            this.feedbackFork.output(i).connect(imageTrackerItem.feedbackFrameSink());
            imageTrackerItem.outputFrameSource().connect(this.outputJoin.input(i + 1));
            i++;
        }

        this.outputJoin.output().connect(this.outputFork.input());
        this.outputFork.output(0).connect(this.outputBuffer.input());
        // Closes the loop: joined output frames return to the feedback adapter's side input.
        this.outputFork.output(1).connect(this.feedbackAdapter.sideInput());
        // The throttler's signal input is driven by the output buffer, so camera input is paced by
        // that buffer's signal.
        this.outputBuffer.signalOutput().connect(this.throttler.signalInput());
    }

    /**
     * Stops any loaded video, then replaces the frame uploader and the overlay renderers (one per
     * itemsByKey entry) and sets lastFrameIndex to -1 so the next frame is uploaded. startPipeline
     * calls it, and the view calls it again whenever its GL surface is created anew.
     */
    public void resetState() {
        if (this.lockedTargetId != 0) {
            this.videoPlayer.pause();
            this.videoPlayer.release();
            this.videoPlayer = null;
            this.activeTargetId = 0;
            this.lockedTargetId = 0;
        }
        if (this.frameUploader != null) {
            this.frameUploader.release();
            this.frameUploader = null;
        }
        if (this.overlays != null) {
            Iterator<TargetRenderer> it = this.overlays.iterator();
            while (it.hasNext()) {
                it.next().release();
            }
            this.overlays = null;
        }
        this.currentOverlay = null;
        this.lastFrameIndex = -1;
        this.frameUploader = new FrameUploader();
        this.overlays = new ArrayList<>();
        for (int i = 0; i < this.itemsByKey.size(); i++) {
            this.overlays.add(new TargetRenderer());
        }
    }

    /**
     * Runs on the GL thread for each frame with the view size and the display rotation in degrees.
     * It drains scheduler callbacks, clears the screen, and draws the latest camera frame from the
     * output buffer as background. It then walks the tracker results to start, resume, pause or
     * switch the video overlay and posts UI changes to the UI thread.
     */
    public void drawFrame(int width, int height, int rotation) {
        DelayedCallbackScheduler delayedCallbackScheduler = this.scheduler;
        if (delayedCallbackScheduler == null) {
            return;
        }
        // Runs every pending callback first, so target loads and player events are handled on this
        // thread before the frame is drawn.
        while (delayedCallbackScheduler.runOne()) {
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Until the pipeline delivers a frame, only the cleared screen shows.
        OutputFrame frame = this.outputBuffer.peek();
        if (frame == null) {
            return;
        }
        InputFrame inputFrame = frame.inputFrame();
        if (inputFrame == null) {
            frame.dispose();
            return;
        }
        CameraParameters cameraParameters = inputFrame.cameraParameters();
        if (cameraParameters == null) {
            frame.dispose();
            inputFrame.dispose();
            return;
        }
        // Float division: a 1080x1920 view gives 0.5625.
        float aspect = (float) width / height;
        Matrix44F imageProjection = cameraParameters.imageProjection(aspect, rotation, true, false);
        Image image = inputFrame.image();
        try {
            // The camera image is copied and uploaded only when the frame index changes; a
            // repeated frame just redraws the texture already uploaded.
            if (inputFrame.index() != this.lastFrameIndex) {
                Buffer buffer = image.buffer();
                try {
                    byte[] pixels = this.pixelBuffer;
                    // The array is kept while the buffer size matches and replaced only when it
                    // differs.
                    if (pixels == null || pixels.length != buffer.size()) {
                        this.pixelBuffer = new byte[buffer.size()];
                    }
                    buffer.copyToByteArray(this.pixelBuffer);
                    this.frameUploader.upload(image.format(), image.width(), image.height(), ByteBuffer.wrap(this.pixelBuffer));
                } finally {
                    buffer.dispose();
                }
                this.lastFrameIndex = inputFrame.index();
            }
            this.frameUploader.draw(imageProjection);
            // Near and far planes of 0.01 and 1000 for the overlay projection.
            Matrix44F projection = cameraParameters.projection(0.01f, 1000.0f, aspect, rotation, true, false);
            Iterator<FrameFilterResult> it = frame.results().iterator();
            while (it.hasNext()) {
                FrameFilterResult result = it.next();
                if (result instanceof ImageTrackerResult) {
                    ArrayList<TargetInstance> targetInstances = ((ImageTrackerResult) result).targetInstances();
                    Iterator<TargetInstance> instanceIterator = targetInstances.iterator();
                    while (instanceIterator.hasNext()) {
                        TargetInstance instance = instanceIterator.next();
                        // Only instances with status 3 are handled; others are just disposed
                        // below.
                        if (instance.status() == 3) {
                            Target target = instance.target();
                            int runtimeID = target.runtimeID();
                            // A different target was recognised while a video is locked: pause and
                            // release that player and clear both ids, so the branch below starts
                            // the new target's content.
                            if (this.lockedTargetId != 0 && this.lockedTargetId != runtimeID) {
                                if (this.videoPlayer != null) {
                                    this.videoPlayer.pause();
                                }
                                ((Activity) this.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                                if (this.videoPlayer != null) {
                                    this.videoPlayer.release();
                                    this.videoPlayer = null;
                                }
                                this.currentOverlay = null;
                                this.activeTargetId = 0;
                                this.lockedTargetId = 0;
                            }
                            // No video is playing. Either start content for this target, or, when
                            // the player for the same locked target still exists, skip creation
                            // and resume it below.
                            if (this.activeTargetId == 0) {
                                if (this.videoPlayer == null && this.overlays.size() > 0) {
                                    String targetName = target.name();
                                    // Target names are item ids, so this finds the item for the
                                    // recognised photo.
                                    this.currentItem = this.itemsByKey.get(targetName);
                                    if (this.currentItem != null && this.currentItem.getAlbumId() != null) {
                                        ((Activity) this.context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateScanCounter(currentItem.getAlbumId());
                                            }
                                        });
                                    }
                                    // Content is started only when the item's overlay already has
                                    // a nonzero texture.
                                    if (this.overlays.get(this.currentItem.getIndex()).getTexture() != 0) {
                                        Log.e("Scan Detected-", "-->Scan Detected");
                                        // When currentVideo is "-1", firstDetection is turned off
                                        // and zoom is forced on for this item.
                                        if (ScanPhotoActivity.currentVideo.equalsIgnoreCase("-1")) {
                                            this.firstDetection = false;
                                            this.currentItem.setAllowZoom("Y");
                                        }
                                        // Publishes this item's video path through the static
                                        // ScanPhotoActivity.currentVideo.
                                        ScanPhotoActivity.currentVideo = this.currentItem.getVideoPath();
                                        ((Activity) this.context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                scanHint.setVisibility(View.GONE);
                                                if (currentItem.getAllowZoom().equalsIgnoreCase("Y")) {
                                                    ((ScanPhotoActivity) context).showFullScreenCard();
                                                }
                                            }
                                        });
                                        // Auto-zoom opens full-screen video only if firstDetection
                                        // is still true when the runnable runs.
                                        if (this.currentItem.getAutoZoom().equalsIgnoreCase("Y")) {
                                            ((Activity) this.context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (firstDetection) {
                                                        ((ScanPhotoActivity) context).openFullScreenVideo();
                                                    }
                                                }
                                            });
                                        }

                                        Log.e("Scan Detected-", "-->Scan Detected--" + this.currentItem.getTargetType());
                                        // Link targets stop the camera and release the whole
                                        // renderer before opening the web view, with the item's
                                        // video path as its url. The early return still disposes
                                        // the frame in the finally block, and later drawFrame
                                        // calls stop at the null scheduler check.
                                        if (this.currentItem.getTargetType().equalsIgnoreCase("link")) {
                                            stopCamera();
                                            release();
                                            Log.e("Scan Detected-", "-->Scan Detected Video--" + this.currentItem.getVideoPath());
                                            ((Activity) this.context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Intent openWeb = new Intent(context, WebviewActivity.class);
                                                        openWeb.putExtra("url", currentItem.getVideoPath());
                                                        context.startActivity(openWeb);
                                                        ((Activity) context).finish();
                                                    } catch (ActivityNotFoundException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            return;
                                        } else if (this.currentItem.getTargetType().equalsIgnoreCase("video")) {
                                            // Video targets get a new player opened on the item's
                                            // overlay texture, with its callbacks on the
                                            // scheduler, plus one vibration.
                                            this.videoPlayer = new VideoPlayerHelper();
                                            this.currentOverlay = this.overlays.get(this.currentItem.getIndex());
                                            vibrate();
                                            this.videoPlayer.open(this.currentItem.getVideoPath(), this.overlays.get(this.currentItem.getIndex()).getTexture(), this.scheduler);
                                        }
                                    }
                                }
                                // Reached for a newly opened player or for the locked one resuming
                                // after its target was lost. Both ids now hold this target, so
                                // later frames skip this block until it is lost again. Two UI
                                // posts follow: both hide the hint and may show the card, and the
                                // second also shows the album code.
                                if (this.videoPlayer != null) {
                                    this.videoPlayer.play();
                                    this.activeTargetId = runtimeID;
                                    this.lockedTargetId = runtimeID;
                                    ((Activity) this.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            scanHint.setVisibility(View.GONE);
                                            if (currentItem.getAllowZoom().equalsIgnoreCase("Y")) {
                                                ((ScanPhotoActivity) context).showFullScreenCard();
                                            }
                                        }
                                    });
                                    ((Activity) this.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            scanHint.setVisibility(View.GONE);
                                            if (currentItem.getAllowZoom().equalsIgnoreCase("Y")) {
                                                ((ScanPhotoActivity) context).showFullScreenCard();
                                            }

                                            ((ScanPhotoActivity) context).showAlbumCode(currentItem.getUniqueCode());
                                        }
                                    });
                                }
                            }
                            // The overlay is drawn on every tracked frame, not only on detection,
                            // once currentOverlay has been set.
                            ImageTarget imageTarget = target instanceof ImageTarget ? (ImageTarget) target : null;
                            if (imageTarget != null && this.currentOverlay != null) {
                                this.videoPlayer.updateFrame();
                                Image targetImage = imageTarget.images().get(0);
                                float scale = imageTarget.scale();
                                // The overlay is the target scale wide and keeps the photo's
                                // aspect ratio: scale 1 with an 800x600 image gives 1 by 0.75.
                                Vec2F size = new Vec2F(scale, (targetImage.height() * scale) / targetImage.width());
                                if (this.videoPlayer.isTextureAvailable()) {
                                    this.currentOverlay.draw(projection, instance.pose(), size);
                                }
                            }
                            target.dispose();
                        }
                        instance.dispose();
                    }
                    // A tracker result with no instances while a video plays pauses it and clears
                    // only activeTargetId. lockedTargetId stays, so the same target reappearing
                    // resumes the paused video, and the UI shows the scan hint again.
                    if (targetInstances.size() == 0 && this.activeTargetId != 0) {
                        this.videoPlayer.pause();
                        this.activeTargetId = 0;
                        ((Activity) this.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ScanPhotoActivity) context).hideFullScreenCard();
                                scanHint.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                // Each result is disposed after use, whether or not it came from a tracker.
                if (result != null) {
                    result.dispose();
                }
            }
        } finally {
            // The frame handles are released on every path, including the link-target return.
            inputFrame.dispose();
            frame.dispose();
            if (cameraParameters != null) {
                cameraParameters.dispose();
            }
            image.dispose();
        }
    }

    /**
     * Returns true only when a camera exists, it started, and every tracker started; without a
     * camera the result is false. The &= operator still calls start on each tracker after a
     * failure.
     */
    public boolean startCamera() {
        boolean status = false;
        if (this.cameraDevice != null) {
            status = this.cameraDevice.start();
        }
        for (ImageTracker imageTrackerItem : trackers) {
            status &= imageTrackerItem.start();
        }
        return status;
    }

    /**
     * Stops frame production without disposing anything, so startCamera can resume it; freeing
     * resources needs release.
     */
    public void stopCamera() {
        if (this.cameraDevice != null) {
            this.cameraDevice.stop();
        }
        for (ImageTracker imageTrackerItem : trackers) {
            imageTrackerItem.stop();
        }
    }
}
