/*
 * Lists the e-albums found on storage and adds new ones by code, which can be typed, scanned from
 * a QR code or read from a deep link. A code is sent as an HTTP request on a plain thread, and the
 * reply comes back through onSuccess or onError to DownloadResultHandler on the main thread. That
 * handler saves the album JSON, puts the album at the head of albums and queues the WorkManager
 * download, whose progress returns through DownloadTracker LiveData. The adapter callbacks open,
 * share, delete, describe, extend or turn an album into a PDF, each reading that album's folder
 * under AppUtils.getAlbumFolderPath. Observers and list updates assume the newest album sits at
 * index 0.
 */
package cn.pelletor.studio.ealbum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.PaymentActivity;
import cn.pelletor.studio.PhotographerProfile;
import cn.pelletor.studio.ScanPhotoActivity;
import cn.pelletor.studio.SettingsActivity;
import cn.pelletor.studio.binding.DialogLayoutRatingBinding;
import cn.pelletor.studio.download.DownloadListActivity;
import cn.pelletor.studio.ealbum.adapter.AlbumListAdapter;
import cn.pelletor.studio.ealbum.album.AlbumInfo;
import cn.pelletor.studio.ealbum.layout.AlbumSettings;
import cn.pelletor.studio.ealbum.layout.PdfCreationTask;
import cn.pelletor.studio.ealbum.layout.SettingsListener;
import cn.pelletor.studio.ealbum.network.ApiRequestTask;
import cn.pelletor.studio.ealbum.network.ResponseCallback;
import cn.pelletor.studio.ealbum.worker.AlbumDownloadWorker;
import cn.pelletor.studio.ealbum.worker.DownloadState;
import cn.pelletor.studio.ealbum.worker.DownloadTracker;
import cn.pelletor.studio.ealbum.worker.VideoBookDownloadWorker;
import cn.pelletor.studio.ealbum.worker.VideoPathState;
import cn.pelletor.studio.filetools.AlbumPrefs;
import cn.pelletor.studio.filetools.UiUtils;
import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.movie.StoryTemplateListActivity;
import cn.pelletor.studio.qrcodescanner.ScanActivity;
import cn.pelletor.studio.util.AnalyticsTracker;
import cn.pelletor.studio.util.PrefsManager;
import cn.pelletor.studio.videostatus.activity.VideoEditorMainActivity;

import com.pelletor.ealbum.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import okhttp3.FormBody;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ApiRequestTask replies arrive in onSuccess and onError, told apart by request type: 999 for
 * the album fetch and 888 for the download counter. onReset and onComplete serve as the listener
 * for PDF creation.
 */
