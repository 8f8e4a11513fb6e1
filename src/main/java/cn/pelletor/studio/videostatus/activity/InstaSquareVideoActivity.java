/*
 * Plays a video file, whose path arrives by intent, in an ExoPlayer view. On share, it runs an
 * FFmpeg render into the external cache and sends the result to Instagram through a chooser. If
 * the output file already exists, share skips the render and shares at once. isProcessing links
 * the parts: while it is true, taps on the video and the back button only shake the status views,
 * and onResume leaves playback paused. FFmpeg reports progress and completion through callbacks
 * that post view changes to the UI thread, where onExecuteComplete either shares or restores the
 * crop and share buttons.
 */
package cn.pelletor.studio.videostatus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import cn.pelletor.studio.PelletorStudioApp;
import cn.pelletor.studio.binding.ActivityInstaSquareBinding;
import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.util.FfmpegCommandBuilder;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelletor.ealbum.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class InstaSquareVideoActivity extends AppCompatActivity {

    ActivityInstaSquareBinding binding;
    public Activity activity;
    private DataSource.Factory mediaSourceFactory;
    private PlayerView playerView;
    private RenderSettings template;
    public boolean isProcessing = false;
    /**
     * Cleared by the first onResume, which follows onCreate, where playback has already been
     * started.
     */
    private boolean isFirstResume = true;
    public String filePath;
    public SimpleExoPlayer player;
    /**
     * Saved whenever playback pauses and sought to when it resumes, so pause and resume keep the
     * position; reset to 0 when the video ends.
     */
    public long playbackPosition = 0;
    /**
     * Duration in milliseconds, used as the denominator of the render percentage.
     */
    public long videoDuration = 0;
    public String fileName;
    /**
     * The render target in the external cache, named by the FileName extra; whether it exists
     * decides if share renders or shares straight away.
     */
    String outputPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityInstaSquareBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        activity = this;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            binding.progressBar.setProgress(1);
            binding.progressBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_bar_fill, null));

        }


        binding.progressBar.post(new Runnable() {
            @Override
            public void run() {
                binding.progressBar.setProgress(1);
            }
        });
        mediaSourceFactory = buildDataSourceFactory();
        playerView = binding.playerView;


        filePath = getIntent().getStringExtra("FilePath");
        template = (RenderSettings) getIntent().getSerializableExtra("template");
        int width = getIntent().getIntExtra("width", 500);
        int height = getIntent().getIntExtra("height", 500);
        fileName = getIntent().getStringExtra("FileName");

        videoDuration = getVideoDuration(filePath);

        outputPath = new File(getExternalCacheDir(), fileName).getAbsolutePath();

        binding.backButton.setOnClickListener(v -> onBackPressed());

        // When idle, a tap toggles play and pause; during a render, playback is locked and the tap
        // only shakes the views.
        binding.videoContainer.setOnClickListener(v -> {
            if (!isProcessing) {
                if (player != null) {
                    setPlaybackEnabled(!player.getPlayWhenReady());
                }
            } else {
                shakeViews();
            }
        });

        binding.cropButton.setOnClickListener(v -> sendCropBroadcast());

        binding.shareButton.setOnClickListener(v -> {
            if (!new File(outputPath).exists()) {
                binding.statusText.setText("Preparing video...");
                binding.thumbnailView.setVisibility(View.VISIBLE);
                try {
                    // The thumbnail covers the player while rendering; both caches are skipped, so
                    // the frame is decoded from the file itself.
                    Glide.with(activity).asBitmap().load(filePath).skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(binding.thumbnailView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                binding.progressBar.setProgress(1);


                // The progress bar appears only after a 500 ms delay, if the render still runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (isProcessing)
                                    binding.progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }, 500);


                // The buttons stay hidden until endRendering shows them after a failure or cancel;
                // on success the screen closes instead.
                binding.cropButton.setVisibility(View.GONE);
                binding.shareButton.setVisibility(View.GONE);

                executeFfmpegCommand();
            } else {
                shareToInstagram();
            }
        });


        initializePlayer();

    }

    private MediaSource buildMediaSource(Uri uri) {
        // Only HLS and other (progressive) are handled. Any other value throws, and neither
        // preparePlayback nor onCreate catches it.
        int type = Util.inferContentType(uri, null);

        // With no override extension, the type comes from the path, so an .m3u8 path goes to HLS
        // and an ordinary video file to progressive.
        switch (type) {
            case C.TYPE_HLS:
                HlsMediaSource.Factory f = new HlsMediaSource.Factory(mediaSourceFactory);
                // Lets preparation use the formats the playlist declares instead of loading chunks
                // first.
                f.setAllowChunklessPreparation(true);
                return f.createMediaSource(uri);

            case C.TYPE_OTHER: // progressive
                return new ProgressiveMediaSource.Factory(mediaSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private void executeFfmpegCommand() {

        // Pausing here saves the playback position, and isProcessing, set next, keeps onResume and
        // taps from restarting playback.
        setPlaybackEnabled(false);

        isProcessing = true;

        binding.progressBar.setProgress(1);

        FfmpegCommandBuilder builder = new FfmpegCommandBuilder();
        List<String> command = builder.buildBlurBackgroundArgs(activity, filePath, outputPath, template, videoDuration);
        try {
            // The callback is registered on Config, not on this execution; it touches views, so it
            // posts its work to the UI thread.
            Config.enableStatisticsCallback(new StatisticsCallback() {
                @Override
                public void apply(Statistics statistics) {
                    if (statistics != null) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int time = statistics.getTime();

                                if (time > 0) {

                                    // Guards the division below against a zero duration.
                                    if (videoDuration == 0) {
                                        return;
                                    }
                                    // Percentage rounded half-up, e.g. time = 4500 with videoDuration
                                    // = 9000 gives 50. This holds only if time uses the same unit as
                                    // videoDuration.
                                    String percent = new BigDecimal(time)
                                            .multiply(new BigDecimal(100))
                                            .divide(new BigDecimal((int) videoDuration), 0, BigDecimal.ROUND_HALF_UP)
                                            .toString();

                                    int percentValue = Integer.parseInt(percent);
                                    // Values under 5 leave the bar at its starting value of 1.
                                    if (percentValue >= 5) {
                                        binding.progressBar.setProgress(Integer.parseInt(percent));
                                    }
                                }
                            }
                        });
                    }

                }
            });

            // Returns at once; onExecuteComplete later receives the FFmpeg return code.
            FFmpeg.executeAsync(command.toArray(new String[0]), new ExecuteCallback() {
                @Override
                public final void apply(long executionId, int returnCode) {
                    onExecuteComplete(executionId, returnCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void onExecuteComplete(long executionId, int returnCode) {


        // 0 counts as success; 255 (cancelled) and any other code give the screen back, and only
        // the latter shows a toast.
        if (returnCode == Config.RETURN_CODE_SUCCESS) {
            runOnUiThread(new Runnable() {

                @Override
                public final void run() {
                    binding.progressBar.setVisibility(View.GONE);
                    // isProcessing must be false before shareToInstagram, whose onBackPressed
                    // would otherwise only shake the views instead of closing.
                    isProcessing = false;
                    try {
                        isProcessing = false;
                        shareToInstagram();
                    } catch (Exception e) {
                    }

                }
            });
        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
            // cancelled: nothing to report
            runOnUiThread(this::endRendering);
        } else {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    endRendering();
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            });

        }


    }

    /**
     * Returns the screen to idle after a cancelled or failed render; playback stays paused until a
     * tap or the next onResume.
     */
    private void endRendering() {
        isProcessing = false;
        binding.progressBar.setVisibility(View.GONE);
        binding.cropButton.setVisibility(View.VISIBLE);
        binding.shareButton.setVisibility(View.VISIBLE);
    }

    /**
     * Play seeks to the saved position, and pause saves the current one, so the two calls pair up;
     * while player is null, neither does anything.
     */
    public void setPlaybackEnabled(boolean enabled) {

        if (player != null) {

            if (enabled) {
                player.seekTo(playbackPosition);
                player.setPlayWhenReady(true);
                binding.playIcon.setVisibility(View.GONE);
                binding.bufferingView.setVisibility(View.GONE);
            } else {
                playbackPosition = player.getCurrentPosition();
                player.setPlayWhenReady(false);
                binding.playIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initializePlayer() {

        if (player == null) {
            player = new SimpleExoPlayer.Builder(activity).build();
            playerView.setPlayer(player);
            playerView.setBackgroundColor(Color.WHITE);
            playerView.setUseController(false);

            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // At the end, the position resets to 0 and playback restarts, so the video
                    // loops.
                    if (playbackState == Player.STATE_ENDED) {
                        binding.bufferingView.setVisibility(View.GONE);
                        playbackPosition = 0;
                        setPlaybackEnabled(true);
                    } else if (playbackState == Player.STATE_BUFFERING) {
                        binding.bufferingView.setVisibility(View.VISIBLE);
                    } else if (playbackState == Player.STATE_READY || playbackState == Player.STATE_IDLE) {
                        binding.bufferingView.setVisibility(View.GONE);
                    }

                }
            });
            // Playback is requested before preparePlayback, so it begins once the source is ready.
            setPlaybackEnabled(true);
        }
        preparePlayback();
    }

    private void preparePlayback() {
        Uri uri = Uri.parse(filePath);
        MediaSource mediaSource = buildMediaSource(uri);
        // The second argument resets the position to the start; the third keeps the player's other
        // state.
        player.prepare(mediaSource, true, false);
    }

    private void releasePlayer() {
        if (player != null) {
            // The position is kept even though the player itself is discarded.
            playbackPosition = player.getCurrentPosition();
            player.release();
            player = null;
            Log.i("Player>>>", "Player released");
        }
    }


    private void shareToInstagram() {
        Intent share = new Intent();
        share.setType("video/*");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.setAction(Intent.ACTION_SEND);
        // FileProvider builds the content URI from the authority package name plus ".provider"; it
        // throws if the file lies outside the provider's configured paths.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                getPackageName() + ".provider",
                new File(outputPath)));

        // Limits the chooser to Instagram's package.
        share.setPackage("com.instagram.android");


        startActivityForResult(Intent.createChooser(share, activity.getResources().getString(R.string.app_name)), 100);

        // isProcessing is false on every path that reaches here, so this closes the screen right
        // after launching the chooser.
        onBackPressed();
    }

    public void sendCropBroadcast() {
        Intent intent = new Intent("com.example.videomaster.BR_INSTA_CROP");
        // The broadcast carries the crop action with ShareToFeeds set to false, and the screen
        // closes right after sending it.
        intent.putExtra("ShareToFeeds", false);

        sendBroadcast(intent);
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Pauses and saves the position, except before the first onResume has run.
        if (!isFirstResume) {

            setPlaybackEnabled(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume follows onCreate, which already started playback, and during a render
        // playback stays paused; isProcessing is left unchanged either way.
        if (isFirstResume || isProcessing) {
            isFirstResume = false;
            return;
        }
        setPlaybackEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released only here; onPause merely pauses it.
        releasePlayer();
    }


    private DataSource.Factory buildDataSourceFactory() {
        return PelletorStudioApp.getInstance().buildDataSourceFactory(null);
    }

    private int getVideoDuration(String path) {
        // MediaPlayer.create returns null when it cannot open the file, and then getDuration
        // throws a NullPointerException.
        return MediaPlayer.create(activity, Uri.fromFile(new File(path))).getDuration();
    }

    public void shakeViews() {
        try {
            // Posted to the UI thread so callers on any thread can use it; both views share one
            // Animation instance.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation shake = AnimationUtils.loadAnimation(activity, R.anim.two_way_shake);
                    binding.playIcon.startAnimation(shake); // starts animation
                    binding.statusText.startAnimation(shake);
                }
            });

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {

        // While a render runs, back does not leave the screen; unless the activity is already
        // finishing, it only shakes the views.
        if (!isProcessing) {
            super.onBackPressed();
        } else {
            if (!isFinishing())
                shakeViews();
        }

    }
}
