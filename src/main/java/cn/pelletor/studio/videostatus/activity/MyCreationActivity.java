/*
 * Reads the app's download folder and presents the finished videos in a two-column grid. initViews
 * builds the grid over the shared creations list and calls loadCreations, which sorts the folder
 * newest first and turns each video file into a RenderSettings entry with name, paths and
 * dimensions. A tap hands that entry to ShareVideoActivity, and a long press deletes it, through a
 * MediaStore delete request on Android 11 and later or through a confirmation dialog on older
 * versions. The MediaStore path finishes in onActivityResult, which relies on selectedPosition
 * saved by the long press and on request code 13.
 */
package cn.pelletor.studio.videostatus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.adapter.VideoGridAdapter;
import cn.pelletor.studio.filetools.MediaUtils;
import cn.pelletor.studio.filetools.UiUtils;
import cn.pelletor.studio.listener.GridItemListener;
import cn.pelletor.studio.model.RenderSettings;

import com.pelletor.ealbum.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the saved videos in a grid and lets the user open or delete them.
 */
public class MyCreationActivity extends AppCompatActivity implements GridItemListener {
    public GridLayoutManager gridManager;
    public RecyclerView recyclerView;
    public VideoGridAdapter videoAdapter;
    public ArrayList<RenderSettings> creations = new ArrayList<>();
    public LinearLayout emptyView;
    ImageView backButton;
    TextView titleText;
    public Activity activity;
    public Context context;
    private Button refreshButton;
    /**
     * Set by onItemLongClick and read in onActivityResult, since the MediaStore delete result
     * arrives without the position.
     */
    int selectedPosition = 0;
    CardView progressCard;

    // Sorts files newest first by last modified time.
    class FileDateComparator implements Comparator<File> {
        /**
         * Each timestamp is formatted to whole seconds and parsed back, so files changed within
         * the same second compare equal. Comparing the second file's date with the first gives
         * descending order: a file from 10:00:05 sorts ahead of one from 10:00:02, and a parse
         * failure counts as equal.
         */
        @Override
        public int compare(File f1, File f2) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US);
            String firstDate = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(f1.lastModified());
            String secondDate = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(f2.lastModified());

