/*
 * Shows the camera scanner once the camera permission is held, asking for the permission first
 * when needed, and swaps between the scan view and a full-screen VideoView. The static
 * currentVideo ties the two together. openFullScreenVideo plays that video from the scan view's
 * current time, and closeFullScreenVideo marks it "-1" so the same video cannot open again.
 * scanView stays null until startScan runs, which onResume and onPause allow for.
 */
package cn.pelletor.studio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.garretix.Engine;

import com.pelletor.ealbum.R;

/**
 * Scans printed photos with the camera and plays each one's video on it (ScanView and
 * ScanRenderer); the card offers the playing video full screen.
 */
public class ScanPhotoActivity extends AppCompatActivity {
    /**
     * onRequestPermissionsResult matches this code so that results of other requests are ignored.
     */
    private static final int REQUEST_CAMERA = 100;

    /** The video of the last recognised photo; "-1" once it was shown full screen, which stops the automatic reopening. */
    public static String currentVideo = "";

    private ScanView scanView;
    private Button fullScreenCard;
    private VideoView fullScreenVideo;
    private TextView albumCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_photo);
        fullScreenCard = findViewById(R.id.btnFullScreen);
        fullScreenVideo = findViewById(R.id.vvFullScreen);
        albumCode = findViewById(R.id.tvAlbumCode);
        // Tapping the card opens the video full screen; when that video finishes, the scanner
        // comes back.
        fullScreenCard.setOnClickListener(v -> openFullScreenVideo());
        fullScreenVideo.setOnCompletionListener(mp -> closeFullScreenVideo());

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private void startScan() {
        // The engine is initialised before the ScanView is built, and only once the camera
        // permission is held.
        Engine.initialize(this);
        LinearLayout hint = findViewById(R.id.llScanHint);
        scanView = new ScanView(this, hint);
        ((FrameLayout) findViewById(R.id.scanContainer)).addView(scanView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults, as when the request is cancelled, counts as a refusal and closes
        // the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            Toast.makeText(this, R.string.camera_permission_needed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void showFullScreenCard() {
        fullScreenCard.setVisibility(View.VISIBLE);
    }

    public void hideFullScreenCard() {
        fullScreenCard.setVisibility(View.GONE);
    }

    /** Plays the current video full screen from where the photo's video is. */
    public void openFullScreenVideo() {
        // Nothing happens when no video is known, when the last video was already shown full
        // screen ("-1"), or when full-screen playback is already on, so repeated taps cannot
        // restart playback.
        if (currentVideo.isEmpty() || currentVideo.equals("-1") || fullScreenVideo.getVisibility() == View.VISIBLE) {
            return;
        }
        // The position is read while the scan view is still active, so the full-screen video picks
        // up where the overlay video was.
        int position = scanView.getCurrentPlayingTime();
        hideFullScreenCard();
        scanView.setVisibility(View.GONE);
        fullScreenVideo.setVisibility(View.VISIBLE);
        fullScreenVideo.setVideoPath(currentVideo);
        fullScreenVideo.seekTo(position);
        fullScreenVideo.start();
    }

    private void closeFullScreenVideo() {
        fullScreenVideo.stopPlayback();
        fullScreenVideo.setVisibility(View.GONE);
        scanView.setVisibility(View.VISIBLE);
        // Setting "-1" stops openFullScreenVideo from replaying this video until currentVideo is
        // given a new path.
        currentVideo = "-1";
    }

    /** Shows the album code of the recognised photo, if it has one. */
    public void showAlbumCode(String uniqueCode) {
        albumCode.setText(uniqueCode);
        // A null or empty code hides the label instead of showing blank text.
        albumCode.setVisibility(uniqueCode == null || uniqueCode.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full-screen playback; the screen closes only when the scanner is
        // already showing.
        if (fullScreenVideo.getVisibility() == View.VISIBLE) {
            closeFullScreenVideo();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // scanView is still null when the permission has not been granted yet.
        if (scanView != null) {
            scanView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The scan view is paused before the activity's own onPause runs.
        if (scanView != null) {
            scanView.onPause();
        }
        super.onPause();
    }
}