public class AlbumMainActivity extends AppCompatActivity implements
        AlbumListAdapter.AlbumActionListener, ResponseCallback, cn.pelletor.studio.listener.ResponseCallback,
        SettingsListener {
    /**
     * Newest first: loadAlbumsFromStorage sorts by descending modified date and addAlbumFromJson
     * inserts at 0. That makes index 0 the album that the download observer, the video path
     * observer and AddAlbumClickListener all treat as current.
     */
    ArrayList<AlbumInfo> albums = new ArrayList<>();
    RecyclerView albumRecyclerView;
    ProgressDialog progressDialog;
    EditText albumCodeInput;
    AlbumListAdapter albumAdapter;
    /**
     * Created anew by each downloadAlbumByCode on the main thread, so whatever thread onSuccess or
     * onError runs on, the messages they post are handled on the main thread.
     */
    private Handler messageHandler;
    /**
     * Requested under code 1; onRequestPermissionsResult then looks only at the first entry's
     * grant state.
     */
    String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA"};
    /**
     * Holds the latest album download request; each enqueueAlbumWork replaces it.
     */
    OneTimeWorkRequest albumWorkRequest;
    ImageView fabAddAlbum;
    private ProgressBar downloadProgressBar;
    LinearLayout albumExistLayout;
    LinearLayout noAlbumLayout;
    Context context;
    PrefsManager ratingHelper;
    /**
     * Grid sizing values; only updateGridSize rewrites them.
     */
    int itemWidth = 200;
    /**
     * Starts at -1, which matches no real orientation, so the first configuration change always
     * recomputes the grid.
     */
    int orientation = -1;
    int spanCount = 2;
    int gridUnit = 100;
    int itemSpacing = 20;
    /**
     * Shared by the album download and the video book requests, so WorkManager can find both under
     * one tag.
     */
    private String downloadTag = "downloadlabumtask";

    /**
     * Built only in onCreateDialog for id 0.
     */
    private ProgressDialog loadingDialog;

    private LinearLayout videoStatusLayout;
    /**
     * Behavior of the persistent bottom_sheet view; onAlbumInfo collapses it if it is expanded
     * before showing the info dialog.
     */
    private BottomSheetBehavior infoSheetBehavior;
    private View bottomSheetView;
    /**
     * Non-null only while an info sheet is shown; its dismiss listener resets it to null.
     */
    private BottomSheetDialog infoBottomSheet;
    /**
     * Drives the bottomView panel, which starts expanded and is then toggled by the arrow.
     */
    private BottomSheetBehavior bottomViewBehavior;
    AnalyticsTracker analytics;

    /**
     * Turns the album fetch reply into a list entry before any image is on disk, using the URL
     * under key "1" of ImagesServer as the cover. A reply without that key adds nothing. A JSON
     * error is printed and also leaves the list unchanged, although the caller has already written
     * the file by then.
     */
    private void addAlbumFromJson(JSONObject data) {
        try {
            JSONObject imagesServer = data.getJSONObject("ImagesServer");

            if (!imagesServer.has("1")) {
                return;
            }

            String serverUrl = imagesServer.getString("1");
            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.code = data.getString("UniqueCode");
            albumInfo.downloaded = false;
            albumInfo.coverPath = serverUrl;
            albumInfo.title = data.getString("ProjectTitle");
            albumInfo.singleSided = false;
            albumInfo.expired = false;

            if (data.has("SingleSided")) {
                albumInfo.singleSided = data.getBoolean("SingleSided");
            }

            if (data.has("EndDate")) {
                // Today goes through the same yyyy-MM-dd text form as EndDate, which drops the
                // time of day. An end date of today therefore compares equal and stays unexpired,
                // while an end date of yesterday compares as 1 and expires.
                Date currentDate = AppUtils.parseDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "yyyy-MM-dd");
                Date endDate = AppUtils.parseDate(data.getString("EndDate"), "yyyy-MM-dd");
                if (endDate != null) {
                    // The album counts as expired only after its end date. A null parse leaves it
                    // unexpired.
                    if (currentDate.compareTo(endDate) == 0) {
                        albumInfo.expired = false;
                    } else if (currentDate.compareTo(endDate) == 1) {
                        albumInfo.expired = true;
                    } else {
                        albumInfo.expired = false;
                    }
                }
            }

            // Inserting at 0 matters because the observer that enqueueAlbumWork attaches right
            // after this binds to albums.get(0).
            albums.add(0, albumInfo);

            if (albumAdapter == null) {
                albumAdapter = new AlbumListAdapter(this, albums, this);
                albumRecyclerView.setAdapter(albumAdapter);
            } else {
                albumAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds to whichever album is at index 0 at call time, and every call adds another observer;
     * each observer takes only the updates of its own album. When progress reaches 100 the album is pointed at download.json, saved as last used, and the
     * "extend" topic is subscribed.
     */
    private void observeAlbumDownload() {
        // With an empty list nothing is bound, so on a first run the call from onCreate attaches
        // no observer and only the later call from enqueueAlbumWork does.
        if (albums == null || albums.size() == 0) {
            return;
        }
        final AlbumInfo albumInfo = albums.get(0);
        DownloadTracker.getInstance().getState().observe(this,
                new Observer<AlbumInfo>() {
                    @Override
                    public void onChanged(AlbumInfo updatedState) {
                        if (!updatedState.code.equals(albumInfo.code)) {
                            return;
                        }
                        int progress = updatedState.progress;
                        albumInfo.progress = progress;
                        albumInfo.downloadedCount = updatedState.downloadedCount;
                        albumInfo.imageCount = updatedState.imageCount;
                        albumInfo.downloaded = updatedState.downloaded;
                        albumInfo.singleSided = updatedState.singleSided;

                        // Progress 100 marks completion. The entry then switches to the folder's
                        // download.json, the file loadAlbumsFromStorage reads on the next launch.
                        if (progress == 100) {
                            String rootPath = AppUtils.getAlbumFolderPath(AlbumMainActivity.this);
                            albumInfo.jsonPath = rootPath + "/" + albumInfo.code + "/download.json";

                            AlbumPrefs.initPrefs();
                            AlbumPrefs.saveLastUsedAlbum(albumInfo);

                            subscribeToTopic("extend");
                        }

                        // Row 0 is redrawn on every matching update, not only at completion, so
                        // the row's progress advances step by step.
                        albumAdapter.notifyItemChanged(0);
                    }
                });

    }

    private void handleDeepLink() {
        // Opaque URIs are skipped because android.net.Uri throws UnsupportedOperationException
        // from getQueryParameter on them.
        Uri data = getIntent().getData();
        if (data == null || !data.isHierarchical()) {
            return;
        }
        // In onCreate this runs after loadAlbumsFromStorage, so a link to an album already on disk
        // gets the duplicate toast instead of a second fetch.
        if (data.getQueryParameter("code") != null) {
            String albumToken = data.getQueryParameter("code");
            if (albumToken != null) {
                downloadAlbumByCode(albumToken);
            }
        }
    }

    private void requestStoragePermissions() {
        // Folders are created here only when every permission is already held. Otherwise they are
        // created in onRequestPermissionsResult after the user answers, matched by request code 1.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            AppUtils.createAlbumFolder(this);
            AppUtils.createAppFolder();
            AppUtils.createPicturesFolder(getApplicationContext());
        }

    }

    /**
     * Writes into albums.get(0). A path posted, or kept from before, while no album is listed is
     * dropped.
     */
    private void observeStoryVideoPath() {
        VideoPathState.getInstance().getState().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String path) {
                if (albums.isEmpty()) {
                    return;
                }
                albums.get(0).storyVideoPath = path;
                albumAdapter.notifyItemChanged(0);
            }
        });
    }

    private void observePrintProgress() {
        // Each enqueueVideoBookWork calls this, so every album fetch adds another observer on the
        // same LiveData. Any status other than start, end or novideo leaves the indicator as it
        // is.
        DownloadState.getInstance().getState().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String status) {
                if (status.equalsIgnoreCase("start")) {
                    findViewById(R.id.alivePrintDownloadProgress).setVisibility(View.VISIBLE);
                } else if (status.equalsIgnoreCase("end") || (status.equalsIgnoreCase("novideo"))) {
                    findViewById(R.id.alivePrintDownloadProgress).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The duplicate check compares codes ignoring case, as the request URL uses the upper-cased
     * code.
     */
    private void downloadAlbumByCode(String albumCode) {
        // A code that is already listed stops here, before any request is sent or work is queued,
        // whether it came from a folder name on disk or an earlier fetch.
        if (albums.size() > 0) {
            for (int i = 0; i < albums.size(); i++) {
                if (albumCode.equalsIgnoreCase(albums.get(i).code)) {
                    Toast.makeText(getApplicationContext(), "Album already downloaded!!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        if (analytics != null) {
            analytics.logEvent("DOWNLOAD_ALBUM", "");
        }

        // Closed by onSuccess or onError, whichever the request ends in.
        showProgressDialog();
        // Set before the request thread starts, so even a fast reply finds the handler in place.
        messageHandler = new DownloadResultHandler();
        // The form body is empty; the upper-cased code travels in the URL path instead.
        FormBody params = new FormBody.Builder().build();
        String albumUrl = "https://api.photobook.example/creation/ealbum/" + albumCode.toUpperCase() + ".json";
        // 999 is the type that DownloadResultHandler acts on and that onError treats as an invalid
        // code.
        ApiRequestTask albumDownloadTask = new ApiRequestTask(getApplicationContext(), albumUrl, params, 999, this);
        // Runs the network call off the main thread so the UI is not blocked.
        Thread downloadThread = new Thread(albumDownloadTask);
        downloadThread.start();

        // Queued alongside the fetch rather than after it succeeds; its progress shows through
        // observePrintProgress.
        enqueueVideoBookWork(albumCode);
    }

    /**
     * Dialog for adding an album from the add button. When the list is empty, setupCodeInput wires
     * the same controls inline on the no-album screen instead.
     */
    private void showAlbumCodeDialog() {
        final Dialog dialog = new Dialog(this);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download);
        // The window attributes are copied so that only width and height change; they are applied
        // just before show.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // Full width, height fitted to content.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Button downloadButton = dialog.findViewById(R.id.buttonDialogDownloadGet);
        Button scanQrButton = dialog.findViewById(R.id.btnScanQr);

        final EditText codeInput = dialog.findViewById(R.id.edtAlbumCode);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String codeText = codeInput.getText().toString();
                // An empty code returns without closing the dialog. With no network the toast
                // shows and the dialog still closes.
                if (codeText.isEmpty()) {
                    return;
                }

                if (AppUtils.isNetworkAvailable(AlbumMainActivity.this)) {
                    hideKeyboard(codeInput);
                    downloadAlbumByCode(codeText);

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_check_internet), Toast
                            .LENGTH_SHORT).show();
                }
                // The click already runs on the main thread, so runOnUiThread cancels the dialog
                // immediately.
                runOnUiThread(new DismissDialogTask());
            }

            class DismissDialogTask implements Runnable {
                public void run() {
                    dialog.cancel();
                }
            }
        });
        scanQrButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes before the scanner opens; the scan result comes back to
                // onActivityResult under request code 2001.
                runOnUiThread(new DismissDialogTask());
                Intent qrIntent = new Intent(AlbumMainActivity.this, ScanActivity.class);
                startActivityForResult(qrIntent, 2001);
            }

            class DismissDialogTask implements Runnable {
                public void run() {
                    dialog.cancel();
                }
            }
        });
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * Viewing and sharing both route expired albums here; the positive button leads to
     * onExtendValidity.
     */
    private void showExpiredDialog(final AlbumInfo albumInfo) {
        new AlertDialog.Builder(this).setTitle("ALBUM VALIDITY EXPIRED").setMessage(
                "The validity of this album has expired. Please extend validity to View or Share album.").setPositiveButton("Extend Validity", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onExtendValidity(albumInfo);
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }


    /**
     * Returns true when the context or the array is null, and for an empty array. Otherwise it
     * returns false at the first permission not granted; for example, storage granted but camera
     * denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Does nothing when no dialog exists or it is already closed. onSuccess and onError call this
     * for every reply, including the 888 counter request, which never opened one.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initAds() {
        // The completion listener is empty; nothing in this activity waits for initialization to
        // finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    private void fetchRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // Remote values are fetched at most once an hour; between fetches, fetchAndActivate keeps
        // serving the cached values.
        configSettings.setMinimumFetchIntervalInSeconds(3600L);
        remoteConfig.setConfigSettingsAsync(configSettings.build());
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    task.getResult().booleanValue();
                    // Only statustoken is read, and only on success; otherwise
                    // AppConfig.statusToken keeps its previous value.
                    AppConfig.statusToken = remoteConfig.getString("statustoken");
                }
            }
        });
    }

    /**
     * Used only when the list is empty, for the code field and scan button on the no-album screen.
     */
    private void setupCodeInput() {
        Button downloadBtn = findViewById(R.id.buttonDialogDownloadGet);
        albumCodeInput = findViewById(R.id.edtAlbumCode);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String enteredCode = albumCodeInput.getText().toString();
                if (enteredCode == null) {
                    return;
                }
                if (enteredCode.isEmpty()) {
                    return;
                }
                if (AppUtils.isNetworkAvailable(AlbumMainActivity.this)) {
                    hideKeyboard(albumCodeInput);
                    downloadAlbumByCode(enteredCode);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_check_internet), Toast
                            .LENGTH_SHORT).show();
                }
            }
        });

        (findViewById(R.id.btnScanQr)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent qrIntent = new Intent(AlbumMainActivity.this, ScanActivity.class);
                startActivityForResult(qrIntent, 2001);
            }

        });

    }

    /**
     * Must run after setContentView; setupAlbumList and loadAlbumsFromStorage use the layouts and
     * the recycler view found here.
     */
    private void initViews() {
        fabAddAlbum = findViewById(R.id.fabAddAlbum);
        albumExistLayout = findViewById(R.id.llAlbumExist);
        noAlbumLayout = findViewById(R.id.llNoAlbum);
        videoStatusLayout = findViewById(R.id.btnVideoStatus);
        // Hidden by default; setupAlbumList shows it when the list is empty.
        noAlbumLayout.setVisibility(View.GONE);
        fabAddAlbum.setOnClickListener(new AddAlbumClickListener());
        albumRecyclerView = findViewById(R.id.recyclerViewAlbumList);
        downloadProgressBar = findViewById(R.id.progressBarAlbumMainLineDownload);
        downloadProgressBar.setIndeterminate(false);
        downloadProgressBar.setMax(100);
        videoStatusLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (analytics != null) {
                    analytics.logEvent("BOTTOM_VIDEO_STATUS", "CLICKED");
                }

                // Opening the video status screen also subscribes the device to the videostatus
                // messaging topic.
                subscribeToTopic("videostatus");
                Intent videosIntent = new Intent(AlbumMainActivity.this, VideoEditorMainActivity.class);
                startActivity(videosIntent);
            }
        });
        findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppConfig.demoMode = false;
                Toast.makeText(context, "Scan ", Toast.LENGTH_SHORT).show();
                Intent scanIntent = new Intent(AlbumMainActivity.this, ScanPhotoActivity.class);
                startActivity(scanIntent);
            }
        });

        findViewById(R.id.btnPreparePhotos).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent downloadIntent = new Intent(AlbumMainActivity.this, DownloadListActivity.class);
                startActivity(downloadIntent);
            }
        });

        findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent settingsIntent = new Intent(AlbumMainActivity.this, SettingsActivity.class);
                startActivity(settingsIntent);
            }
        });

        bottomSheetView = findViewById(R.id.bottom_sheet);
        infoSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        bottomViewBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomView));
        // Starts expanded; the arrow below then moves the panel between half-expanded and
        // collapsed.
        bottomViewBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomViewBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }
        });
        View bottomArrow = findViewById(R.id.bottomArrow);
        bottomArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any state other than half-expanded goes to half-expanded, and half-expanded goes
                // to collapsed. From the initial expanded state, clicks therefore give half,
                // collapsed, half, and so on.
                int targetState;
                if (bottomViewBehavior != null) {
                    if (bottomViewBehavior.getState() != BottomSheetBehavior.STATE_HALF_EXPANDED) {
                        targetState = BottomSheetBehavior.STATE_HALF_EXPANDED;
                    } else {
                        targetState = BottomSheetBehavior.STATE_COLLAPSED;
                    }
                } else {
                    targetState = BottomSheetBehavior.STATE_COLLAPSED;
                }
                bottomViewBehavior.setState(targetState);
            }
        });
    }

    /**
     * Recomputes the shared AppUtils.imageSize and the grid span, item width and spacing. The
     * sizes come from the current display metrics.
     */
    private void updateGridSize(int orientation) {
        int minWidth = AppUtils.dpToPx(this, 125);
        int maxWidth = AppUtils.dpToPx(this, 526);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Takes the shorter screen side less 20 px, capped at the 526 dp bound, so portrait and
        // landscape give the same value.
        int availableWidth = Math.min(maxWidth, Math.min(metrics.widthPixels, metrics.heightPixels) - 20);
        // A quarter of the adjusted width, capped at the 125 dp minWidth; for example, 500 px
        // available gives (500 + 6 - 24) / 4 = 120 px.
        int columnWidth = Math.min(minWidth, (availableWidth + 6 - 24) / 4);
        int maxItemSize = AppUtils.dpToPx(this, 100);
        int baseSize = AppUtils.dpToPx(this, 100);
        // Scales the 100 dp base by columnWidth / minWidth, so a column half of minWidth gives 50
        // dp. The min below keeps the result at most 100 dp.
        int scaledSize = baseSize * columnWidth / minWidth;
        AppUtils.imageSize = Math.min(maxItemSize, scaledSize);

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        int gridColumnWidth = screenHeight / gridUnit;
        int gridRowHeight = screenWidth / gridUnit;
        // The span is the screen width in pixels divided by gridUnit (100); for example, 1080 px
        // gives 10 columns.
        spanCount = gridRowHeight;

        // Widths under 200 px would give 0 or 1 columns, so both are raised to 2.
        if (spanCount == 0 || spanCount == 1) {
            spanCount = 2;
        }

        // Continuing the example, 1080 / 10 = 108 px per item and spacing (int)(108 * 0.058441557)
        // = 6 px.
        itemWidth = screenWidth / spanCount;
        itemSpacing = (int) (itemWidth * 0.058441557F);
    }

    /**
     * When no app can handle the intent, the user gets a toast instead of an
     * ActivityNotFoundException.
     */
    private void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.unable_to_open_pdf_file), Toast.LENGTH_SHORT).show();
        }
    }

    private void showRatingPrompt() {
        // Shown once the open counter reaches 3 and the app is not marked rated. Later leaves it
        // unrated, so the prompt can come back on a later onCreate.
        if (ratingHelper.getAppOpenedCounter() >= 3 && !ratingHelper.isAppRated()) {
            final DialogLayoutRatingBinding dialogBinding = DialogLayoutRatingBinding.inflate(LayoutInflater.from(context));
            final Dialog ratingDialog = new Dialog(context, R.style.RateDialog);

            // Status bar colour and light status bar flags are applied only from API 23 (M) on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ratingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int uiOptions = ratingDialog.getWindow().getDecorView().getSystemUiVisibility();
                ratingDialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
                uiOptions = uiOptions ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //Bitwise Xor Operation to
                // toggle LIGHT_STATUS_BAR flag.
                ratingDialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }

            // Neither back nor an outside touch closes the dialog; only its two buttons do.
            ratingDialog.setCancelable(false);
            ratingDialog.setCanceledOnTouchOutside(false);
            ratingDialog.setContentView(dialogBinding.getRoot());
            ratingDialog.show();
            dialogBinding.btnLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfig.isEnabled = false;
                    ratingDialog.dismiss();
                }
            });

            dialogBinding.btnRateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfig.isEnabled = false;
                    // Marking the app rated before opening the store stops the prompt on later
                    // launches.
                    ratingHelper.setAppRated(context);
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    ratingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Writes the album code, time and device to the Firestore fcmdetails collection, but only
     * after the messaging token is known, so each document links an album to this device's token.
     */
    private void registerAlbumForNotifications(String albumCode) {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();

        final Map<String, Object> data = new HashMap<>();
        data.put("albumcode", albumCode);
        data.put("datetime", Timestamp.now());
        data.put("device", "android");

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed token fetch is logged and nothing is written.
                if (!task.isSuccessful()) {
                    Log.w("AlbumMainActivity", "Fetching FCM registration token failed", task.getException());
                    return;
                }
                String token = task.getResult();
                // The token is added inside the callback because it is only known here; the
                // success and failure listeners on the write are empty.
                if (token != null) {
                    data.put("fcmtoken", token);
                    Task<DocumentReference> ref =
                            db.collection("fcmdetails").add(data);
                    ref.addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {

                        }
                    });
                    ref.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                        }
                    });
                }
            }
        });


    }

    /**
     * Shows the no-album screen only when the list is empty. It is hidden again by
     * DownloadResultHandler after a successful fetch, not by this method.
     */
    private void setupAlbumList() {
        if (albums.size() == 0) {
            noAlbumLayout.setVisibility(View.VISIBLE);
            setupCodeInput();
        }

        // Vertical and not reversed, so index 0 appears at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
        		LinearLayoutManager.VERTICAL,
                false);
        
        albumRecyclerView.setLayoutManager(layoutManager);
        albumRecyclerView.setNestedScrollingEnabled(false);
        albumRecyclerView.setHasFixedSize(false);
        
        // The first call creates the adapter over the shared albums list; later calls reuse it and
        // only refresh it.
        if (albumAdapter == null) {
            albumAdapter = new AlbumListAdapter(this, albums, this);
            albumRecyclerView.setAdapter(albumAdapter);
        } else {
            albumAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds albums from the album root, with one entry per subfolder that holds a
     * download.json. Files at the root and folders without download.json are skipped.
     */
    private void loadAlbumsFromStorage() {
        albums.clear();
        String rootPath = AppUtils.getAlbumFolderPath(this);
        File albumDirectory = new File(rootPath);
        File[] albumFolders = albumDirectory.listFiles();

        // listFiles returns null when the path is missing or unreadable. That case and an empty
        // folder both leave the list empty and show the no-album screen.
        if (albumFolders == null || albumFolders.length <= 0) {
            setupAlbumList();
            return;
        }
        for (int i = 0; i < albumFolders.length; i++) {
            if (!albumFolders[i].isDirectory()) {
                continue;
            }

            File parentFile = new File(albumFolders[i].toString());
            File jsonFile = new File(rootPath + "/" +
                    parentFile.getName() + "/download.json");
            AlbumInfo albumInfo = new AlbumInfo();
            boolean showAlbum = false;
            if (jsonFile.exists()) {
                // An album with a download file is listed even if reading it fails
                showAlbum = true;
                try {
                    FileInputStream fis = new FileInputStream(jsonFile);
                    FileChannel fc = fis.getChannel();
                    // The whole file is mapped read-only and decoded with the platform default
                    // charset.
                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    String jsonString = Charset.defaultCharset().decode(bb).toString();
                    fis.close();
                    JSONObject downloadData = new JSONObject(jsonString);
                    boolean isDownloaded = downloadData.getBoolean("isdownloaded");
                    // The album code is the folder name, not a field read from the file.
                    albumInfo.code = albumFolders[i].getName();
                    albumInfo.imageCount = downloadData.getInt("noifimages");
                    albumInfo.title = downloadData.getString("albumtitle");
                    albumInfo.singleSided = false;
                    albumInfo.expired = false;

                    if (downloadData.has("SingleSided") && downloadData.getBoolean(
                            "SingleSided")) {
                        albumInfo.singleSided = true;
                    }

                    albumInfo.downloaded = isDownloaded;
                    albumInfo.downloadedCount = downloadData.getInt("totalimagesdownloaded");

                    // A recorded story video counts only while its file is still on disk;
                    // otherwise the path is left blank.
                    if (downloadData.has("story_video_path")) {
                        File videoFile = new File(downloadData.getString("story_video_path"));
                        if (videoFile.exists()) {
                            albumInfo.storyVideoPath = downloadData.getString("story_video_path");
                        } else {
                            albumInfo.storyVideoPath = "";
                        }
                    } else {
                        albumInfo.storyVideoPath = "";
                    }

                    if (downloadData.has("EndDate")) {
                        Date currentDate = AppUtils.parseDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "yyyy-MM-dd");
                        Date endDate = AppUtils.parseDate(downloadData.getString("EndDate"), "yyyy-MM-dd");
                        if (endDate != null) {
                            if (currentDate.compareTo(endDate) == 0) {
                                albumInfo.expired = false;
                            } else if (currentDate.compareTo(endDate) == 1) {
                                albumInfo.expired = true;
                            } else {
                                albumInfo.expired = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (showAlbum) {
                albumInfo.rootPath = rootPath;
                albumInfo.coverPath =
                        rootPath + "/" + new File(albumFolders[i].toString()).getName() + "/cover.jpg";

                File coverFile = new File(albumInfo.coverPath);
                if (!coverFile.exists()) {
                    albumInfo.coverPath = "";
                }

                albumInfo.jsonPath = rootPath + "/" +
                        new File(albumFolders[i].toString()).getName() + "/download.json";

                // This pattern must match the one AlbumDateComparator parses; a date it cannot
                // parse makes the pair compare as equal.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

                // The sort key is the last-modified time of download.json.
                albumInfo.modifiedDate = dateFormat.format(Long.valueOf(jsonFile.lastModified()));
                albums.add(albumInfo);
            }
        }
        // Sorts newest first, because AlbumDateComparator reverses the date order.
        Collections.sort(albums, new AlbumDateComparator());
        setupAlbumList();
    }

    /**
     * Each call creates a new dialog and replaces the reference to the previous one, so
     * dismissProgressDialog closes only the latest.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
    }

    /**
     * Passes the code under the albumcode key, then attaches observeAlbumDownload while the new
     * album sits at index 0.
     */
    private void enqueueAlbumWork(String albumCode) {
        Data.Builder inputData = new Data.Builder();
        inputData.putString("albumcode", albumCode);
        Data inputPayload = inputData.build();
        OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(AlbumDownloadWorker.class);
        workBuilder.setInputData(inputPayload);
        workBuilder.addTag(downloadTag);
        albumWorkRequest = workBuilder.build();

        WorkManager.getInstance(this).enqueue(albumWorkRequest);

        observeAlbumDownload();
    }

    /**
     * Runs for every code sent from downloadAlbumByCode, with the same albumcode key and shared
     * tag as the album download.
     */
    private void enqueueVideoBookWork(String albumCode) {
        Data.Builder inputData = new Data.Builder();
        inputData.putString("albumcode", albumCode);
        Data inputPayload = inputData.build();
        OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(VideoBookDownloadWorker.class);
        workBuilder.setInputData(inputPayload);
        workBuilder.addTag(downloadTag);
        OneTimeWorkRequest workRequest = workBuilder.build();
        WorkManager.getInstance(this).enqueue(workRequest);

        try {
            // albumCodeInput is set only after setupCodeInput has run; a null field is skipped.
            if (albumCodeInput != null) {
                albumCodeInput.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        observePrintProgress();
    }

    private void openStoryTemplates(AlbumInfo albumInfo, RenderSettings renderSettings) {
        // The template screen receives the album as the data extra.
        Intent movieIntent = new Intent(context, StoryTemplateListActivity.class);
        movieIntent.putExtra("data", albumInfo);
        startActivity(movieIntent);
    }


    /**
     * The subscription runs asynchronously and its result is ignored; only exceptions thrown while
     * starting it are caught.
     */
    private void subscribeToTopic(String topicName) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topicName).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the code as the uniquecode form field with request type 888. The reply goes through
     * onSuccess to DownloadResultHandler, which acts only on 999, so nothing changes on screen.
     */
    private void incrementDownloadCounter(String albumCode) {
        try {
            FormBody.Builder paramsBuilder = new FormBody.Builder();
            paramsBuilder.add("uniquecode", albumCode);
            FormBody params = paramsBuilder.build();

            String url = "https://api.photobook.example/creation/services" +
                    "/updateAlbumDownloadCounter";

            ApiRequestTask task = new ApiRequestTask(getApplicationContext(), url, params, 888,
                    this);
            Thread thread = new Thread(task);
            thread.start();
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The content URI comes from FileProvider, whose authority here is the lower-cased package
     * name plus .provider. A mismatch with the declared provider makes getUriForFile throw, which
     * the catch below prints.
     */
    private void openPdf(String path) {
        Intent pdfIntent = new Intent("android.intent.action.VIEW");
        // The viewer is not kept in the back stack.
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        try {
            File pdfFile = new File(path);
            Uri pdfUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName()
                    .toLowerCase() + ".provider", pdfFile);
            pdfIntent.setDataAndType(pdfUri, "application/pdf");
            // Without the read grant the receiving app cannot read the content URI.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Goes through startActivitySafely, so a device without a PDF viewer shows a toast
            // instead.
            startActivitySafely(Intent.createChooser(pdfIntent, this.getString(R.string.open_pdf_file)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs the album's code.json in its folder; without it, or without network, nothing happens
     * and no message is shown. The file is read and parsed first, and any failure stops here
     * before the payment screen opens with the code as album_id.
     */
    @Override
    public void onExtendValidity(AlbumInfo albumInfo) {
        String rootPath = AppUtils.getAlbumFolderPath(AlbumMainActivity.this);
        String jsonPath = rootPath + "/" + albumInfo.code + "/" + albumInfo.code + ".json";
        final File jsonFile = new File(jsonPath);
        if (!jsonFile.exists()) {
            return;
        }
        try {
            FileInputStream inputStream = new FileInputStream(jsonFile);
            FileChannel channel = inputStream.getChannel();
            MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0,
                    channel.size());
            String jsonString = Charset.defaultCharset().decode(byteBuffer).toString();
            inputStream.close();
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.has("EndDate");

            if (AppUtils.isNetworkAvailable(AlbumMainActivity.this)) {
                if (analytics != null) {
                    analytics.logEvent("EXTEND_VALIDITY", "");
                }
                Intent paymentIntent = new Intent(AlbumMainActivity.this,
                        PaymentActivity.class);
                paymentIntent.putExtra("album_id", albumInfo.code);
                startActivity(paymentIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Albums not yet downloaded get a toast and expired ones get the extend dialog. Only the rest
     * open in the viewer, under request code 104.
     */
    @Override
    public void onViewAlbum(AlbumInfo albumInfo) {
        if (!albumInfo.downloaded) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.album_not_downloaded), Toast.LENGTH_SHORT).show();
            return;
        }
        if (albumInfo.expired) {
            showExpiredDialog(albumInfo);
        } else {
            String rootPath = AppUtils.getAlbumFolderPath(this);
            // The viewer gets code.json, the fetched album description written by
            // DownloadResultHandler, not download.json.
            String jsonPath = rootPath + "/" + albumInfo.code + "/" + albumInfo.code + ".json";
            albumInfo.rootPath = rootPath;
            albumInfo.jsonPath = jsonPath;

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            // lastModified is 0 for a missing file, so modifiedDate then formats the epoch while
            // the branch below shows the wait toast.
            albumInfo.modifiedDate = dateFormat.format(Long.valueOf(new File(jsonPath).lastModified()));

            // code.json exists only after a successful fetch has written it; until then the user
            // gets the please-wait toast.
            if (!new File(jsonPath).exists()) {
                Toast.makeText(getApplicationContext(), getString(R.string.please_wait), Toast
                        .LENGTH_SHORT).show();
            } else {
                if (analytics != null) {
                    analytics.logEvent("ALBUM_VIEW", "");
                }
                Intent viewerIntent = new Intent(AlbumMainActivity.this,
                        AlbumViewerActivity.class);
                viewerIntent.putExtra("album_data", albumInfo);
                viewerIntent.putExtra("slide_show_on", false);
                viewerIntent.putExtra("PageNo", "");
                viewerIntent.putExtra("VideoNo", "");
                startActivityForResult(viewerIntent, 104);
            }
        }
    }

    @Override
    public void onDeleteAlbum(final AlbumInfo albumInfo) {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setTitle(getString(R.string.delete)).setMessage(getString(R.string.do_you_want_to_delete)).setPositiveButton(getString(R.string.yes_delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                String rootPath = AppUtils.getAlbumFolderPath(AlbumMainActivity.this);

                String albumPath = rootPath + "/" + albumInfo.code + "/";
                File albumDirectory = new File(albumPath);
                // The list is rebuilt from disk rather than having one entry removed, which
                // re-sorts it and shows the no-album screen if nothing is left.
                deleteRecursively(albumDirectory);
                loadAlbumsFromStorage();
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The base
     * gets a trailing separator, so a sibling such as albums2 does not count as inside albums, and
     * the base folder itself fails too.
     */
    private static boolean isInsideFolder(File baseFolder, File target) throws IOException {
        String basePath = baseFolder.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Children are deleted before their folder because File.delete removes only empty directories.
     * Delete failures are not reported.
     */
    void deleteRecursively(File directoryOrFile) {
        if (directoryOrFile.isDirectory()) {
            for (File child : directoryOrFile.listFiles()) {
                deleteRecursively(child);
            }
        }
        directoryOrFile.delete();
    }

    /**
     * Called for both 999 and 888 replies. The message carries the request type as what and the
     * body as obj, and the handler processes it on the main thread.
     */
    @Override
    public void onSuccess(int requestType, String responseBody) {
        dismissProgressDialog();
        Message responseMessage = Message.obtain();
        responseMessage.what = requestType;
        responseMessage.obj = responseBody;
        messageHandler.sendMessage(responseMessage);

    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // The -99 message is ignored by DownloadResultHandler; it only acts on 999. Only a failed
        // album request (999) reads as an invalid code; the counter request (888) fails silently.
        dismissProgressDialog();

        Message errorMessageObj = Message.obtain();
        errorMessageObj.what = -99;
        messageHandler.sendMessage(errorMessageObj);
        if (errorCode != 999) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), "Invalid Album Code", Toast
                        .LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onShareAlbum(final AlbumInfo albumInfo) {
        if (albumInfo.expired) {
            showExpiredDialog(albumInfo);
        } else {
            try {
                if (analytics != null) {
                    analytics.logEvent("ALBUM_SHARE", "");
                }
                String shareMessage = "Hey!! Check out Album *" + albumInfo.title + "* \nDownload '" +
                        getString(R.string.app_name) + "' app to view it.  \n\nAndroid Appe: \n" +
                        "https://play.google" +
                        ".com/store/apps/details?id=" + getPackageName().toLowerCase() + " \n\n" +
                        "Ios App : https://itunes.apple.com/app/idYOUR_IOS_APP_ID?mt=8\n\n" +
                        "Album Access Code: *" + albumInfo.code + "*";

                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name));
                shareIntent.putExtra("android.intent.extra.TEXT", shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Share Via"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * input_method is the system service name for the input method manager; any failure is printed
     * and ignored.
     */
    protected void hideKeyboard(EditText editText) {
        try {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreatePdf(AlbumInfo albumInfo) {
        if (!albumInfo.downloaded) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.album_not_downloaded), Toast.LENGTH_SHORT).show();
            return;
        }
        String rootPath = AppUtils.getAlbumFolderPath(AlbumMainActivity.this);
        rootPath = rootPath + "/" + albumInfo.code;
        String pdfPath = rootPath + "/" + albumInfo.code + ".pdf";
        if (new File(pdfPath).exists()) {
            openPdf(pdfPath);
        } else {
            AlbumSettings albumSettings = new AlbumSettings();
            File jsonFile = new File(rootPath + "/" + albumInfo.code + ".json");
            if (!jsonFile.exists()) {
                return;
            }
            ArrayList<String> albumImagePaths = new ArrayList<>();
            try {
                FileInputStream inputStream = new FileInputStream(jsonFile);
                FileChannel channel = inputStream.getChannel();
                MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0,
                        channel.size());
                String jsonString = Charset.defaultCharset().decode(byteBuffer).toString();
                inputStream.close();
                JSONObject jsonObject = new JSONObject(jsonString);
                // Each value under Images is a path relative to the album folder; pages follow the
                // order in which the JSON object returns its keys.
                JSONObject imagesObject = jsonObject.getJSONObject("Images");
                Iterator<String> imageKeys = imagesObject.keys();
                while (imageKeys.hasNext()) {
                    String key = imageKeys.next();
                    String imagePath = (String) imagesObject.get(key);
                    imagePath = rootPath + "/" + imagePath;
                    albumImagePaths.add(imagePath);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.try_again),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Fixed settings: A4, stretched images, page x of n numbering, no password, quality
            // 100, no margins, and a file named after the album code.
            albumSettings.setImages(albumImagePaths);
            albumSettings.setPageSize("A4");
            albumSettings.setImageScaleType("stretch_image");
            albumSettings.setPageNumberStyle("pg_num_style_page_x_of_n");
            albumSettings.setPassword("");
            albumSettings.setPasswordProtected(false);
            albumSettings.setQuality("100");
            albumSettings.setFileName(albumInfo.code);
            albumSettings.setMargins(0, 0, 0, 0);
            PdfCreationTask pdfCreationTask = new PdfCreationTask(albumSettings,
                    rootPath + "/", this);
            pdfCreationTask.execute(new String[0]);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan starting with "http" is treated as a link and its "code"
        // parameter is used; if that parameter is absent, nothing happens. Any other text is used
        // as the code itself.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            String scannedCode = data.getStringExtra("qr_data");
            if (scannedCode.startsWith("http")) {
                Uri qrUri = Uri.parse(scannedCode);
                scannedCode = qrUri.getQueryParameter("code");
            }
            if (scannedCode != null) {
                downloadAlbumByCode(scannedCode);
            }
        }

    }

    /**
     * Grid sizes are recomputed only when the orientation actually changes; the -1 start makes the
     * first call always recompute.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            updateGridSize(orientation);
        }
    }

    /**
     * Order matters here. The context and views exist before loading, the list is loaded before
     * the download observer binds index 0 and before the deep link's duplicate check, and
     * ratingHelper is set before showRatingPrompt reads it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_album_main);
        context = this;
        // Runs before any album folder path is built below.
        AppUtils.initRootPath(this);
        analytics = new AnalyticsTracker(this);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        initViews();
        ratingHelper = new PrefsManager(context);
        // The keyboard does not open on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        fetchRemoteConfig();
        loadAlbumsFromStorage();
        observeAlbumDownload();
        requestStoragePermissions();
        observeStoryVideoPath();
        handleDeepLink();
        subscribeToTopic("ealbum");
        showRatingPrompt();
        initAds();
    }

    /**
     * For id 0 this builds a cancelable horizontal progress dialog with a 0-100 range; any other
     * id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage("Please wait...");
                loadingDialog.setIndeterminate(false);
                loadingDialog.setMax(100);
                // A 0-100 bar.
                loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                loadingDialog.setCancelable(true);
                loadingDialog.show();
                return loadingDialog;
            default:
                return null;
        }
    }

    /**
     * Checks only request code 1 and the first permission, write storage. If the request was
     * interrupted and the arrays came back empty, permissions[0] throws and the catch swallows it.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == 1 && ContextCompat.checkSelfPermission(this,
                    permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                AppUtils.createAppFolder();
                AppUtils.createAlbumFolder(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks adding an album while the newest one is still downloading; with an empty list the
     * dialog opens straight away.
     */
    class AddAlbumClickListener implements View.OnClickListener {
        AddAlbumClickListener() {
        }

        public void onClick(View v) {
            if (albums != null && albums.size() != 0) {
                if (!albums.get(0).downloaded) {
                    Toast.makeText(getApplicationContext(), getString(R.string.wait_for_download_to_finish), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            showAlbumCodeDialog();
        }
    }

    /**
     * Created in downloadAlbumByCode on the main thread, so its messages run there; only what 999
     * is handled.
     */
    class DownloadResultHandler extends Handler {
        DownloadResultHandler() {
        }

        public void handleMessage(Message msg) {
            if (msg.what == 999) {
                String responseString = (String) msg.obj;
                if (responseString == null) {
                    return;
                }
                try {
                    JSONObject albumJson = null;
                    // Surrounding whitespace is trimmed before parsing; a body that is not a JSON
                    // object leads to the try-again toast.
                    albumJson = new JSONObject(responseString.trim());
                    try {
                        noAlbumLayout.setVisibility(View.GONE);
                        albumRecyclerView.setVisibility(View.VISIBLE);
                        String albumFolderPath = AppUtils.getAlbumFolderPath(AlbumMainActivity.this);
                        String rootPath = albumFolderPath + "/" + albumJson.getString("UniqueCode");
                        File albumFolder = new File(albumFolderPath);
                        File albumDirectory = new File(rootPath);
                        File jsonFile = new File(rootPath + "/" + albumJson.getString("UniqueCode") + ".json");
                        // UniqueCode comes from the reply and becomes both a folder name and a
                        // file name, so both paths must resolve inside the album root. For
                        // example, a code of ../x fails the check and nothing is written.
                        if (!isInsideFolder(albumFolder, albumDirectory) || !isInsideFolder(albumFolder, jsonFile)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        albumDirectory.mkdirs();
                        // The reply is saved as code.json, the file that the viewer, info sheet,
                        // extend and PDF actions read later.
                        BufferedWriter writer = new BufferedWriter(new FileWriter(jsonFile));
                        writer.write(albumJson.toString());
                        writer.close();
                        Toast.makeText(getApplicationContext(), getString(R.string.download_will_start_shortly), Toast.LENGTH_LONG).show();
                        // Order matters: the entry goes to index 0 before enqueueAlbumWork
                        // attaches its observer to index 0.
                        addAlbumFromJson(albumJson);
                        enqueueAlbumWork(albumJson.getString("UniqueCode"));
                        registerAlbumForNotifications(albumJson.getString("UniqueCode"));
                        incrementDownloadCounter(albumJson.getString("UniqueCode"));
                    } catch (Exception e) {
                        // Any file or JSON error here shows the exception message; steps already
                        // done, such as writing the file, stay in place.
                        Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sorts by modifiedDate, newest first, because it compares the second album's date against the
     * first: one modified later sorts ahead of one modified earlier. A date that fails to parse
     * makes the pair compare as equal.
     */
    public class AlbumDateComparator implements
            Comparator<AlbumInfo> {
        public int compare(AlbumInfo albumInfo1, AlbumInfo albumInfo2) {
            SimpleDateFormat albumDateFormatter = new SimpleDateFormat(
                    "yyyy-MM-dd-HH:mm:ss", Locale.US);
            try {
                return albumDateFormatter.parse(albumInfo2.modifiedDate)
                        .compareTo(
                                albumDateFormatter.parse(albumInfo1.modifiedDate));
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * onReset shows the shared progress dialog; onComplete closes it, then opens the new file or
     * reports the failure.
     */
    @Override
    public void onReset() {
        showProgressDialog();
    }

    @Override
    public void onComplete(boolean success, String path) {
        dismissProgressDialog();
        if (success) {
            Toast.makeText(getApplicationContext(), getString(R.string.pdf_created), Toast
                    .LENGTH_SHORT).show();
            openPdf(path);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.pdf_creation_failed), Toast
                    .LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(String data, int requestType) {
        if (requestType == 999) {
            try {
                JSONObject responseJson = new JSONObject(data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Builds a bottom sheet from the album's code.json with the studio name, a dialable contact
     * number, the end date linked to onExtendValidity, and a profile button. Each part is hidden
     * when its field is missing or blank, and the profile button also for PhotographerId 0. Any
     * read or parse error shows nothing.
     */
    @Override
    public void onAlbumInfo(final AlbumInfo albumInfo) {
        String rootPath = AppUtils.getAlbumFolderPath(AlbumMainActivity.this);
        String jsonPath = rootPath + "/" + albumInfo.code + "/" + albumInfo.code + ".json";
        final File jsonFile = new File(jsonPath);

        if (!jsonFile.exists()) {
            return;
        }
        if (analytics != null) {
            analytics.logEvent("ALBUM_INFO", "");
        }
        if (infoSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            infoSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View infoSheetView =
                this.getLayoutInflater().inflate(R.layout.dialog_album_info, null);
        try {
            FileInputStream inputStream = new FileInputStream(jsonFile);
            FileChannel channel = inputStream.getChannel();
            MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0,
                    channel.size());
            String jsonString = Charset.defaultCharset().decode(byteBuffer).toString();
            inputStream.close();
            final JSONObject details = new JSONObject(jsonString);
            if (details.has("StudioName") && !details.getString("StudioName").equalsIgnoreCase("")) {
                ((TextView) infoSheetView.findViewById(R.id.tvPhotoGrapherName)).setText(details.getString("StudioName"));
            } else {
                (infoSheetView.findViewById(R.id.tvPhotoGrapherName)).setVisibility(View.GONE);
            }

            if (details.has("StudioContactNumber") && !details.getString("StudioContactNumber").equalsIgnoreCase("")) {
                ((TextView) infoSheetView.findViewById(R.id.tvContactNumber)).setText(details.getString("StudioContactNumber"));
                (infoSheetView.findViewById(R.id.tvContactNumber)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        try {
                            intent.setData(Uri.parse("tel:" + details.getString("StudioContactNumber")));
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                (infoSheetView.findViewById(R.id.tvContactNumber)).setVisibility(View.GONE);
            }

            if (details.has("EndDate")) {
                ((TextView) infoSheetView.findViewById(R.id.tvExpireOn)).setText(
                        "Expire On : " + details.getString("EndDate") + " ( Extend Validity)");
                (infoSheetView.findViewById(R.id.tvExpireOn)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onExtendValidity(albumInfo);
                    }
                });
            } else {
                (infoSheetView.findViewById(R.id.tvExpireOn)).setVisibility(View.GONE);
            }

            String photographerId = "";
            if (details.has("PhotographerId")) {
                photographerId = details.getString("PhotographerId");
            }

            if (photographerId != null && !photographerId.trim().equals("") && !photographerId
                    .equalsIgnoreCase("0")) {
                final String id = photographerId;
                (infoSheetView.findViewById(R.id.btnProfile)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (analytics != null) {
                            analytics.logEvent("PHOTOGRAPHER_PROFILE", "");
                        }
                        Intent intent = new Intent(AlbumMainActivity.this,
                                PhotographerProfile.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }
                });
            } else {
                (infoSheetView.findViewById(R.id.btnProfile)).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        // The close listener reads infoBottomSheet at click time, after the assignment below has
        // run.
        infoSheetView.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                infoBottomSheet.hide();
                infoBottomSheet.dismiss();
            }
        });
        infoBottomSheet = new BottomSheetDialog(this);
        infoBottomSheet.setContentView(infoSheetView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            infoBottomSheet.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The parent exists only after setContentView; making it transparent leaves the inflated
        // layout's own background visible.
        View parent = (View) infoSheetView.getParent();
        parent.setBackgroundColor(getResources().getColor(
                android.R.color.transparent));
        infoBottomSheet.show();
        // Resetting the field on dismiss keeps it null whenever no info sheet is showing.
        infoBottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                infoBottomSheet = null;
            }
        });
    }

    @Override
    public void onViewVideoStory(AlbumInfo album) {
        if (UiUtils.isNetworkAvailable()) {
            openStoryTemplates(album, null);
        } else {
            Toast.makeText(context, "No Internet Connection!!!", Toast.LENGTH_SHORT).show();
        }
    }


}
