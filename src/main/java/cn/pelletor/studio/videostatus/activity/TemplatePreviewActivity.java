/*
 * Shows a looping video preview of one template and, when the user asks to create, makes sure the
 * template's files are on the device before opening CreateVideoActivity. The template arrives as a
 * RenderSettings extra, and the activity finishes at once without it. Creating first needs storage
 * permission. If the template's folder already exists under the "Template" cache directory the
 * editor opens directly; otherwise DownloadTask fetches a zip, extracts it there, deletes the zip
 * and then opens the editor. The shared downloadCancelled flag ties the cancel button, the
 * download loop and the clean-up in onPostExecute together.
 */
package cn.pelletor.studio.videostatus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.filetools.MediaUtils;
import cn.pelletor.studio.filetools.UiUtils;
import cn.pelletor.studio.filetools.ZipExtractor;

import com.pelletor.ealbum.R;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class TemplatePreviewActivity extends AppCompatActivity {

    /**
     * Built again by each startDownload, shown in DownloadTask.onPreExecute and dismissed in
     * onPostExecute or onDestroy.
     */
    Dialog progressDialog;

    RelativeLayout createLayout;
    ImageView backImage;
    TextView videoNameText;

    private RenderSettings template;
    ConstraintLayout mainVideoLayout;
    View noInternetView;
    View bottomView;
    CardView mainCard;
    TextView okButton;
    Activity context;
    CircleProgressBar downloadProgress;
    /**
     * Set by the cancel button and by any exception during download or a progress update; the copy
     * loop stops on it and onPostExecute deletes the extracted folder instead of opening the
     * editor.
     */
    boolean downloadCancelled = false;
    private SimpleExoPlayer player;
    /**
     * Worked out once, when the activity is constructed; the download writes its zip under it and
     * extracts into it.
     */
    String templateDir = MediaUtils.getCacheSubDir("Template");

    /**
     * Returns a progressive source for the extracted output.mp4 when that file exists, or else for
     * the remote preview URL. On any exception it shows a toast and returns null, and initPlayer
     * then skips prepare.
     */
    private final MediaSource buildMediaSource() {
        try {
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "sample");
            // Prefer the locally extracted preview over the remote one

            String url = template.getPreviewUrl();
            // For example, a folder name of "party" gives <Template cache dir>/party/output.mp4.
            File f = new File(MediaUtils.getCacheSubDir("Template") + File.separator + template.getFolderName() + File.separator + "output.mp4");
            if (f.exists()) {
                url = MediaUtils.getCacheSubDir("Template") + File.separator + template.getFolderName() + File.separator + "output.mp4";
            }
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Starts true because initPlayer autoplays, so the first tap on the view-all control flips it
     * to false and pauses.
     */
    private boolean previewExpanded = true;

    /**
     * Only the existence of the template's folder decides between opening the editor and
     * downloading; the folder's contents are not checked.
     */
    private void openCreateVideo()
    {
        if (new File(MediaUtils.getCacheSubDir("Template") + File.separator + template.getFolderName()).exists()) {
            // The "identification" extra is only sent on this path; the editor opened after a
            // download gets just "template".
            startActivity(new Intent(TemplatePreviewActivity.this, CreateVideoActivity.class)
                    .putExtra("template", template).putExtra("identification", "Template"));
        } else {
            startDownload();
        }
    }

    /**
     * Reads the template's size and name, so it must run after onCreate has confirmed the template
     * is non-null.
     */
    private void bindViews() {
        backImage = findViewById(R.id.backImg);
        createLayout = findViewById(R.id.createRL);
        videoNameText = findViewById(R.id.videoNameTxt);
        mainCard = findViewById(R.id.cvmain);
        this.mainVideoLayout = findViewById(R.id.clmainvideo);
        this.noInternetView = findViewById(R.id.llyNoInternet);
        this.bottomView = findViewById(R.id.llbottom);
        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the no-internet view: if there is still no network the tap does
                // nothing.
                if (UiUtils.isNetworkAvailable()) {
                    initPlayer();
                    noInternetView.setVisibility(View.GONE);
                    bottomView.setVisibility(View.VISIBLE);
                    mainVideoLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        ConstraintSet cs = new ConstraintSet();
        cs.clone(mainVideoLayout);
        // The ratio string puts height first, e.g. a template 1080 wide and 1920 high gives
        // "1920:1080".
        cs.setDimensionRatio(mainCard.getId(), template.getHeight() + ":" + template.getWidth());
        cs.applyTo(mainVideoLayout);

        if (template.getName()!=null) {
            videoNameText.setText(template.getName());
            // Selection lets a marquee-ellipsized TextView scroll long names.
            videoNameText.setSelected(true);
        }

        findViewById(R.id.viewall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewExpanded =!previewExpanded;
                setPlaying(previewExpanded);
            }
        });
        createLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before each attempt so that a cancel from an earlier download does not
                // make the next onPostExecute delete fresh files.
                downloadCancelled = false;
                if (UiUtils.hasPermissions(getApplicationContext(), MediaUtils.getStoragePermissions())) {
                    openCreateVideo();
                } else {
                    UiUtils.requestStoragePermissions(TemplatePreviewActivity.this);
                }
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Creates a new player on each call and attaches it to the PlayerView if the layout has one.
     * The source is wrapped in a LoopingMediaSource so the preview repeats without end, and
     * play-when-ready is set even if no source could be built.
     */
    private final void initPlayer() {
        player = new SimpleExoPlayer.Builder(this).build();
        PlayerView playerView = this.findViewById(R.id.pv_video_player);
        if (playerView != null) {
            playerView.setPlayer(player);
        }

        MediaSource mediaSource = this.buildMediaSource();
        if ((mediaSource != null) && (player != null)) {
            player.prepare(new LoopingMediaSource(mediaSource));
        }
        if (player != null) {
            player.setPlayWhenReady(true);
            this.findViewById(R.id.exo_pause).setVisibility(View.GONE);
            this.findViewById(R.id.txtTaptoPreview).setVisibility(View.GONE);
        }
    }

    /**
     * Both branches hide the same two views; they differ only in calling pause or play.
     */
    private void setPlaying(boolean play) {
        if (!play) {
            findViewById(R.id.exo_pause).setVisibility(View.GONE);
            findViewById(R.id.txtTaptoPreview).setVisibility(View.GONE);
            player.pause();
        } else {
            player.play();
            findViewById(R.id.exo_pause).setVisibility(View.GONE);
            findViewById(R.id.txtTaptoPreview).setVisibility(View.GONE);
        }
    }

    /**
     * Can run from both onStop (when finishing) and onDestroy; the field keeps its reference after
     * release.
     */
    private final void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }


    /**
     * The dialog can't be dismissed by touch or back, so its cancel button is the only way to
     * close it before the task ends. Without a network only a toast appears and the dialog is
     * never shown.
     */
    private void startDownload() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.download_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);


        downloadProgress = progressDialog.findViewById(R.id.progress_download_video);

        if (player != null) {
            player.pause();
        }

        progressDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background loop sees this flag after its next read and stops, while the
                // dialog closes right away.
                downloadCancelled = true;
                progressDialog.cancel();
            }
        });
        if (UiUtils.isNetworkAvailable()) {
            new DownloadTask().execute(template.getDownloadUrl());
        } else {
            Toast.makeText(context, "No Internet Connection!!!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs on a background thread; progress is passed as a decimal percentage string, and the
     * result is always null.
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        DownloadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                System.out.println("Downloading");
                URL url = new URL(strings[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                // Reads through an 8192-byte buffer into 1024-byte chunks written straight to the
                // zip file.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(templateDir + template.getFolderName() + ".zip");
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int count = input.read(data);
                    if (count == -1) {
                        break;
                    }
                    total += count;
                    // Checked after counting a chunk but before writing it, so a cancelled chunk
                    // is not written. The streams are still closed and the extraction below still
                    // runs.
                    if (downloadCancelled) {
                        break;
                    }
                    // Multiplying by 100 before dividing keeps integer precision, e.g. 512000 of
                    // 2048000 bytes gives 51200000 / 2048000 = 25.
                    int progress = (int) ((100 * total) / lengthOfFile);
                    publishProgress(new String[]{"" + progress});
                    output.write(data, 0, count);
                    output.flush();
                }
                output.close();
                input.close();
                // Extracts into templateDir itself; openCreateVideo and onPostExecute look for
                // templateDir/folderName.
                ZipExtractor ext = new ZipExtractor(templateDir + File.separator + template.getFolderName() + ".zip", templateDir);
                ext.unzip();
                MediaUtils.deleteFile(templateDir + File.separator + template.getFolderName() + ".zip");
            } catch (Exception e) {
                // A failure in connecting, copying or unzipping is treated as a cancel, so
                // onPostExecute cleans up rather than opening the editor.
                downloadCancelled = true;
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            System.out.println("Downloaded");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Runs on the UI thread after doInBackground, whether it finished, was cancelled or
            // failed.
            if (!downloadCancelled) {
                startActivity(new Intent(TemplatePreviewActivity.this, CreateVideoActivity.class).putExtra("template", template));
            } else {
                // Remove what was extracted of an interrupted download
                File downloadedFile = new File(templateDir + File.separator + template.getFolderName());
                if (downloadedFile.exists()) {
                    MediaUtils.deleteRecursively(new File(templateDir + File.separator + template.getFolderName()));
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                // Values above 100 are clamped to 100, and a value that doesn't parse marks the
                // download as cancelled.
                if (Integer.parseInt(progress[0]) <= 100) {
                    downloadProgress.setProgress(Integer.parseInt(progress[0]));
                    String ttl = "Downloading Theme (" + Integer.parseInt(progress[0]) + "%)";
                } else {
                    downloadProgress.setProgress(100);
                }
            } catch (Exception e) {
                downloadCancelled=true;
                e.printStackTrace();

            }
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_template_preview);

        // Keeps the screen on while the preview plays or the download runs.
        try {
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Assigned before any code that may toast with it, such as buildMediaSource called through
        // initPlayer.
        context = TemplatePreviewActivity.this;

        getIntent().getBooleanExtra("isNotification", false);
        template = (RenderSettings) getIntent().getSerializableExtra("template");

        if (null == template) {
            finish();
            return;
        }
        bindViews();
        if (UiUtils.isNetworkAvailable()) {
            initPlayer();
        } else {
            noInternetView.setVisibility(View.VISIBLE);
            mainVideoLayout.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        releasePlayer();
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1003) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCreateVideo();
            } else {
                Toast.makeText(getApplicationContext(), "Please allow app to access storage!", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Playback stops on every stop, but the player is released only when finishing. Nothing in
     * onResume restarts playback; the view-all toggle does.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (player != null)
                player.setPlayWhenReady(false);
            if (isFinishing()) {

                releasePlayer();

            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

}
