/*
 * Previews an album laid into a story template, and holds back its export until a rewarded ad is
 * watched. On creation it reads the album and template from the intent and sizes the preview card
 * to the template. It then starts a background task that copies the template folder into the
 * album's folder and scans it for the template JSON, alpha video and music. After that it loads
 * the Lottie composition, drawing images from the album's images folder. Animation and music start
 * together from zero and restart together each time the animation ends. Export opens either the
 * share screen for an existing video or the render screen, and back may show a rating prompt
 * before finishing.
 */
package cn.pelletor.studio.movie;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.binding.DialogLayoutRatingBinding;
import cn.pelletor.studio.customplayer.CustomVideoView;
import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.album.AlbumInfo;
import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.model.files.PathUtils;
import cn.pelletor.studio.util.AnalyticsTracker;
import cn.pelletor.studio.util.PrefsManager;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.airbnb.lottie.RenderMode;
import com.pelletor.ealbum.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.stream.Stream;

public class StoryPreviewActivity extends AppCompatActivity {

    /**
     * Shows the template animation. Playback helpers null-check it, and the card tap pauses or
     * resumes it together with the music.
     */
    LottieAnimationView lottieView;
    /**
     * Music for the preview, created by prepareAudio from the scanned file. Back and destroy stop
     * it and set it to null, so every use checks for null first.
     */
    MediaPlayer player;
    CardView cardView;
    /**
     * Template from the intent extra "template". Its folder name picks the template folder to
     * copy, the JSON file to match and the export file name, and it is passed on to the next
     * screen.
     */
    private RenderSettings templateDetails;
    String dataDir, albumDir;
    String jsonPath;
    /**
     * Absolute path of the matching template JSON, filled in by scanAlbumFiles.
     * loadLottieAnimation opens it and the render screen receives it.
     */
    String templateFile = "";
    String alphaFile = "";
    /**
     * Starts as the album folder's "music.mp3" (set in initViews) and is replaced by any scanned
     * file whose name contains "music". Either value is passed to the render screen.
     */
    String audioPath;
    String basePath;
    /**
     * Set by the background task to the video directory. The template folder, album folder and
     * images folder are all resolved beneath it.
     */
    String rootPath;

    ProgressBar progressBar;
    LinearLayout loadingLayout;
    CustomVideoView videoView;
    Button exportButton;
    Context context;
    AlbumInfo albumData;
    ConstraintLayout mainVideoLayout;
    /**
     * Null until a load succeeds, and set back to null after the ad fails or is dismissed, so the
     * next tap on Yes loads a fresh ad.
     */
    private RewardedAd rewardedAd;
    private boolean adLoading;
    Dialog premiumDialog;
    /**
     * Becomes true when the user earns the reward or when no ad could be loaded. From then on the
     * export button skips the dialog and goes straight to startVideoActivity.
     */
    boolean adWatched = false;


