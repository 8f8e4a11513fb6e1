/*
 * Plays a rendered video, described by the RenderSettings passed as the template extra, in a loop
 * and offers buttons to share it. onCreate reads the template and builds a FileProvider content
 * URI for its input path before setupViews and initPlayer, because both read the template. A tap
 * on the video toggles play and pause. Each share button pauses playback: three send the URI with
 * ACTION_SEND, to a fixed package or through a chooser, and one opens InstaSquareVideoActivity
 * with the file and its dimensions. A later broadcast from that flow shares either the input file
 * or a same-named file in the public Downloads folder. Playback pauses on stop, and the player is
 * released when the screen finishes or is destroyed.
 */
package cn.pelletor.studio.videostatus.activity;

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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;

import cn.pelletor.studio.filetools.MediaUtils;
import cn.pelletor.studio.listener.ResponseCallback;
import cn.pelletor.studio.model.RenderSettings;

import com.pelletor.ealbum.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;

public class ShareVideoActivity extends AppCompatActivity implements View.OnClickListener, ResponseCallback {
    ImageView backButton, homeButton;
    TextView  nameText;
    RelativeLayout container;
    RenderSettings template;
    Activity activity;
    Intent      shareIntent;
    private LinearLayout whatsappButton;
    private LinearLayout instagramButton;
    private LinearLayout otherButton;
    private LinearLayout saveVideoLayout;
    private LinearLayout facebookButton;
    private BroadcastReceiver receiver;
    TextView previewHint;
    private SimpleExoPlayer        player;
    /**
     * Starts true, so initPlayer begins playback at once; the video tap flips it, and any share
     * button sets it to false.
     */
    boolean                        isPlaying = true;
    private ConstraintLayout       mainLayout;
    private androidx.cardview.widget.CardView cardView;

    public ShareVideoActivity() {
        MediaUtils.getCacheSubDir("Template");
    }

    /**
     * The input path is parsed as a URI; a plain file path has no scheme and is read as a local
     * file. The second argument to DefaultDataSourceFactory is the user-agent string.
     */
    private final MediaSource buildMediaSource() {
        String     localFileUrl = this.template.getInputPath();
        DefaultDataSourceFactory dataSourceFact = new DefaultDataSourceFactory(this, "sample");
        Uri        mediaSourceUri = Uri.parse(localFileUrl);
        return new ProgressiveMediaSource.Factory(dataSourceFact).createMediaSource(mediaSourceUri);
    }

