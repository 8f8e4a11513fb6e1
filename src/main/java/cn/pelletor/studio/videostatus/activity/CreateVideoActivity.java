/*
 * Builds a video from a template: it reads the template's image slots from config.json and loops
 * the template's preview video in an ExoPlayer. The user can swap photos, text and music before an
 * ffmpeg command from FfmpegCommandBuilder is run asynchronously. Edits come back from the photo
 * picker, text editor and music list as broadcasts, and each one sets needsRender. The preview
 * area and the export button then either play the current file or start a render. The exporting
 * flag steers every click and dialog while a render is running, and cancelExport stops that render
 * through the stored task id. A successful "export" render is copied into the download directory,
 * announced to the media scanner and handed to the share screen, while a "preview" render only
 * reloads the player.
 */
package cn.pelletor.studio.videostatus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.PelletorStudioApp;
import cn.pelletor.studio.adapter.SelectedImageAdapter;
import cn.pelletor.studio.binding.DialogChangeSoundBinding;
import cn.pelletor.studio.binding.MusicCutDialogBinding;
import cn.pelletor.studio.data.PhotoItem;
import cn.pelletor.studio.filetools.MediaUtils;
import cn.pelletor.studio.filetools.UiUtils;
import cn.pelletor.studio.listener.ItemActionListener;
import cn.pelletor.studio.model.MediaInput;
import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.util.FfmpegCommandBuilder;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.pelletor.ealbum.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateVideoActivity extends AppCompatActivity implements ItemActionListener {

    /**
     * Built in initPlayer and released in onStop when the activity is finishing, otherwise in
     * onDestroy.
     */
    private SimpleExoPlayer player;
    PlayerView playerView;
    ImageView backButton,musicImage;
    TextView videoNameText,craftingText,craftingSubText,percentText;
    RecyclerView imagesRecycler;
    RelativeLayout exportLayout;
    private SelectedImageAdapter imagesAdapter;
    /**
     * One entry per image slot, first filled by loadImageModels and replaced whole by the
     * image-change broadcast. An empty path marks a slot the user has not replaced; endTime holds
     * that slot's default image path.
     */
    ArrayList<MediaInput> imageModels = new ArrayList<>();
    private BroadcastReceiver updateReceiver;
    private RenderSettings template;
    /**
     * Path of the template's output.mp4 in the template cache folder. It is the first video
     * previewed and also the length that render progress is measured against.
     */
    private String sourceVideoPath ="";
    CardView mainCard;
    /**
     * Stays -1 until a slot is long-pressed, then is passed to the photo picker as "position".
     */
    int selectedPosition = -1;
    String configPath = "";
    String templateDir;
    /**
     * Set when photos, text or music change and cleared after a successful render. The preview and
     * export clicks start ffmpeg only while it is true, unless other export rules apply.
     */
    public boolean needsRender = false;
    /**
     * Gets a new timestamped name for every render, so each run writes to a fresh file in app
     * storage.
     */
    String outputPath;
    FfmpegCommandBuilder videoExporter;
    /**
     * True from the start of an ffmpeg run until its result is handled or cancelExport clears it.
     * While true, the music, text and image actions ask for confirmation before cancelling the
     * run.
     */
    private boolean exporting = false;
    private long gapEnd = 0;
    View exportPanel;
    /**
     * Starts true so initPlayer plays at once. Once photos are replaced it becomes false, and from
     * then on setPreviewVideo starts playback itself.
     */
    private boolean autoPlay = true;
    /**
     * Becomes true after any successful render. The export button then copies
     * template.getInputPath() instead of rendering again.
     */
    private boolean rendered = false;
    private int videoDurationMs = 0;
    /**
     * An empty string means no track has been picked or the pick was restored. Otherwise this
     * holds the picked file, which is passed to the command builder with audioCutValue.
     */
    private String audioPath = "";
    /**
     * Start offset of the music in the text form produced by MediaUtils.formatTimeWithMillis,
     * handed to buildCommand.
     */
    private String audioCutValue = "";
    boolean watermarkEnabled = false;
    RelativeLayout removeWatermarkLayout, watermarkFreeLayout;
    /**
     * Stays 0 until the first executeAsync call; cancelExport does nothing while it is 0.
     */
    long exportTaskId = 0;
    private Activity hostActivity;
    ProgressBar exportProgress;
    /**
     * Stays null for templates whose hasText is not "1"; startExport and openTextEditor pass it
     * along as is.
     */
    ArrayList<PhotoItem> textOverlays;
    boolean textDirty;
    /**
     * Becomes true once the text editor has returned values. After that, startExport stops copying
     * each overlay's thumbnail into its extension.
     */
    boolean textMode = false;
    /**
     * Start of the chosen music segment in milliseconds; the trim preview seeks back to it on
     * every loop.
     */
    public long audioStart = 0;
    /**
     * Segment length in whole seconds. openMusicList sets it from the player's duration, and the
     * trim dialog uses it as its fixed gap and loop delay.
     */
    private long audioGapSeconds;
    /**
     * Music position in milliseconds, received from the music list and later set by the trim
     * dialog. playAudioTrack starts from here.
     */
    private long seekPosition = 0;
    ConstraintLayout mainLayout;
    public MediaPlayer mediaPlayer;
    /**
     * Both handlers are created in onCreate, so they post onto the main thread. playbackHandler
     * runs progressTicker and uiHandler runs seekRunner.
     */
    public Handler playbackHandler;
    public Handler uiHandler;
    /**
     * Length of the picked track in milliseconds, read when the track arrives; it is the upper
     * bound of the trim seekbar.
     */
    public long audioDuration = 0;

    /**
     * Prepares the inputs and then starts a render; mode "export" or "preview" decides what
     * happens after success.
     */
    private void startExport(String mode) {
        findViewById(R.id.exo_play).setVisibility(View.GONE);
        // Each slot the user never replaced gets its default image path (kept in endTime) as its
        // path, so the command builder receives a file for every slot.
        for (int i=0;i<imageModels.size();i++) {
            if (imageModels.get(i).getPath().equals("")) {
                imageModels.get(i).setPath(imageModels.get(i).getEndTime());
            }
        }
        // Until the text editor has returned values, each overlay's thumbnail value is copied into
        // its extension before the command is built.
        if (!textMode) {
            if (textOverlays!=null) {
                for (int i=0; i<textOverlays.size(); i++) {
                    textOverlays.get(i).setExtension(textOverlays.get(i).getThumbnail());
                }
            }
        }
        exportProgress.setProgress(0);
        percentText.setText("0%");
        // The previous output is deleted before a new timestamped name is made, so at most one
        // pending output from this screen is left in app storage.
        if (new File(outputPath).exists()) {
            new File(outputPath).delete();
        }
        outputPath = UiUtils.getAppFilesDir(getApplicationContext()) + "/" + template.getName() + "_" + System.currentTimeMillis() + ".mp4";
        startFfmpegExport(mode);
    }

    /**
     * Builds a media source for the given video path.
     */
    private final MediaSource buildMediaSource(String url) {
        DefaultDataSourceFactory ds = new DefaultDataSourceFactory(this,"sample");

        // ProgressiveMediaSource reads a single media file; callers wrap it in LoopingMediaSource
        // so the preview repeats.
        return new ProgressiveMediaSource.Factory(ds).createMediaSource(Uri.parse(url));
    }

    /**
     * Shown when music is tapped during a render. Confirming cancels the render, pauses the
     * preview and shows the play overlay. It then opens the music list if no track is chosen yet,
     * or the music options dialog if one is.
     */
    private void showChangeMusicDialog() {
        final Dialog dialog = new Dialog(CreateVideoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_music_screen);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        Button imgOk = dialog.findViewById(R.id.btnYes);
        imgClose.setOnClickListener(view -> dialog.dismiss());
        imgOk.setOnClickListener(view -> {
            dialog.dismiss();
            if (exporting) {
                exporting = false;
                cancelExport();
            }
            player.pause();
            findViewById(R.id.exo_play).setVisibility(View.VISIBLE);
            if (audioPath.equals("")) {
                openMusicList();
            } else {
                showMusicDialog();
            }
        });


    }

    /**
     * Shown when a slot is long-pressed during a render. It cannot be dismissed by touching
     * outside; confirming cancels the render and opens the photo picker with the template, slot
     * position and current slots.
     */
    private void showChangeImagesDialog() {
        final Dialog dialog = new Dialog(CreateVideoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_changes_images_page);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        View imgClose = dialog.findViewById(R.id.imgClose);
        View imgOk = dialog.findViewById(R.id.btnYes);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        imgOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (exporting) {
                    cancelExport();
                }
                // The picker's "selected_list_size" preference is reset to 0 before each opening,
                // in both this dialog and onItemLongClick.
                PelletorStudioApp.preferences.edit().putInt("selected_list_size",0).apply();
                startActivity(new Intent(CreateVideoActivity.this, SelectPhotosActivity.class)
                        .putExtra("template",template).putExtra("position",selectedPosition)
                        .putExtra("imagesModels",imageModels));
            }
        });
    }

    /**
     * Shown when the text card is tapped during a render; confirming cancels the render and opens
     * the text editor.
     */
    private void showExitTextDialog() {
        final Dialog dialog = new Dialog(CreateVideoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit_edit_text_screen);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        Button imgOk = dialog.findViewById(R.id.btnYes);
        imgOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (exporting) {
                    cancelExport();
                }
                openTextEditor();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Music options for a track that is already chosen. Recut opens the trim dialog, and choose
     * opens the music list with the current audioGapSeconds. Restore empties audioPath, which is
     * the state before any pick, and marks a render as needed.
     */
    private void showMusicDialog() {
        player.pause();

        DialogChangeSoundBinding dialogBinding = DialogChangeSoundBinding.inflate(LayoutInflater.from(hostActivity));
        final Dialog musicDialog = new Dialog(hostActivity, R.style.MyAlertDialog);
        musicDialog.setContentView(dialogBinding.getRoot());
        musicDialog.setCancelable(false);
        if (!musicDialog.isShowing()){
            musicDialog.show();
        }

        dialogBinding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicDialog.dismiss();
            }
        });

        dialogBinding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicDialog.dismiss();
            }
        });

        dialogBinding.recutMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicDialog.dismiss();
                showAudioTrimDialog();
            }
        });

        dialogBinding.chooseMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicDialog.dismiss();
                Intent intent = new Intent(hostActivity, MusicListActivity.class);
                intent.putExtra("audio_gap", audioGapSeconds);
                startActivity(intent);
            }
        });

        dialogBinding.restoreMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioPath = "";
                // Restoring music changes no other audio fields, but the cleared path alone is
                // enough for the next render to differ, so needsRender is set.
                needsRender = true;
                videoNameText.setText(getString(R.string.change_music));
                craftingText.setText("Preparing your video…");
                craftingSubText.setText("Please wait a moment!");
                musicDialog.dismiss();
            }
        });
    }

    /**
     * Lets the user choose a segment of the picked track and plays it through mediaPlayer in a
     * loop. The seekbar runs in milliseconds from 0 to audioDuration, and its fixed gap is
     * audioGapSeconds times 1000. Confirming stores the segment start; cancelling only stops
     * playback.
     */
    private void showAudioTrimDialog() {
        MusicCutDialogBinding dialogBinding = MusicCutDialogBinding.inflate(LayoutInflater.from(hostActivity));
        final Dialog audioCutterDialog = new Dialog(hostActivity, R.style.MyAlertDialog);
        audioCutterDialog.setContentView(dialogBinding.getRoot());
        audioCutterDialog.setCancelable(false);
        if (!audioCutterDialog.isShowing()){
            audioCutterDialog.show();
        }


        dialogBinding.waveImage.setColorFilter(ContextCompat.getColor(hostActivity,R.color.red_pure));
        try {
            Glide.with(hostActivity).load(R.drawable.wave)
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(dialogBinding.waveImage);

        } catch (Exception e) {

        }
        long leftTime = seekPosition;
        long rightTime;

        // When seekPosition is the last possible start, the right thumb is placed 100 ms before
        // the track end. With a 60000 ms track and a 15 s gap, a start of 45000 gives 59900. A
        // start of 10000 gives 25000.
        if(seekPosition == audioDuration - (audioGapSeconds*1000)){
            rightTime =  seekPosition -100 + (audioGapSeconds*1000);

        }else{
            rightTime =leftTime + (audioGapSeconds *1000);
        }
        // Opening the dialog resets audioStart to the current position, so cancelling keeps the
        // start that was in place when the dialog opened.
        audioStart = seekPosition;

        dialogBinding.rangeSeekbar.setMinValue(0f);
        dialogBinding.rangeSeekbar.setMaxValue(audioDuration);
        dialogBinding.rangeSeekbar.setFixGap(audioGapSeconds * 1000);
        dialogBinding.rangeSeekbar.setMaxStartValue(rightTime);
        dialogBinding.rangeSeekbar.setLeftThumbDrawable(R.drawable.ic_sound_left_thumb);
        dialogBinding.rangeSeekbar.setLeftThumbHighlightDrawable(R.drawable.ic_sound_left_thumb);
        dialogBinding.rangeSeekbar.setRightThumbDrawable(R.drawable.ic_music_thimb_right);
        dialogBinding.rangeSeekbar.setRightThumbHighlightDrawable(R.drawable.ic_music_thimb_right);
        dialogBinding.rangeSeekbar.setDataType(2);
        dialogBinding.rangeSeekbar.apply();

        dialogBinding.leftTimeText.setText(MediaUtils.formatDuration(0));
        dialogBinding.totalTimeText.setText(MediaUtils.formatDuration(audioDuration));
        dialogBinding.startTimeText.setText(MediaUtils.formatDuration(seekPosition));
        dialogBinding.endTimeText.setText(MediaUtils.formatDuration(rightTime));

        // Starts the track at seekPosition and begins the ticker loop that repeats the segment.
        playAudioTrack(audioPath);
        dialogBinding.rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public final void valueChanged(Number minValue, Number maxValue) {
                // The listeners cast the thumb values to Long, which matches the millisecond
                // bounds set above.
                dialogBinding.startTimeText.setText(MediaUtils.formatDuration((Long) minValue));
                dialogBinding.endTimeText.setText(MediaUtils.formatDuration((Long) maxValue));
            }
        });

        dialogBinding.rangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public final void finalValue(Number minValue, Number maxValue) {
                final long startPos = (Long) minValue;
                long endPos = (Long) maxValue;

                // After a drag ends, playback resumes and jumps to the new left thumb. The ticker
                // is then restarted so the next loop is timed from this seek.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }

                try {
                    mediaPlayer.seekTo((int) startPos);
                } catch (Exception e) {

                }
                playbackHandler.removeCallbacks(progressTicker);
                playbackHandler.postDelayed(progressTicker, audioGapSeconds * 1000);
            }

        });

        dialogBinding.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left thumb becomes the music start; the right thumb is read into
                // seekPosition but overwritten below.
                audioStart = (Long) dialogBinding.rangeSeekbar.getSelectedMinValue();
                seekPosition = (Long) dialogBinding.rangeSeekbar.getSelectedMaxValue();
                gapEnd = audioStart;
                audioCutterDialog.dismiss();
                 mediaPlayer.stop();
                 playbackHandler.removeCallbacks(progressTicker);
                 craftingText.setText("Preparing your video…");
                 craftingSubText.setText("Please wait a moment!");
                 // The start is stored both as text for the ffmpeg command and as seekPosition.
                 // Reopening the dialog therefore begins at the confirmed start.
                 audioCutValue = MediaUtils.formatTimeWithMillis(audioStart);
                 seekPosition = audioStart;
                 needsRender = true;
            }
        });

        // This cancel listener replaces any earlier one on the same button.
        dialogBinding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioCutterDialog.dismiss();
                 mediaPlayer.stop();
                 playbackHandler.removeCallbacks(progressTicker);
            }
        });
    }

    /**
     * progressTicker and seekRunner post each other in turn to loop the trim preview. The ticker
     * waits the gap and then asks for a seek one second later, so with a 15 s gap playback jumps
     * back to audioStart 16 s after each seek.
     */
    public final Runnable progressTicker = new Runnable() {

        public void run() {
            uiHandler.removeCallbacks(seekRunner);
            uiHandler.postDelayed(seekRunner, 1000);
        }
    };

    final Runnable seekRunner = new Runnable() {
        public void run() {
            try {
                mediaPlayer.seekTo((int) audioStart);
            } catch (Exception e) {

            }
            // seekRunner reschedules the ticker after seeking; removing it first keeps only one
            // pending ticker.
            playbackHandler.removeCallbacks(progressTicker);
            playbackHandler.postDelayed(progressTicker, audioGapSeconds * 1000);
        }
    };

    /**
     * During a render, back opens a confirmation dialog instead of leaving. Otherwise the current
     * outputPath file is deleted before finishing, and a failed delete is only logged.
     */
    @Override
    public void onBackPressed() {
        if (exporting) {
            openEditorDialog();
        } else {
            try {
                new File(outputPath).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();
        }
    }


    /**
     * Reloads the player with a new file. Playback is started here only after photos have been
     * replaced (autoPlay false); otherwise the player keeps its current play-when-ready state.
     */
    public void setPreviewVideo(String previewVideo) {
        if (playerView!=null) {
            MediaSource videoSource = buildMediaSource(previewVideo);
            if (videoSource != null && player != null) {
                player.prepare(new LoopingMediaSource(videoSource));
            }
            if (player != null) {
                if (!autoPlay) {
                    player.setPlayWhenReady(true);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the screen on prevents the display from sleeping during long renders; a failure
        // to set the flag is only logged.
        setContentView(R.layout.layout_create_video);
        try {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } catch (Exception e) {
            e.printStackTrace();
        }
        hostActivity = this;
        mediaPlayer = new MediaPlayer();
        playbackHandler = new Handler();
        uiHandler = new Handler();

        // The template extra must be present; every path below is built from its folder name.
        template = (RenderSettings) getIntent().getSerializableExtra("template");
        videoExporter = new FfmpegCommandBuilder();
        templateDir = MediaUtils.getCacheSubDir("Template")+template.getFolderName();
        sourceVideoPath = MediaUtils.getCacheSubDir("Template")+  template.getFolderName()+ File.separator +"output.mp4";
        // The template first points at its own rendered video; after a successful render it points
        // at the new file.
        template.setInputPath(sourceVideoPath);
        configPath = MediaUtils.getCacheSubDir("Template")+template.getFolderName() + File.separator + "config.json";
        // initViews must run after configPath and videoExporter are set, because loadImageModels
        // reads config.json through them. It must also run before initPlayer, which needs
        // playerView.
        initViews();
        initPlayer();
        findViewById(R.id.cv_edit_text).setVisibility(View.GONE);
        // hasText "1" marks templates with editable text. For these, the text card is shown and
        // overlays are parsed from config.json. For other templates, textOverlays stays null.
        if (template.getHasText().equalsIgnoreCase("1")) {
            findViewById(R.id.cv_edit_text).setVisibility(View.VISIBLE);
            this.textOverlays = new FfmpegCommandBuilder().parseTextEntries(configPath);
        }
        // Made here so that onBackPressed has a path to delete even before any render has run.
        outputPath = UiUtils.getAppFilesDir(getApplicationContext()) + "/" + template.getName() + "_" + System.currentTimeMillis() + ".mp4";

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1003 is handled. A grant starts an export render directly, without the
        // needsRender and rendered checks that the export button makes.
        if (requestCode == 1003) {
            if (grantResults.length !=0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startExport("export");
            } else {
                    Toast.makeText(getApplicationContext(),"Please allow app to access storage!",
                            Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Back-press confirmation during a render. Confirming cancels the run, deletes the partial
     * output and leaves through the superclass back handling. That skips this class's own back
     * logic, so the dialog does not reopen.
     */
    private void openEditorDialog() {
        try {
            final Dialog dialog = new Dialog(CreateVideoActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_edit_video_page);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();

            ImageView imgClose = dialog.findViewById(R.id.imgClose);
            Button imgOk = dialog.findViewById(R.id.btnYes);
            imgOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    needsRender = false;
                    cancelExport();
                    new File(outputPath).delete();
                    CreateVideoActivity.super.onBackPressed();
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the built ffmpeg command asynchronously and routes its progress and result back to the
     * UI. exporting is set before the run starts so clicks made meanwhile are redirected.
     */
    private void startFfmpegExport(String exportType) {
        exportPanel.setVisibility(View.VISIBLE);

        String cmd = videoExporter.buildCommand(hostActivity,templateDir,configPath,
                outputPath, imageModels, textOverlays, watermarkEnabled, audioPath,audioCutValue);

        exporting = true;
        // Progress is measured against the template source video's length, read once per run.
        videoDurationMs = MediaUtils.getDurationMs(hostActivity, sourceVideoPath);
        try {
            // ffmpeg log lines are forwarded to logcat; a failure to register the callback is only
            // logged.
            Config.enableLogCallback(log -> Log.e("mobile-ffmpeg", log.getText()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The statistics callback is called away from the main thread, so all view updates are
        // posted with runOnUiThread.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(final Statistics statistics) {
                Log.e("mobile-ffmpeg", String.format("frame: %d, time: %d", statistics.getVideoFrameNumber(), statistics.getTime()));
                if (statistics == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int time = statistics.getTime();
                        if (time > 0) {
                            if (videoDurationMs != 0) {
                                // Percent is the ffmpeg time value times 100 over the source
                                // duration, rounded half up to a whole number. For example, 4500
                                // of 9000 gives "50", and 1 of 3000 gives "0".
                                final String percent = new BigDecimal(time).multiply(new BigDecimal(100)).divide(new BigDecimal(videoDurationMs), 0, BigDecimal.ROUND_HALF_UP).toString();
                                // The percent is shown only from 6 to 99. For example, a time of
                                // 450 against 9000 gives 5 and leaves the display unchanged, and
                                // values of 100 or more are ignored.
                                if (Integer.parseInt(percent) > 5 && Integer.parseInt(percent) < 100) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            percentText.setText( percent + "%");
                                            exportProgress.setProgress(Integer.parseInt(percent));

                                        }
                                    });
                                    exportProgress.setProgress(Integer.parseInt(percent));
                                }
                                Log.e("FFMPEG>>>", String.format("Encoding video: %% %s", percent));

                            }
                        }
                    }
                });

            }
        });
        Log.i("ffmpef Command",cmd);


        // The returned id is stored so cancelExport can stop this run. The callback runs on
        // completion, cancellation or failure, and clears the progress display first in every
        // case.
        exportTaskId = FFmpeg.executeAsync(cmd, new ExecuteCallback() {
            @Override
            public void apply(long l, int i) {
                percentText.setText("0%");
                exportProgress.setProgress(0);
                exportPanel.setVisibility(View.GONE);

                // Success points the template at the new file and marks the work as rendered
                // before the rest is handled after the delay.
                if (i == Config.RETURN_CODE_SUCCESS) {
                    //find here complete
                    template.setInputPath(outputPath);
                    if (watermarkEnabled) {
                        watermarkFreeLayout.setVisibility(View.VISIBLE);
                        removeWatermarkLayout.setVisibility(View.GONE);
                    }

                    needsRender = false;
                    rendered = true;
                    Log.i("mobile-ffmpeg", "Async command execution completed successfully.");
                    // The follow-up runs 200 ms later on the main thread. It does nothing if
                    // exporting was cleared meanwhile, for example by cancelExport.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exporting) {
                                exporting = false;
                                // An export copies the result into the download directory. If the
                                // copy fails, the app-storage file is previewed and the template
                                // keeps pointing at it. On success the copy is previewed and
                                // shared, the app-storage file is deleted, and a fresh outputPath
                                // is prepared.
                                if (exportType.equalsIgnoreCase("export")) {
                                    resetPlayer();
                                    String result = copyToGallery(outputPath);
                                    if (result == null) {
                                        setPreviewVideo(outputPath);
                                        return;
                                    }
                                    setPreviewVideo(result);
                                    template.setInputPath(result);
                                    if (new File(outputPath).exists()) {
                                        new File(outputPath).delete();
                                    }
                                    outputPath = UiUtils.getAppFilesDir(getApplicationContext()) + "/" + template.getName() + "_" + System.currentTimeMillis() + ".mp4";
                                    needsRender = false;
                                    Intent intent = new Intent(CreateVideoActivity.this, ShareVideoActivity.class);
                                    intent.putExtra("template", template);
                                    startActivity(intent);
                                } else {
                                    needsRender = false;
                                    resetPlayer();
                                    template.setInputPath(outputPath);
                                    setPreviewVideo(outputPath);
                                }
                            }
                        }
                    },200);
                } else if (i == Config.RETURN_CODE_CANCEL) {
                    //find here cancel
                    Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                    if (!exportType.equalsIgnoreCase("export")) {
                        needsRender = true;
                        exporting = false;
                    }
                } else {
                    //find here failed
                    exporting = false;
                    needsRender = true;
                    Log.i("mobile-ffmpeg", String.format("Async command execution failed with returnCode=%d.", i));
                }
            }
        });
    }


    /**
     * This creates <filesDir>/<sub-dir> when it is absent, but returns the sub-dir string from
     * MediaUtils unchanged. Callers append the folder name and file name to that string.
     */
    private String getTemplateDirectory(Context context) {
        String cache = context.getFilesDir().getAbsolutePath();
        File cacheDirectory = new File(cache + File.separator + MediaUtils.getCacheSubDir("Template"));
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
        return MediaUtils.getCacheSubDir("Template") ;
    }

    private void initViews() {
        // Slots are loaded before the adapter is created below, so the list shows them from the
        // start.
        loadImageModels();
        musicImage = findViewById(R.id.imgMusic);
        exportPanel = findViewById(R.id.llexport);
        percentText = findViewById(R.id.tvPercent);
        craftingText = findViewById(R.id.tvCrafting);
        craftingSubText = findViewById(R.id.tvCrafting2);
        exportProgress = findViewById(R.id.pbExportVideo);
        playerView = findViewById(R.id.pv_video_player);
        backButton = findViewById(R.id.backImg);
        videoNameText = findViewById(R.id.videoNameTxt);
        videoNameText.setText(template.getName());
        videoNameText.setSelected(true);
        imagesRecycler = findViewById(R.id.rvImages);
        mainCard = findViewById(R.id.cvmain);
        mainLayout = findViewById(R.id.clmainvideo);
        removeWatermarkLayout = (RelativeLayout) findViewById(R.id.removewatermark);
        exportProgress.setProgress(0);
        percentText.setText("0%");
        // The list stores a template's width as its height and its height as its width, so this is
        // width:height: a template 1080 wide and 1920 tall gives "1080:1920".
        ConstraintSet cs = new ConstraintSet();
        cs.clone(mainLayout);
        cs.setDimensionRatio(mainCard.getId(), template.getHeight() + ":" + template.getWidth());
        cs.applyTo(mainLayout);

        // musicChange "1" marks templates whose music can be changed. For other templates, the name
        // text has no click action.
        if (template.getMusicChange() != null && template.getMusicChange().equalsIgnoreCase("1")) {
            videoNameText.setText("Change Music");
            musicImage.setVisibility(View.VISIBLE);
            videoNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a track chosen and no render running, the music options open. With no
                    // track, the music list opens. During a render, a confirmation dialog opens
                    // instead.
                    if (!audioPath.equals("") && !exporting) {
                        showMusicDialog();
                    } else {
                        if (!exporting) {
                            openMusicList();
                        } else {
                            showChangeMusicDialog();
                        }
                    }
                }
            });
        }
        // Tapping the video starts a preview render when edits are pending; otherwise it toggles
        // playback. Taps during a render are ignored.
        findViewById(R.id.viewall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (needsRender && !exporting) {
                    startExport("preview");
                } else {
                    if (!exporting) {
                        if (player.isPlaying()) {
                            pausePlayback();
                        } else {
                            resumePlayback();
                        }
                    }
                }
            }
        });
        // Playback is paused before the text editor opens; during a render, the user is asked to
        // confirm cancelling first.
        findViewById(R.id.cv_edit_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pausePlayback();
                if (!exporting) {
                    openTextEditor();
                } else {
                    showExitTextDialog();
                }
            }
        });

        // The activity is the item listener, so long-pressing a slot reaches onItemLongClick.
        imagesAdapter = new SelectedImageAdapter(this, imageModels, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        imagesRecycler.setLayoutManager(mLayoutManager);
        imagesRecycler.setAdapter(imagesAdapter);
        exportLayout = findViewById(R.id.exportRL);
        // Without storage permission, permission is requested. With pending edits and no render
        // running, an export render starts. Otherwise, if a render already succeeded, that file is
        // copied after 200 ms. If not, the template's own video is copied when the watermark flag
        // is off, and rendered when it is on.
        exportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (UiUtils.hasPermissions(getApplicationContext(), MediaUtils.getStoragePermissions())) {
                    if (needsRender && !exporting) {
                        startExport("export");
                    } else {
                        if (!exporting) {
                            if (!needsRender) {
                                if (rendered) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            needsRender = false;
                                            String result = copyToGallery(template.getInputPath());
                                            if (result == null)
                                                return;
                                            setPreviewVideo(result);
                                            // After the copy, the file it came from is deleted and
                                            // the template refers to the copy instead.
                                            if (new File(template.getInputPath()).exists()) {
                                                new File(template.getInputPath()).delete();
                                            }
                                            template.setInputPath(result);
                                            outputPath = UiUtils.getAppFilesDir(getApplicationContext()) + "/" + template.getName() + "_" + System.currentTimeMillis() + ".mp4";
                                            Intent intent = new Intent(CreateVideoActivity.this, ShareVideoActivity.class);
                                            intent.putExtra("template", template);
                                            startActivity(intent);
                                        }
                                    },200);
                                } else {
                                    if (!watermarkEnabled) {
                                        needsRender = false;
                                        // The template's own video from the cache is copied
                                        // without rendering and is not deleted.
                                        String result = copyToGallery(template.getInputPath());
                                        if (result == null)
                                            return;
                                        template.setInputPath(result);
                                        outputPath = UiUtils.getAppFilesDir(getApplicationContext()) + "/" + template.getName() + "_" + System.currentTimeMillis() + ".mp4";
                                        Intent intent = new Intent(CreateVideoActivity.this, ShareVideoActivity.class);
                                        intent.putExtra("template", template);
                                        startActivity(intent);
                                    } else {
                                        exporting = true;
                                        startExport("export");
                                    }
                                }
                            } else {
                                exporting = true;
                                startExport("export");
                            }
                        }
                    }
                } else {
                    UiUtils.requestStoragePermissions(CreateVideoActivity.this);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Registered last because the receiver uses imagesAdapter, which exists only from this
        // point.
        registerUpdateReceiver();
    }

    private final void initPlayer() {

        try {
            // Any exception while building or preparing the player is only logged, which leaves
            // the preview empty.
            player = new SimpleExoPlayer.Builder(this).build();

            if (playerView != null)
                playerView.setPlayer(player);
            MediaSource videoSource = buildMediaSource(sourceVideoPath);
            if (videoSource != null && player != null)
                player.prepare(new LoopingMediaSource(videoSource));
            if (player!=null) {
                if (autoPlay) {
                    player.setPlayWhenReady(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the running ffmpeg task and resets the progress UI. The completion callback then
     * receives the cancel return code. When no task was ever started, nothing changes.
     */
    private void cancelExport() {
        try {
            if (exportTaskId != 0) {
                FFmpeg.cancel(exportTaskId);
                percentText.setText("0%");
                exportProgress.setProgress(0);
                exportPanel.setVisibility(View.GONE);
                exporting = false;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMusicList() {
        Long totalDuration = player.getDuration();
         // The gap is the player's reported duration in whole seconds: 75000 ms gives 75.
         audioGapSeconds = TimeUnit.MILLISECONDS.toSeconds(totalDuration);
        Intent intent = new Intent(hostActivity, MusicListActivity.class);
        intent.putExtra("audio_gap", audioGapSeconds);
        startActivity(intent);
    }

    /**
     * CLEAR_TOP reuses an existing editor instance. Edited values come back through the
     * image-change broadcast with IsTextPicker set.
     */
    private void openTextEditor() {
        Intent intent = new Intent(hostActivity, TextEditorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TextJSON", textOverlays);
        startActivity(intent);
    }

    /**
     * Hides the pause overlay and pauses; resumePlayback mirrors this.
     */
    private void pausePlayback() {
        findViewById(R.id.exo_pause).setVisibility(View.GONE);
        player.pause();
    }

    /**
     * Loads and plays a track from seekPosition and starts the loop ticker. reset is needed first
     * because MediaPlayer accepts a new data source only in its idle state. Any failure is
     * swallowed, and then no ticker is scheduled.
     */
    private void playAudioTrack(String audioTrackPath) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioTrackPath);
            mediaPlayer.prepare();

            try {
                mediaPlayer.seekTo((int) seekPosition);
            } catch (Exception e) {

            }
            mediaPlayer.start();
            playbackHandler.removeCallbacks(progressTicker);
            playbackHandler.postDelayed(progressTicker, audioGapSeconds * 1000);
        } catch (Exception e) {

        }
    }

    private void resumePlayback() {
        player.play();
        findViewById(R.id.exo_pause).setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a child screen shows the play overlay unless a render is still running.
        if (!exporting) {
            findViewById(R.id.exo_play).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listens for two app broadcasts: a picked music file, and changed photos or text. Both kinds
     * mark a render as needed.
     */
    private void registerUpdateReceiver() {
        IntentFilter intentFilterUpdate = new IntentFilter();
        intentFilterUpdate.addAction("com.pelletor.ealbum.activity.BROADCAST_AUDIO_FILE");
        intentFilterUpdate.addAction("com.pelletor.ealbum.BR_NEW_IMAGE_CHANGE");
        updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction().equals("com.pelletor.ealbum.activity.BROADCAST_AUDIO_FILE")) {
                    if (intent.hasExtra("audio_path")) {
                        audioPath = intent.getStringExtra("audio_path");
                        // When the path is missing or the file does not exist, a toast is shown
                        // and the rest of the extras are ignored.
                        if (audioPath == null || !new File(audioPath).exists()) {
                            Toast.makeText(hostActivity, "Audio file does not exits",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        craftingText.setText(getString(R.string.video_export_text));
                        craftingSubText.setText("Preparing Your Video.");
                        audioCutValue = intent.getStringExtra("audio_cut_value");
                        seekPosition = intent.getLongExtra("seek_pos", 0L);
                        gapEnd = intent.getLongExtra("gap_end_value", 0);
                        String title = intent.getStringExtra("audio_title");
                        // The track length is read from the file itself and bounds the trim
                        // seekbar.
                        audioDuration = MediaUtils.getDurationMs(hostActivity, audioPath);
                        videoNameText.setText(title);
                        videoNameText.setSelected(true);
                        needsRender = true;

                    }
                } else if (intent != null && intent.getAction().equals("com.pelletor.ealbum.BR_NEW_IMAGE_CHANGE")) {
                    needsRender = true;
                    // IsTextPicker separates the two senders. When it is false, the slots are
                    // replaced by the picker's list; when it is true, the overlays are replaced by
                    // the editor's values.
                    if (!intent.getBooleanExtra("IsTextPicker", false)) {
                        needsRender = true;

                        ArrayList<MediaInput> images = (ArrayList<MediaInput>) intent.getSerializableExtra("imagesModels");
                        // The list is cleared and refilled in place, because the adapter was given
                        // this same list object.
                        imageModels.clear();
                        imagesAdapter.notifyDataSetChanged();

                        try {
                            if (imagesAdapter!=null && images!=null) {
                                for (int i=0; i<images.size(); i++) {
                                    imageModels.add(images.get(i));
                                    imagesAdapter.notifyItemInserted(i);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // After photos change, the next setPreviewVideo call starts playback
                        // itself.
                        autoPlay = false;

                    } else {
                        try {
                            textMode = true;
                            // A failed cast or read is swallowed, which leaves textMode set but
                            // the previous overlays untouched.
                            textOverlays = (ArrayList<PhotoItem>) intent.getSerializableExtra("TextValues");
                            textDirty = false;
                            craftingText.setText(getString(R.string.video_export_text));
                            craftingSubText.setText("Preparing Your Video.");
                        } catch (Exception e) {


                        }
                    }
                }
            }

        };
        // From Android 13, receivers registered at runtime must declare whether they are exported.
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateReceiver, intentFilterUpdate, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, intentFilterUpdate);
        }
    }

    private void releasePlayer() {
        if (player != null)
            player.release();
    }

    //copy exported file to public directory
    private String copyToGallery(String filePath) {
        // The copy gets the template name and the current milliseconds, so repeated exports never
        // overwrite each other.
        File newFile = new File(UiUtils.getDownloadDir(hostActivity) + "/" + template.getName() + "_" + System.currentTimeMillis() + ".mp4");
        File oldFile = new File(filePath);
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(oldFile).getChannel();
            outChannel = new FileOutputStream(newFile).getChannel();
            // transferTo copies the whole file through the channels. The scan broadcast then asks
            // the media scanner to index the new file. The method returns the new path, or null
            // after a toast.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            Intent mediaScanIntent = new Intent(
                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri contentUri = Uri.fromFile(newFile);
            mediaScanIntent.setData(contentUri);
            hostActivity.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            // Callers then keep their file and share nothing.
            Toast.makeText(hostActivity, "Video could not be saved", Toast.LENGTH_SHORT).show();
            return null;
        }
        return newFile.getPath();
    }

    /**
     * The player is kept across stops caused by child activities. It is released here when the
     * activity is finishing, else at onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        if (isFinishing()) {
            releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reached without finishing as on turning the device; the new screen builds its own player.
        if (!isFinishing()) {
            releasePlayer();
        }
    }

    /**
     * Builds one slot per entry in the images array of config.json; a null or empty array adds
     * none. The "h" value is stored as name and "w" as subtitle. endTime holds the full default
     * image path and startTime the bare file name. path stays empty until a photo is picked. If an
     * entry fails, the slots added so far are kept.
     */
    void loadImageModels() {
        try {
            ArrayList<MediaInput> photoItems = new ArrayList<>();
            JSONArray images = videoExporter.getImagesArray(configPath);
            if (images != null && images.length() > 0) {
                for (int i = 0; i < images.length(); i++) {
                    JSONObject image = images.getJSONObject(i);

                    MediaInput photoItem = new MediaInput();

                    photoItem.setName(image.optString("h"));

                    photoItem.setSubtitle(image.optString("w"));

                    String drawableName = image.optString("name");
                    photoItem.setEndTime(getTemplateDirectory(hostActivity) + template.getFolderName() + File.separator + drawableName);
                    photoItem.setPath("");
                    photoItem.setStartTime(drawableName);
                    imageModels.add(photoItem);

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain taps on a slot do nothing; only a long press opens the picker.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

        selectedPosition = position;
        // Without a running render, the picker opens directly; during a render, a confirmation
        // dialog cancels it first.
        if (!exporting) {
            PelletorStudioApp.preferences.edit().putInt("selected_list_size",0).apply();
            startActivity(new Intent(CreateVideoActivity.this, SelectPhotosActivity.class)
                    .putExtra("template", template).putExtra("position", selectedPosition)
                    .putExtra("imagesModels", imageModels));
        } else {
            showChangeImagesDialog();
        }
    }

    /**
     * Stops and rewinds so a newly prepared source starts from the beginning.
     */
    public void resetPlayer() {
        if (player != null) {
            player.stop();
            player.seekTo(0);
        }
    }
}