    /**
     * Copies one walked entry and replaces an existing file. For a directory, Files.copy creates
     * an empty directory. If the target directory already exists and is not empty, replacing it
     * throws. The error is printed and swallowed, so the walk goes on into that directory's
     * contents.
     */
    private void copyFile(Path source, Path target) {

        try {
            Files.copy(
                    source,
                    target,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    private void copyAlbumFolder() {
        try {
            File templateDir = new File(rootPath + "/" + templateDetails.getFolderName() + "/");
            File albumFolder = new File(rootPath + "/" + albumData.code + "/");


            Path src = templateDir.toPath();
            Path dest = albumFolder.toPath();
            // Files.walk yields each directory before its contents, so parent folders exist in the
            // target before their files are copied into them. The walk starts at the template's
            // folder and copies into the album's folder, keeping relative paths.
            try (Stream<Path> stream = Files.walk(src)) {
                stream.forEach(source -> copyFile(source, dest.resolve(src.relativize(source))));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void startVideoActivity() {

        // The export name joins album code and folder name, e.g. code "trip" and name "e1" give
        // "<export>/trip_e1.mp4". If that file already exists, the render is skipped and sharing
        // opens directly.
        String videoPath = PathUtils.getExportFolder(context) + "/" + albumData.code + "_" + templateDetails.getFolderName() + ".mp4";

        Intent intent;
        if (new File(videoPath).exists()) {
            templateDetails.setInputPath(videoPath);
            intent = new Intent(StoryPreviewActivity.this, ShareStoryActivity.class);
            // The share screen receives the template with its input path pointing at the video
            // that already exists.
            intent.putExtra("template", templateDetails);

        } else {
            // The render screen gets the watermark flag, the music path, the template JSON path,
            // the template and the album, and builds the video from these.
            intent = new Intent(StoryPreviewActivity.this, TemplateProcessingDialogActivity.class);
            intent.putExtra("watermark", true);

            intent.putExtra("audioPath", audioPath);
            intent.putExtra("templateFile", templateFile);
            intent.putExtra("templateDetails", templateDetails);
            intent.putExtra("albumData", albumData);
        }


        startActivity(intent);

    }


    /**
     * Loads a rewarded ad with the export ad unit id from resources. On success it installs the
     * full-screen callbacks and shows the ad at once through showRewardAd.
     */
    private void loadRewardAd() {
        AdRequest adRequest = new AdRequest.Builder().build();


        RewardedAd.load(StoryPreviewActivity.this, context.getResources().getString(R.string.admob_reward_album_export_as_video), adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedAd = null;
                        // As when an ad fails to show: the dialog closes and the export starts.
                        if (premiumDialog != null && premiumDialog.isShowing()) {
                            premiumDialog.dismiss();
                        }
                        // rewardedAd is now null, so showRewardAd takes its fallback branch: it
                        // sets adWatched and starts the export.
                        showRewardAd();
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        // The preview is paused before the full-screen ad so the music does not
                        // play under it.
                        pausePlayback();
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                rewardedAd = null;
                                // When the ad cannot be shown, the export starts anyway, but
                                // adWatched stays unchanged.
                                startVideoActivity();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                adLoading = false;
                                if (premiumDialog != null && premiumDialog.isShowing()) {
                                    premiumDialog.dismiss();
                                    premiumDialog = null;

                                }

                                rewardedAd = null;
                                if (adWatched) {
                                    startVideoActivity();
                                }
                            }
                        });
                        showRewardAd();
                    }
                }
        );
    }




    private void pausePlayback() {

        if (lottieView != null) {
            lottieView.pauseAnimation();
        }

        if (player != null) {
            player.pause();
        }

    }

    /**
     * Restarts the music from the given position. Callers pass 0 to line it up with the start of
     * the animation.
     */
    private void seekAndPlay(int millis) {
        if (player != null) {
            player.seekTo(millis);
            player.start();
        }
    }

    /**
     * Opens the template JSON only if the file exists. The composition is loaded only when that
     * stream opened and the album's images folder exists; otherwise the preview stays empty.
     */
    private void loadLottieAnimation() {
        FileInputStream jsonData = null;
        try {

            if (new File(templateFile).exists()) {
                jsonData = new FileInputStream(templateFile);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }
        final String imagesPath = rootPath + "/" + albumData.code + "/images/";
        Log.e("Image Location", "--->" + imagesPath);
        if (jsonData != null && new File(imagesPath).exists()) {

            lottieView.setImageAssetsFolder(imagesPath);
            // Each image the composition asks for is decoded from the album's images folder by its
            // asset file name. A decode failure is printed and gives a null bitmap.
            lottieView.setImageAssetDelegate(new ImageAssetDelegate() {
                @Override
                public Bitmap fetchBitmap(LottieImageAsset asset) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inScaled = true;
                    opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeFile(imagesPath + asset.getFileName(), opts);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return bitmap;
                }


            });

            // Parsing runs as a Lottie task, and CompositionLoadListener receives the finished
            // composition to start playback.
            LottieTask<LottieComposition> task = LottieCompositionFactory.fromJsonInputStream(jsonData, null);

            lottieView.setRenderMode(RenderMode.HARDWARE);
            task.addListener(new CompositionLoadListener());

        }

    }

    public void scanAlbumFiles() {


        // listFiles returns null when the folder is missing, in which case the earlier defaults
        // stay. Matching uses contains(), and the first branch wins: a name holding both the
        // folder name's ".json" and "alpha" counts as the template. When several files match, the last
        // one listed wins.
        File currentDir = new File(rootPath + "/" + albumData.code + "/");
        File[] filesList = currentDir.listFiles();
        if (filesList != null) {
            for (File f : filesList) {
                if (f.getName().contains(templateDetails.getFolderName() + ".json")) {
                    templateFile = f.getAbsolutePath();
                } else if (f.getName().contains("alpha")) {
                    alphaFile = f.getAbsolutePath();
                } else if (f.getName().contains("music")) {
                    audioPath = f.getAbsolutePath();

                    prepareAudio();
                }
            }
        }

    }

    /**
     * Called from scanAlbumFiles, on the background thread, each time a music file is found.
     * Failures are printed and swallowed, so the preview can end up without sound while the rest
     * still loads.
     */
    private void prepareAudio() {

        if (audioPath != null) {
            try {
                Log.e("Audio Path--?", "-->" + audioPath);
                player = MediaPlayer.create(context, Uri.parse(audioPath));

                player.prepare();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses the preview and opens the reward dialog. Close only dismisses it. Yes shows the
     * spinner and starts an ad load only when no ad is held; the outcome is handled by the
     * callbacks in loadRewardAd.
     */
    public void showPremiumDialog() {
        pausePlayback();
        premiumDialog = new Dialog(StoryPreviewActivity.this);
        premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        premiumDialog.setContentView(R.layout.dialog_layout_premium);
        premiumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        premiumDialog.setCanceledOnTouchOutside(true);
        premiumDialog.setCancelable(true);
        premiumDialog.show();
        premiumDialog.findViewById(R.id.pbLoadVideoAd).setVisibility(View.GONE);
        ImageView closeButton = premiumDialog.findViewById(R.id.imgClose);
        RelativeLayout yesButton = premiumDialog.findViewById(R.id.cv_yes);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (premiumDialog != null && premiumDialog.isShowing()) {
                    premiumDialog.dismiss();
                }
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (rewardedAd == null) {
                    premiumDialog.findViewById(R.id.pbLoadVideoAd).setVisibility(View.VISIBLE);
                    loadRewardAd();
                }

            }
        });
    }


    /**
     * doInBackground runs on a worker thread: it sets rootPath, copies the template folder and
     * scans the result. onPostExecute runs afterwards on the main thread, so templateFile and
     * alphaFile are already filled when the animation loads. Exceptions are only logged, and
     * onPostExecute still runs.
     */
    public class LoadAlbumTask extends AsyncTask<String, String, String> {


        LoadAlbumTask(AlbumInfo albumInfo) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected void onProgressUpdate(String... values) {

        }


        @Override
        protected String doInBackground(String... aurl) {

            String outputFolder = AppConfig.getVideoDir(context);

            try {
                rootPath = AppConfig.getVideoDir(context);
                copyAlbumFolder();
                scanAlbumFiles();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());

            }
            return null;

        }


        @Override
        protected void onPostExecute(String result) {

            // The alpha video is handed to the view but the view is hidden, while the loading
            // layout is removed to show the animation.
            videoView.setVideoFromSD(alphaFile);
            videoView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            loadLottieAnimation();


        }
    }