    /**
     * Needs template to be set already, because it reads the name and the dimensions for the card
     * ratio.
     */
    private void setupViews() {
        backButton = this.findViewById(R.id.backImg);
        homeButton = this.findViewById(R.id.imgHome);
        container = this.findViewById(R.id.createRL);
        nameText = this.findViewById(R.id.videoNameTxt);
        saveVideoLayout = this.findViewById(R.id.llySaveVideo);
        mainLayout = this.findViewById(R.id.clmainvideo);
        cardView = this.findViewById(R.id.cvmain);
        previewHint = this.findViewById(R.id.txtTaptoPreview);


        nameText.setText(this.template.getName());
        homeButton.setVisibility(View.VISIBLE);
        previewHint.setVisibility(View.GONE);
        ConstraintSet constraintSet = new ConstraintSet();

        // Clones the layout's current constraints, changes only the card's ratio, and applies them
        // back, so the card takes the video's shape.
        constraintSet.clone(mainLayout);
        // The list stores a template's width as its height and its height as its width, so this is
        // width:height: a template 1080 wide and 1920 tall gives "1080:1920".
        constraintSet.setDimensionRatio(cardView.getId(), this.template.getHeight() + ":" + this.template.getWidth());
        constraintSet.applyTo(mainLayout);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareVideoActivity.this.onBackPressed();
            }
        });

        View viewall = this.findViewById(R.id.viewall);

        viewall.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Flips the flag and then applies it: after a share has set isPlaying to false,
                // the next tap sets it to true and resumes playback.
                isPlaying = !isPlaying;
                ShareVideoActivity.this.setPlaybackState(isPlaying);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Pauses before leaving; openEditor finishes this screen, so onStop then releases
                // the player.
                player.pause();
                openEditor();
            }
        });

        this.whatsappButton = this.findViewById(R.id.llWhatsapp);
        this.instagramButton = this.findViewById(R.id.llInstagram);
        this.facebookButton = this.findViewById(R.id.llFacebook);
        this.otherButton = this.findViewById(R.id.llOther);



        this.whatsappButton.setOnClickListener(this);
        this.instagramButton.setOnClickListener(this);
        this.facebookButton.setOnClickListener(this);
        this.otherButton.setOnClickListener(this);
    }

    /**
     * Builds the player, attaches it to the PlayerView if one is found, and wraps the source in
     * LoopingMediaSource so it repeats without end. Any failure is only logged.
     */
    private final void initPlayer() {
        try {
            this.player = (new SimpleExoPlayer.Builder(this)).build();
            PlayerView vidPlayer = this.findViewById(R.id.pv_video_player);
            if (vidPlayer != null) {
                vidPlayer.setPlayer(this.player);
            }

            MediaSource mediaSource = buildMediaSource();
            if (mediaSource!=null) {

                if (this.player != null) {
                    this.player.prepare(new LoopingMediaSource(mediaSource));
                }
            }

            if (this.player != null && isPlaying) {
                this.player.setPlayWhenReady(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches hide the pause control and the preview hint, so only the player call differs
     * between play and pause.
     */
    private void setPlaybackState(boolean state) {
        if (!state) {
            this.findViewById(R.id.exo_pause).setVisibility(View.GONE);
            this.findViewById(R.id.txtTaptoPreview).setVisibility(View.GONE);
            this.player.pause();
        } else {
            this.player.play();
            this.findViewById(R.id.exo_pause).setVisibility(View.GONE);
            this.findViewById(R.id.txtTaptoPreview).setVisibility(View.GONE);

        }

    }

    /**
     * Nulls the field after release, so a second call is a no-op; both onStop and onDestroy may
     * call it.
     */
    private final void releasePlayer() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }

    }

    /**
     * Shares the file named after the template from the save directory, not the input path.
     * getUriForFile with the packageName + ".provider" authority throws if that path is not
     * covered by the provider's configured paths.
     */
    private void shareToInstagramFeed() {
        // template.getName must be a name relative to the save directory.
        File file = new File(getSaveDirectory(activity) + template.getName());
        final Intent intent = new Intent();
        intent.setType("video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, getPackageName() + ".provider", file));
        intent.setPackage("com.instagram.android");
        // The chooser lists only the one package set above; the result comes back under request
        // code 100.
        startActivityForResult(Intent.createChooser(intent, activity.getResources().getString(R.string.app_name)), 100);
    }

    /**
     * Returns the app-named folder under the public Downloads directory, creating it if missing,
     * with a trailing separator so a file name can be appended directly.
     */
    public String getSaveDirectory(Context context) {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

        File myDir = new File(
                root + java.io.File.separator + context.getResources().getString(R.string.app_name));
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        return myDir.getAbsolutePath() + java.io.File.separator;
    }

    void openEditor() {
        Intent intent = new Intent(this, VideoEditorMainActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so back from the editor does not return here.
        finish();
    }

    /**
     * Shares the rendered input file directly, through the same provider authority and
     * fixed-package chooser as shareToInstagramFeed.
     */
    public void shareToInstagram() {
        File file = new File(template.getInputPath());
        final Intent intent = new Intent();
        intent.setType("video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, getPackageName() + ".provider", file));
        intent.setPackage("com.instagram.android");
        startActivityForResult(Intent.createChooser(intent, activity.getResources().getString(R.string.app_name)), 100);
    }

    /**
     * Built once in onCreate from the input path; the Facebook, Other and WhatsApp buttons all
     * send it as EXTRA_STREAM.
     */
    Uri videoUri;

    @Override
    public void onClick(View v) {
        try {
            // Cleared before any share, so the next tap on the video resumes playback rather than
            // pausing it.
            isPlaying = false;

            switch (v.getId()) {
                case R.id.llFacebook:
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    // The package is fixed, so a missing app raises ActivityNotFoundException and
                    // shows a toast instead.
                    try {
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ShareVideoActivity.this.getApplicationContext(), "Facebook not installed.", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.llInstagram:
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    File file = new File(template.getInputPath());
                    System.out.println(file.getName());
                    String fileName = file.getName();
                    // Sends the path, file name, whole template and dimensions to the next screen
                    // rather than sharing here; the broadcast handled in onCreate continues the
                    // share afterwards.
                    Intent intent = new Intent(activity, InstaSquareVideoActivity.class);
                    intent.putExtra("FilePath", template.getInputPath());
                    intent.putExtra("FileName", fileName);
                    intent.putExtra("template", this.template);
                    // getHeight() holds the width and getWidth() the height, as for the card's ratio.
                    intent.putExtra("width", template.getHeight());
                    intent.putExtra("height", template.getWidth());
                    startActivity(intent);

                    break;
                case R.id.llOther:
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    // The chooser lets the user pick any app that accepts a video stream.
                    startActivity(Intent.createChooser(shareIntent, "Share to"));
                    break;
                case R.id.llWhatsapp:
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    try {
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ShareVideoActivity.this.getApplicationContext(), "Whatsapp not installed.", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_view);
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.activity = this;
        this.template = (RenderSettings) getIntent().getSerializableExtra("template");
        // The provider authority here is fixed, while the share methods build theirs from
        // getPackageName(); the two match only when the package name is com.pelletor.ealbum.
        videoUri = FileProvider.getUriForFile(this, "com.pelletor.ealbum.provider", new File(this.template.getInputPath()));
        getIntent().getBooleanExtra("export", true);
        setupViews();
        initPlayer();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;

                // A missing ShareToFeeds extra counts as false, so the input file is shared at
                // once. Only true shares the Downloads copy, 500 ms later, through a Handler on
                // the current thread's looper.
                boolean shareFeeds = intent.getBooleanExtra("ShareToFeeds", false);
                if (!shareFeeds) {
                    shareToInstagram();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareToInstagramFeed();
                        }
                    }, 500);
                }
            }
        };
        // The receiver listens for this action, the broadcast that triggers the shares above.
        registerReceiver(receiver, new IntentFilter("com.example.videomaster.BR_INSTA_CROP"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(this.receiver);
        } catch (Exception ignored) {
        }
        // Also reached without finishing, as on turning the device; the new screen builds its own.
        releasePlayer();
    }

    @Override
    public void onResponse(String response, int requestCode) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released here only when the screen is finishing. A plain stop, such as
        // leaving for a share app, keeps it until onDestroy.
        if (this.player != null) {
            // Pausing on every stop keeps the video from playing behind another app.
            this.player.setPlayWhenReady(false);
        }
        if (isFinishing()) {
            this.releasePlayer();
        }

    }
}
