/*
 * Shows a looping preview of a rendered video, passed in as a RenderSettings extra named
 * "template", and offers buttons that hand the video to other apps. onCreate reads the template
 * and builds a FileProvider content URI for its input path, then initViews binds the views and
 * sizes the preview card, and initPlayer starts ExoPlayer on the same path. Share rows pause
 * playback and either send the content URI with ACTION_SEND or open InstaSquareVideoActivity. A
 * broadcast receiver registered in onCreate then shares to the Instagram package on request. The
 * player is paused in onStop and released once the screen finishes or is destroyed.
 */
package cn.pelletor.studio.movie;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;

import cn.pelletor.studio.filetools.MediaUtils;
import cn.pelletor.studio.listener.ResponseCallback;
import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.videostatus.activity.InstaSquareVideoActivity;

import com.pelletor.ealbum.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.io.File;

public class ShareStoryActivity extends AppCompatActivity implements View.OnClickListener, ResponseCallback {

    CardView cardView;
    ConstraintLayout mainVideoLayout;
    TextView tapToPreviewText;
    /**
     * Flipped by taps on the preview and set to false by every share click; initPlayer reads it
     * only once, when the player is built.
     */
    boolean playing;
    ImageView backButton, homeButton;
    RelativeLayout createLayout;
    TextView videoNameText;
    Activity activity;
    private LinearLayout saveVideoLayout;
    private LinearLayout whatsappLayout;
    private LinearLayout instagramLayout;
    private LinearLayout facebookLayout;
    private LinearLayout otherLayout;
    /**
     * Created in initPlayer; setPlaying and onClick call it without a null check, so they rely on
     * initPlayer having built it.
     */
    private SimpleExoPlayer player;
    Intent shareIntent;
    /**
     * Built once in onCreate and reused by the three ACTION_SEND branches of onClick.
     */
    Uri shareUri;
    /**
     * Read from the launching intent; onCreate dereferences it straight away, so starting this
     * screen without that extra throws there.
     */
    private RenderSettings template;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private BroadcastReceiver receiver;

    public ShareStoryActivity() {
        MediaUtils.getCacheSubDir("Template");
        // Starting as true makes initPlayer start playback.
        this.playing = true;

    }

    /**
     * Builds a progressive (single-file) source. The user agent string is fixed and has no other
     * role here.
     */
    private final MediaSource buildMediaSource() {
        String userAgent = "sample";
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this, userAgent);

        // Playback reads the input path. The name is only shown and used for
        // the saved file.
        String uriStr = this.template.getInputPath();