            try {
                Date date1 = sdf.parse(secondDate);
                Date date2 = sdf.parse(firstDate);
                return date1.compareTo(date2);
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    private void loadCreations() {
        progressCard.setVisibility(View.VISIBLE);
        // listFiles returns null when the folder is missing or can't be read, which falls through
        // to the empty view below.
        File[] files = new File(UiUtils.getDownloadDir(activity)).listFiles();

        if (files != null && files.length > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            Arrays.sort(files, new FileDateComparator());

            for (File file : files) {
                try {
                    if (MediaUtils.isVideoFile(file.getPath())) {

                        // Files of 1024 bytes or less are left out of the grid.
                        if (file.length() > 1024) {
                            RenderSettings renderSettings = new RenderSettings();
                            String fileName = file.getName();
                            // Keeps the text before the last underscore as the title, e.g.
                            // "trip_01.mp4" gives "trip"; without one, the text before the
                            // extension, e.g. "trip.mp4" gives "trip".
                            fileName = fileName.substring(0, fileName.contains("_") ? fileName.lastIndexOf("_") : fileName.lastIndexOf("."));
                            renderSettings.setName(fileName);
                            renderSettings.setThumbnailPath(file.getPath());
                            renderSettings.setInputPath(file.getPath());
                            // A failing setDataSource and a missing metadata value both end in
                            // IllegalArgumentException, since parseInt on null throws
                            // NumberFormatException, a subclass; the catch below then skips that
                            // file and the loop goes on.
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(file.getPath());
                            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

                            // Swap dimensions for portrait videos
                            if (rotation == 90 || rotation == 270) {
                                // The swap works by difference: 1920x1080 gives temp 840, then
                                // width 1080 and height 1920.
                                int temp = width - height;
                                width = width - temp;
                                height = height + temp;
                            }

                            // Width goes into setHeight and height into setWidth, so an unrotated
                            // 1920x1080 file is stored with height 1920 and width 1080.
                            renderSettings.setHeight(width);
                            renderSettings.setWidth(height);
                            renderSettings.setMute(false);
                            renderSettings.setLoop(false);
                            // Each entry starts unmuted, not looping, with trim "0".
                            renderSettings.setTrim("0");

                            creations.add(renderSettings);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            // A single notify after the loop refreshes the grid with every entry added.
            videoAdapter.notifyDataSetChanged();
        } else {

            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        progressCard.setVisibility(View.GONE);
    }

    private void initViews() {
        progressCard = findViewById(R.id.cvProgress);
        backButton = findViewById(R.id.backImg);
        recyclerView = findViewById(R.id.rvTemplates);
        emptyView = findViewById(R.id.llNoData);
        refreshButton = findViewById(R.id.btnRefresh);
        titleText = findViewById(R.id.videoNameTxt);

        titleText.setText(activity.getString(R.string.my_collection));

        gridManager = new GridLayoutManager(activity, 2);

        recyclerView.setLayoutManager(gridManager);
        // creations is handed to the adapter and then changed in place, so each later change is
        // followed by notifyDataSetChanged.
        videoAdapter = new VideoGridAdapter(activity, creations, this, true);

        recyclerView.setAdapter(videoAdapter);
        // The refresh button opens VideoEditorMainActivity and finishes this screen rather than
        // scanning again.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(activity, VideoEditorMainActivity.class);
                startActivity(homeIntent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loadCreations();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(activity, ShareVideoActivity.class);
        intent.putExtra("template", creations.get(position));
        intent.putExtra("export", false);
        startActivity(intent);
    }

    // Deletes the video: through a MediaStore request on Android 11+, otherwise after a confirmation dialog.
    @Override
    public void onItemLongClick(View view, int position) {
        selectedPosition = position;

        // The file path is mapped to a MediaStore id and the system delete prompt is started with
        // request code 13; the grid changes only when onActivityResult reports the outcome.
        // findMediaId yields 0 when no row matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            long videoId = findMediaId(new File(creations.get(position).getInputPath()).getAbsolutePath(), context);
            Uri collection = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), videoId);
            ArrayList<Uri> deleteUris = new ArrayList<>();
            deleteUris.add(collection);

            try {
                startIntentSenderForResult(MediaStore.createDeleteRequest(getContentResolver(), deleteUris).getIntentSender(), 13, null, 0, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Dialog confirmDialog = new Dialog(activity);

            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            confirmDialog.setContentView(R.layout.delete_confirmation_dialog);
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmDialog.setCanceledOnTouchOutside(true);

            // The window attributes are copied, set to wrap content and applied after show(), so
            // the dialog takes the size of its layout.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(confirmDialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            confirmDialog.setCancelable(true);

            ImageView closeButton = confirmDialog.findViewById(R.id.imgClose);
            Button yesButton = confirmDialog.findViewById(R.id.btnYes);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The entry is removed only if deleteFile returns without throwing; a
                        // failure is logged and the list stays as it was.
                        MediaUtils.deleteFile(creations.get(position).getInputPath());
                        creations.remove(position);
                        videoAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("FILE", "onLongClicked: " + ex.toString());
                    }

                    // Deleting the last video swaps the grid for the empty view.
                    if (creations.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    confirmDialog.dismiss();
                }
            });

            confirmDialog.show();
            confirmDialog.getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void showBanner() {

    }

    @Override
    public void hideBanner() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "onActivityResult: RESULT");
        if (requestCode == 13) {
            // Any result other than RESULT_CANCELED counts as a deletion and removes the entry
            // stored in selectedPosition.
            if (resultCode != Activity.RESULT_CANCELED) {
                creations.remove(selectedPosition);
                videoAdapter.notifyDataSetChanged();

                if (creations.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mycreation_list);

        try {
            // Keeps the screen on while this screen is shown; a failure here is only logged.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // activity and context must be set before initViews, which builds the views and the
        // adapter with them.
        activity = MyCreationActivity.this;
        context = activity;
        initViews();
    }

    /**
     * Looks up the MediaStore Files row whose DATA column equals fPath and returns its _ID. With
     * no match or a null cursor the result stays 0, and with several rows the last one read wins.
     */
    public long findMediaId(String fPath, Context context) {
        long id = 0;

        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        String selection = MediaStore.Files.FileColumns.DATA + "=?";
        String[] selectionArgs = {fPath};
        String[] projection = {MediaStore.Files.FileColumns._ID};

        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
            }
            cursor.close();
        }

        return id;
    }
}