    /**
     * Keeps animation and music looping together. With a repeat count of 0, every pass ends here
     * and both restart from the beginning.
     */
    public class AnimationEndListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            lottieView.playAnimation();
            seekAndPlay(0);
        }
    }

    /**
     * One instance receives the parsed composition. A second instance is registered as an update
     * listener, and its update callback does nothing.
     */
    public class CompositionLoadListener implements LottieListener<LottieComposition>, ValueAnimator.AnimatorUpdateListener {


        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

        }

        @Override
        public void onResult(LottieComposition lottieComposition) {
            // Progress is reset and repeats are turned off before the composition is set. Looping
            // is then done by AnimationEndListener, which also restarts the music.
            lottieView.setProgress(0f);
            lottieView.setRepeatCount(0);
            lottieView.setComposition(lottieComposition);

            Math.ceil(lottieView.getMaxFrame());
            lottieView.addAnimatorUpdateListener(new CompositionLoadListener());
            lottieView.addAnimatorListener(new AnimationEndListener());
            lottieView.playAnimation();
            seekAndPlay(0);
        }


    }


    /**
     * Continues animation and music from where they were paused. The card tap chooses this
     * whenever the music is not playing, including when there is no player.
     */
    private void resumePlayback() {


        if (lottieView != null) {
            lottieView.resumeAnimation();
        }

        if (player != null) {
            player.start();
        }
    }

    private void initViews() {
        cardView = findViewById(R.id.cvmain);

        lottieView = findViewById(R.id.animation_view);

        mainVideoLayout = findViewById(R.id.clmainvideo);
        exportButton = findViewById(R.id.btnExport);
        progressBar = findViewById(R.id.progressCircular);
        videoView = findViewById(R.id.alpha_video_view);
        loadingLayout = findViewById(R.id.llLoadingProgress);

        // The album comes from the intent extra "data". Its code names the album folder under the
        // video directory and the JSON path stored back on it.
        albumData = (AlbumInfo) getIntent().getSerializableExtra("data");

        templateDetails = (RenderSettings) getIntent().getSerializableExtra("template");
        if (templateDetails == null) finish();
        AnalyticsTracker analyticsTracker = new AnalyticsTracker(this);


        basePath = AppUtils.getAlbumFolderPath(context);

        dataDir = AppConfig.getVideoDir(context);

        albumDir = dataDir + "/" + albumData.code + "/";
        jsonPath = basePath + "/" + albumData.code + "/" + albumData.code + ".json";

        audioPath = albumDir + "music.mp3";
        albumData.jsonPath = jsonPath;

        ConstraintSet cset = new ConstraintSet();

        // Give the card the template's width:height ratio (the list stores the two crossed)
        cset.clone(mainVideoLayout);
        // For a 1080x1920 template this passes "1080:1920".
        cset.setDimensionRatio(cardView.getId(), templateDetails.getHeight() + ":" + templateDetails.getWidth());
        cset.applyTo(mainVideoLayout);
        ArrayList<String> imageUrls = new ArrayList<>();
        ArrayList<String> audioUrls = new ArrayList<>();

        if (albumData == null) return;


        if (albumData.jsonPath != null) {

            new LoadAlbumTask(albumData).execute();
        } else {
            finish();
        }
        // Tapping the card toggles playback, judged by whether the music is playing.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null && player.isPlaying()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }
        });


        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        // Price "0" keeps export behind the reward dialog.
        if (templateDetails.getPrice().equalsIgnoreCase("0")) {
            adWatched = false;
        }

        // Until adWatched is set, export opens the reward dialog. After that it goes directly to
        // the share or render screen.
        exportButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {


                if (!adWatched) {
                    showPremiumDialog();
                } else {
                    startVideoActivity();
                }


            }
        });


    }


    /**
     * With an ad held, this shows it. Earning the reward only sets the flag; the export waits for
     * the dismissal callback. With no ad, export is granted and started right away.
     */
    private void showRewardAd() {
        pausePlayback();

        if (rewardedAd != null) {
            rewardedAd.show(StoryPreviewActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {

                    adWatched = true;

                }
            });
        } else {
            adWatched = true;
            startVideoActivity();

        }


    }


    /**
     * The prompt appears once the app has been opened at least three times and has not been rated;
     * for example, a counter of 2 finishes the screen at once. "Later" clears AppConfig.isEnabled
     * and finishes. "Rate now" marks the app rated and opens its store page, then only dismisses
     * the dialog, so this screen stays open.
     */
    private void showRatingDialog() {
        PrefsManager prefsManager = new PrefsManager(context);
        int launchCount = prefsManager.getAppOpenedCounter();
        if (launchCount >= 3 && !prefsManager.isAppRated()) {


            DialogLayoutRatingBinding ratingBinding = DialogLayoutRatingBinding.inflate(LayoutInflater.from(context));
            Dialog ratingDialog = new Dialog(context, R.style.RateDialog);

            // On API 23 and above the status bar is drawn white. The XOR flips the
            // light-status-bar flag relative to its current value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ratingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int flag = ratingDialog.getWindow().getDecorView().getSystemUiVisibility();
                ratingDialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));

                ratingDialog.getWindow().getDecorView().setSystemUiVisibility(flag ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            ratingDialog.setCancelable(false);
            ratingDialog.setCanceledOnTouchOutside(false);
            ratingDialog.setContentView(ratingBinding.getRoot());
            ratingDialog.show();

            ratingBinding.btnLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfig.isEnabled = false;
                    ratingDialog.dismiss();
                    finish();
                }
            });
            ratingBinding.btnRateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfig.isEnabled = false;
                    prefsManager.setAppRated(context);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);

                    ratingDialog.dismiss();

                }
            });


        } else {
            finish();
        }
    }

    /**
     * Stops the music and drops the player before the prompt so it does not keep playing. The
     * superclass is not called, so finishing is left to showRatingDialog.
     */
    @Override
    public void onBackPressed() {


        pausePlayback();

        if (player != null) {
            player.stop();
            player = null;
        }
        showRatingDialog();


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_show2);
        context = this;
        // Keeps the screen on during the preview. FLAG_SECURE keeps the window out of screenshots
        // and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // context is assigned before initViews, which uses it for paths, the background task and
        // dialogs.
        initViews();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses animation and music when the screen leaves the foreground. onResume does not
        // restart them, so the user resumes with a tap on the card.
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }


}