        // A bare filesystem path parses to a URI with no scheme, which ExoPlayer's default data
        // source reads as a local file.
        return new ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(Uri.parse(uriStr));
    }

    /**
     * Must run after template is assigned, since it reads the template's name and dimensions.
     */
    private void initViews() {

        backButton = findViewById(R.id.backImg);
        homeButton = findViewById(R.id.imgHome);
        createLayout = findViewById(R.id.createRL);
        videoNameText = findViewById(R.id.videoNameTxt);
        saveVideoLayout = findViewById(R.id.llySaveVideo);
        mainVideoLayout = findViewById(R.id.clmainvideo);
        cardView = findViewById(R.id.cvmain);
        tapToPreviewText = findViewById(R.id.txtTaptoPreview);
        videoNameText.setText(template.getName());

        homeButton.setVisibility(View.VISIBLE);
        tapToPreviewText.setVisibility(View.GONE);

        // Size the preview card to the video's aspect ratio
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the layout's current constraints, so applyTo changes only the card's
        // ratio and keeps everything else.
        constraintSet.clone(mainVideoLayout);
        // The list stores a template's width as its height and its height as its width, so this is
        // width:height: a template 1080 wide and 1920 high gives "1080:1920".
        constraintSet.setDimensionRatio(cardView.getId(), ((template.getHeight()) + ":" + (template.getWidth())));
        constraintSet.applyTo(mainVideoLayout);


        backButton.setOnClickListener(view -> onBackPressed());

        // The XOR assignment flips the field and passes the new value: playing true becomes false
        // and pauses, false becomes true and plays.
        findViewById(R.id.viewall).setOnClickListener(v -> ShareStoryActivity.this.setPlaying(ShareStoryActivity.this.playing ^= true));

        // Finishing after the pause makes onStop see isFinishing() and release the player.
        homeButton.setOnClickListener(view -> {
            player.pause();
            closeScreen();
        });

        whatsappLayout = findViewById(R.id.llWhatsapp);
        instagramLayout = findViewById(R.id.llInstagram);
        facebookLayout = findViewById(R.id.llFacebook);
        otherLayout = findViewById(R.id.llOther);

        // All four share rows go to onClick, which picks the branch by view id.
        whatsappLayout.setOnClickListener(this);

        instagramLayout.setOnClickListener(this);

        facebookLayout.setOnClickListener(this);

        otherLayout.setOnClickListener(this);

    }

    /**
     * Order matters: build the player, attach it to the view, prepare a looping source, then start
     * only if playing is set. Any exception is printed and swallowed, which can leave the player
     * unbuilt or unprepared.
     */
    private final void initPlayer() {


        try {
            this.player = new SimpleExoPlayer.Builder(this).build();
            PlayerView videoView = findViewById(R.id.pv_video_player);
            if (videoView != null) {
                videoView.setPlayer(this.player);
            }

            MediaSource mediaSource = this.buildMediaSource();
            if (mediaSource != null) {
                SimpleExoPlayer currentPlayer = this.player;
                if (currentPlayer != null) {
                    // LoopingMediaSource repeats the clip with no end, so the preview never stops
                    // by itself.
                    currentPlayer.prepare(new LoopingMediaSource(mediaSource));
                }
            }

            if (this.player != null) {
                if (this.playing) {
                    SimpleExoPlayer currentPlayer = this.player;
                    if (currentPlayer != null) {
                        // Playback starts once the source has buffered enough, not at this call.
                        currentPlayer.setPlayWhenReady(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches hide the same two views; only the player call differs.
     */
    private void setPlaying(boolean value) {
        if (!value) {
            this.findViewById(R.id.exo_pause).setVisibility(View.GONE);
            this.findViewById(R.id.txtTaptoPreview).setVisibility(View.GONE);
            this.player.pause();
        } else {
            this.player.play();
            this.findViewById(R.id.exo_pause).setVisibility(View.GONE);
            this.findViewById(R.id.txtTaptoPreview).setVisibility(View.GONE);
        }


    }

    private final void releasePlayer() {
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.release();
        }


    }

    /**
     * Expects a file named after the template in the Downloads folder returned by
     * getSaveDirectory. FileProvider.getUriForFile throws IllegalArgumentException if that path is
     * not under a root configured for the provider.
     */
    private void shareFeedToInstagram() {
        // getSaveDirectory always ends with a separator, so the name is appended directly.
        // The result is the app-named folder under public Downloads followed by the name.
        File file = new File(getSaveDirectory(activity)+template.getName());
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(activity,
                        getPackageName() + ".provider", file));
        // Limits the send to that package; the chooser wraps it under the app's name, and 100 is
        // the request code.
        intent.setPackage("com.instagram.android");
        startActivityForResult(
                Intent.createChooser(intent, activity.getResources().getString(R.string.app_name)),
                100);
    }

    /**
     * Example: with public Downloads at /storage/emulated/0/Download, this returns
     * /storage/emulated/0/Download/<app name>/ and creates that folder if it is missing.
     */
    public String getSaveDirectory(Context ctx) {
        File externalStorage = Environment.getExternalStorageDirectory();
        externalStorage.toString();
        String publicDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File dir = new File(publicDownload + File.separator + ctx.getResources().getString(R.string.app_name));
        // The result of mkdirs is ignored, so the path is returned even when the folder could not
        // be made.
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    void closeScreen() {
        finish();
    }

    /**
     * Shares the rendered input file itself, unlike shareFeedToInstagram, which shares the copy
     * under Downloads.
     */
    public void shareToInstagram() {
        File file = new File(template.getInputPath());
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(activity,
                        getPackageName() + ".provider", file));
        intent.setPackage("com.instagram.android");
        startActivityForResult(
                Intent.createChooser(intent, activity.getResources().getString(R.string.app_name)),
                100);
    }

    /**
     * template must be read before initViews and initPlayer, because both dereference it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_view);


        try {
            // Keeps the display awake while the preview plays; a failure here is only logged.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        activity = this;


        template = (RenderSettings) getIntent().getSerializableExtra("template");
        // The authority must match a FileProvider declared for the app, as must the package-name
        // authority used by the two Instagram methods.
        shareUri = FileProvider.getUriForFile(this, "com.pelletor.ealbum.provider", new File(template.getInputPath()));
        getIntent().getBooleanExtra("export", true);

        initViews();
        initPlayer();

        // A broadcast with "ShareToFeeds" true shares the Downloads copy after 500 ms. A false or
        // missing extra shares the input file at once, and a null intent is ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                boolean shareToFeeds = intent.getBooleanExtra("ShareToFeeds", false);
                if (shareToFeeds) {
                    // The no-argument Handler binds to the current thread's looper; onReceive runs
                    // on the main thread here, so the share runs there too.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public final void run() {
                                    shareFeedToInstagram();
                                }
                            },
                            500L);
                } else {
                    shareToInstagram();
                }
            }
        };

        registerReceiver(receiver, new IntentFilter("com.example.videomaster.BR_INSTA_CROP"));

    }

    protected void onDestroy() {
        super.onDestroy();
        // A screen recreated on rotation is not finishing, so onStop kept its player.
        releasePlayer();
        // Any exception from unregistering is ignored, so teardown still completes.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }

    }

    protected void onResume() {
        super.onResume();

    }


    /**
     * Pausing on every stop keeps audio from playing while a share target is in front.
     */
    protected void onStop() {
        super.onStop();

        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.setPlayWhenReady(false);
        }

        if (this.isFinishing()) {
            // The player is paused on every stop but released here only when the activity is
            // finishing, so coming back from a share target reuses the same player; onDestroy
            // releases it otherwise.
            releasePlayer();
        }
    }

    @Override
    public void onResponse(String responseString, int responseCode) {
    }

    /**
     * Setting playing to false first keeps the preview toggle in step with the pause: after a
     * share, one tap on the preview flips false to true and resumes playback.
     */
    @Override
    public void onClick(View v) {

        try {
            playing = false;
            switch (v.getId()) {
                case R.id.llWhatsapp:
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    // Targets one fixed package. If it is not installed, startActivity throws
                    // ActivityNotFoundException and the user gets a toast instead.
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    try {
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(),
                                "Whatsapp not installed.", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Does not share directly; it opens InstaSquareVideoActivity with the path, file
                // name and template. The dimensions are passed swapped as in initViews, so
                // getHeight 1080 and getWidth 1920 send width 1080 and height 1920.
                case R.id.llInstagram:
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    File file = new File(template.getInputPath());
                    System.out.println(file.getName());
                    String filename = file.getName();
                    Intent intent = new Intent(this, InstaSquareVideoActivity.class);
                    intent.putExtra("FilePath", template.getInputPath());
                    intent.putExtra("FileName", filename);
                    intent.putExtra("template", template);
                    intent.putExtra("width", template.getHeight());
                    intent.putExtra("height", template.getWidth());
                    startActivity(intent);
                    break;
                case R.id.llFacebook:
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    try {
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(),
                                "Facebook not installed.", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.llOther:
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    startActivity(Intent.createChooser(shareIntent, "Share to"));
                    break;

            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }

    }
}
