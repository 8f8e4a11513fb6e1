/*
 * Works in two parts once an album is known. A network request fills templates and the grid, while
 * LoadStoryTask reads the album JSON into pagePaths and writes numbered JPEGs into the album's
 * images folder. The image numbers follow minImages: img_0 is the front cover, img_1 to img_28 are
 * body images, and img_29 is the back cover. Body images are saved through saveScaledImage, which
 * records them in generatedPaths so fillRandomPages can reuse them. A tap waits for that task to
 * finish, then opens the template at once or after TemplateDownloadTask fetches it.
 */
package cn.pelletor.studio.movie;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.filetools.AlbumPrefs;
import cn.pelletor.studio.filetools.MediaUtils;
import cn.pelletor.studio.filetools.UiUtils;
import cn.pelletor.studio.filetools.ZipExtractor;
import cn.pelletor.studio.listener.GridItemListener;
import cn.pelletor.studio.listener.ResponseCallback;
import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.network2.AlbumFetcher;
import cn.pelletor.studio.data.PhotoDetailsDatabase;
import cn.pelletor.studio.ealbum.AlbumMainActivity;
import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.album.AlbumInfo;
import cn.pelletor.studio.movie.adapter.TemplateAdapter;

import com.pelletor.ealbum.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists story templates fetched from the server and, in the background, turns the album's page
 * images into numbered img_N.jpg files. Tapping a template opens StoryPreviewActivity, downloading
 * and extracting the template zip first when its folder is missing.
 */
public class StoryTemplateListActivity extends AppCompatActivity implements GridItemListener, ResponseCallback {

    public Activity activity;
    public Context context;
    public TemplateAdapter adapter;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public ArrayList<RenderSettings> templates = new ArrayList<>();
    public LinearLayout noDataLayout;

    ImageView backImage;
    TextView videoNameText;
    CardView progressCard;
    private Button refreshButton;

    private ProgressDialog progressDialog;

    RenderSettings selectedTemplate;

    /**
     * Full page image paths taken from the album JSON. Index 0 is used as the front cover, the
     * last index as the back cover, and everything between as body pages.
     */
    ArrayList<String> pagePaths;
    /**
     * Paths saved by saveScaledImage in save order. Covers are never added, so random fills copy
     * only body images.
     */
    ArrayList<String> generatedPaths;

    /**
     * Body images are scaled to twice the page width at the same height (2 × 800 = 1600 wide, 533
     * high), matching two joined pages.
     */
    int outputWidth = 1600;
    int outputHeight = 533;
    int pageWidth = 800;
    int pageHeight = 533;

    /**
     * The next body image number not yet written. The page builders set it, and fillRandomPages
     * starts from it.
     */
    int nextIndex = 0;
    /**
     * The last body image number. Together with img_0 and img_29 this makes minImages files in
     * total (1 + 28 + 1 = 30).
     */
    int maxPages = 28;
    int minImages = 30;
    /**
     * Read from the album JSON key SingleSided, staying false when the key is absent. When true,
     * prepareImages joins pages in pairs.
     */
    boolean singleSided = false;
    String imageExtension = ".jpg";

    String basePath;

    AlbumInfo album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_story_template_list);

        try {
            getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A notification launch has no album extra, so the album comes from the one saved on the
        // last normal launch.
        fromNotification = getIntent().getBooleanExtra("isNotification", false);

        AlbumPrefs.initPrefs();
        if (fromNotification) {
            initAds();
            album = AlbumPrefs.getLastUsedAlbum();
        } else {
            album = (AlbumInfo) getIntent().getSerializableExtra("data");
            AlbumPrefs.saveLastUsedAlbum(album);
        }

        // Stops before any view or task is built, so the code after this point can assume album is
        // set.
        if (album == null) {
            finish();
            return;
        }

        activity = StoryTemplateListActivity.this;
        context = StoryTemplateListActivity.this;

        initViews();

        subscribeToTopic();
    }

    private void initViews() {
        progressCard = findViewById(R.id.cvProgress);
        backImage = findViewById(R.id.backImg);
        recyclerView = findViewById(R.id.rvTemplates);
        noDataLayout = findViewById(R.id.llNoData);
        refreshButton = findViewById(R.id.btnRefresh);
        videoNameText = findViewById(R.id.videoNameTxt);

        layoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);

        // Points the adapter at the same images folder that prepareImages fills.
        String selectionPath = AppConfig.getVideoDir(context) + "/" + album.code + "/" + "images/";

        adapter = new TemplateAdapter(activity, templates, this, false, selectionPath);
        recyclerView.setAdapter(adapter);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pagePaths = new ArrayList<>();
        generatedPaths = new ArrayList<>();
        // The album's own jsonPath only has to be non-null. Its value is replaced by a path built
        // from the album folder and code, so code "A1" gives <dir>/A1/A1.json, and rootPath
        // becomes that folder.
        if (album.jsonPath != null) {
            String dir = AppUtils.getAlbumFolderPath(context);
            String jsonPath = dir + "/" + album.code + "/" + album.code + ".json";
            album.jsonPath = jsonPath;
            album.rootPath = dir;

            // Image preparation and the template request start together. onItemClick uses
            // storyTask's status to hold taps until the images exist.
            storyTask = new LoadStoryTask(album);
            storyTask.execute();
            loadTemplates(false);
        } else {
            finish();
        }
    }

    boolean fromNotification = false;
    LoadStoryTask storyTask;

    private void initAds() {
        try {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void subscribeToTopic() {
        try {
            // Subscription failures are only printed; the screen works without it.
            FirebaseMessaging.getInstance().subscribeToTopic("story").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadTemplates(boolean upload) {
        if (UiUtils.isNetworkAvailable()) {
            // With upload true the current list is emptied and the progress card shown before
            // refetching. With false the response is appended to whatever is in templates.
            if (upload) {
                templates.clear();
                progressCard.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }

            HashMap<String, String> contentParams = new HashMap<>();
            contentParams.put("url", "https://api.example/creation/services/getStoryTemplates");

            // 102 is the only code onResponse handles.
            new AlbumFetcher(activity, MediaUtils.defaultMode, contentParams, 102, this);
        } else {
            UiUtils.showNoInternetDialog(StoryTemplateListActivity.this, false);
        }
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    private void openSlideShow(AlbumInfo mediaInfo) {
        Intent intent = new Intent(context, StoryPreviewActivity.class);
        intent.putExtra("data", mediaInfo);
        intent.putExtra("template", selectedTemplate);
        startActivity(intent);
    }

    @Override
    public void onItemClick(View v, int position) {

        // Taps wait until the page images are written.
        if (storyTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        selectedTemplate = templates.get(position);
        Log.d("Template Details->", "-->" + selectedTemplate.getFolderName());


        // The template counts as installed when a folder named after its zipfile value exists
        // directly in the video dir.
        File file = new File(AppConfig.getVideoDir(context) + "/" + selectedTemplate.getFolderName());

        if (file.exists()) {
            openSlideShow(album);
        } else {
            new TemplateDownloadTask(album, selectedTemplate).execute(selectedTemplate.getDownloadUrl());
        }
    }

    public void onLoadMore() {

    }

    public void onRequestFailed() {

    }

    @Override
    public void showBanner() {
    }

    @Override
    public void hideBanner() {
    }

    @Override
    public void onResponse(String response, int responseCode) {
        switch (responseCode) {

            case 102:
                // The progress card is hidden here, so it also stops covering the list that
                // LoadStoryTask revealed it over.
                progressCard.setVisibility(View.GONE);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Log.d("RESPONSE", jsonArray.toString());
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            RenderSettings templateDetails = new RenderSettings();
                            templateDetails.setId(jsonObject.optString("id"));
                            templateDetails.setName(jsonObject.optString("template_name"));
                            templateDetails.setInputPath("");
                            templateDetails.setThumbnailPath(jsonObject.optString("preview_image"));
                            templateDetails.setDownloadUrl(jsonObject.optString("template_path"));
                            templateDetails.setWidth(jsonObject.optInt("height"));
                            templateDetails.setHeight(jsonObject.optInt("width"));
                            templateDetails.setPrice(jsonObject.optString("price"));
                            templateDetails.setAudioCodec("");
                            templateDetails.setLogo("");
                            templateDetails.setHasText("N");
                            templateDetails.setLoop(false);
                            templateDetails.setMusicChange("N");
                            templateDetails.setTrim("N");
                            templateDetails.setOverlay(jsonObject.optString("createdon"));
                            templateDetails.setPreviewUrl("");
                            templateDetails.setMute(false);
                            templateDetails.setFolderName(jsonObject.optString("zipfile"));

                            // The first entry never gets a JSON URL. Later entries get one built
                            // from their folder name plus ".json".
                            if (i > 0) {
                                templateDetails.setJsonUrl("https://files.example/video_templates/" + templateDetails.getFolderName() + ".json");
                            }

                            templates.add(templateDetails);
                        }

                        // Entries are only ever appended, so the no-data view appears only when
                        // the list is still empty after parsing.
                        if (templates.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {

                            noDataLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty array leaves any earlier list visible and shows no-data only if
                        // nothing was loaded before.
                        if (templates.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The canvas width is the larger width plus the second width, and its height comes from the
     * first bitmap. For two 800-wide pages this gives 1600. If the first is 600 and the second
     * 800, the second is drawn at x = 600 and the last 200 pixels stay unfilled.
     */
    public Bitmap joinBitmaps(Bitmap one, Bitmap two) {
        int width = one.getWidth();
        if (two.getWidth() > width) {
            width = two.getWidth();
        }
        width = width + two.getWidth();
        Bitmap combined = Bitmap.createBitmap(width, one.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(combined);

        comboImage.drawBitmap(one, 0f, 0f, null);
        comboImage.drawBitmap(two, one.getWidth(), 0, null);

        return combined;
    }

    private void buildSpreadPages() {
        int j = 1;
        // Starts at 1 and steps by two, skipping the front cover. With 10 paths it pairs (1,2),
        // (3,4), (5,6) and (7,8) into img_1 to img_4 and leaves nextIndex at 5.
        for (int i = 1; i < pagePaths.size() - 1; i += 2) {

            String left, right;
            left = pagePaths.get(i);
            right = pagePaths.get(i + 1);

            BitmapFactory.Options options = new BitmapFactory.Options();

            Bitmap img1, img2;
            // A path marked _BLANK_PAGE is not decoded. It becomes a white page of the standard
            // page size.
            if (left.contains("_BLANK_PAGE")) {
                img1 = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
                img1.eraseColor(Color.WHITE);
            } else {
                img1 = BitmapFactory.decodeFile(left, options);
            }

            if (right.contains("_BLANK_PAGE")) {
                img2 = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
                img2.eraseColor(Color.WHITE);
            } else {
                img2 = BitmapFactory.decodeFile(right, options);
            }

            Bitmap bitmap = joinBitmaps(img1, img2);
            saveScaledImage(bitmap, "" + (j++));

            // j has already been incremented, so this stops right after img_28 is written.
            if (j >= maxPages + 1) {
                break;
            }
        }
        nextIndex = j;
    }

    private void buildSinglePages() {
        try {
            int j = 1;
            // Each inner page is scaled on its own to the 1600×533 body size. With 12 paths, img_1
            // to img_10 are written and nextIndex becomes 11.
            for (int i = 1; i < pagePaths.size() - 1; i++) {

                BitmapFactory.Options options = new BitmapFactory.Options();

                Bitmap img1 = BitmapFactory.decodeFile(pagePaths.get(i), options);
                saveScaledImage(img1, "" + (j++));

                if (j >= maxPages + 1) {
                    break;
                }
            }
            nextIndex = j;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills numbers nextIndex..maxPages inclusive with copies of already generated images. Indices
     * fall in [2, size-3]: with 10 generated paths, nextInt(6) + 2 gives 2..7. With fewer than 5
     * generated paths nothing is filled, so the album is refused for too few images.
     */
    private void fillRandomPages() {
        Random r = new Random();
        int MIN = 2;
        // MAX is read once, so copies added to generatedPaths inside the loop are never picked.
        int MAX = generatedPaths.size() - 2;

        BitmapFactory.Options options = new BitmapFactory.Options();
        for (int i = nextIndex; i <= maxPages && MAX > 2; i++) {
            int index = r.nextInt((MAX - 2)) + MIN;

            Bitmap bitmap = BitmapFactory.decodeFile(generatedPaths.get(index), options);
            saveScaledImage(bitmap, "" + i);
        }
    }

    /**
     * Returns the folder's file count minus names starting with "extra" or "music", so 32 files
     * with two music files count as 30.
     */
    private int countImages(File[] files) {
        int extras = 0;
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().startsWith("extra") || files[i].getName().startsWith("music")) {
                extras++;
            }
        }
        return files.length - extras;
    }

    private void prepareImages() {
        String outputPath = AppConfig.getVideoDir(context) + "/" + album.code + "/" + "images/";

        // Work is skipped when the images folder already holds at least minImages counted files.
        // The images are built only once per album folder.
        if (new File(outputPath).exists()) {
            File[] files = new File(outputPath).listFiles();

            int imageCount = countImages(files);

            if (files != null && imageCount >= minImages) {
                return;
            }
        }

        new File(outputPath).mkdirs();

        // The front cover is written first as img_0, then the body. The back cover goes last as
        // img_29, after any random fill.
        saveCover(pagePaths.get(0), "0");

        if (singleSided) {
            buildSpreadPages();
        } else {
            buildSinglePages();
        }

        // Random fills run only when the page builders stopped before img_28.
        if (nextIndex <= maxPages) {
            fillRandomPages();
        }

        saveCover(pagePaths.get(pagePaths.size() - 1), "" + (minImages - 1));

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This check counts every file in the folder. Fewer than minImages means the video can't
        // be made, and the activity closes on the UI thread.
        if (new File(outputPath).exists()) {
            File[] files = new File(outputPath).listFiles();

            if (files == null || files.length < minImages) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Sorry! Cant create video for this album", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }
    }

    private void saveScaledImage(Bitmap bitmap, String name) {
        try {
            // The bitmap is scaled to the body size with filtering off. A null bitmap, for example
            // from a failed decode, throws here and nothing is written or recorded.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, outputWidth, outputHeight, false);
            // Name "7" gives images/img_7.jpg inside the album's folder under the video dir.
            String pathOfImage = AppConfig.getVideoDir(context) + "/" + album.code + "/" + "images/" + "img_" + name + imageExtension;
            OutputStream fOut = null;
            File file = new File(pathOfImage);
            fOut = new FileOutputStream(file);
            Log.d("FileTOMove--", "-->Move At" + pathOfImage);
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

            // The path is recorded only after the JPEG is written and closed, so random fills pick
            // only files that were saved.
            generatedPaths.add(pathOfImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveCover(String cover, String name) {
        Bitmap bitmap = BitmapFactory.decodeFile(cover, new BitmapFactory.Options());
        try {
            // Covers are scaled to the single page size of 800×533, not the double-width body
            // size.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, pageWidth, pageHeight, false);

            String pathOfImage = AppConfig.getVideoDir(context) + "/" + album.code + "/" + "images/" + "img_" + name + imageExtension;

            FileOutputStream fOut = new FileOutputStream(new File(pathOfImage));
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadStoryJson() {
        PhotoDetailsDatabase database = new PhotoDetailsDatabase(context);

        FileReader fileReader = null;
        try {
            fileReader = new FileReader(album.jsonPath);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            bufferedReader.close();
            String result = stringBuilder.toString();
            try {
                JSONObject jsonObj = new JSONObject(result);
                int width = jsonObj.getInt("Width");
                int height = jsonObj.getInt("Height");

                // Albums taller than wide are turned away.
                if (width < height) {
                    finish();
                }
                if (jsonObj.has("SingleSided")) {
                    singleSided = jsonObj.getBoolean("SingleSided");
                }
                JSONObject photos = jsonObj.getJSONObject("Images");
                pagePaths.clear();
                // Pages are added in the order the Images object returns its keys. Later steps
                // treat the first as the front cover and the last as the back cover.
                Iterator<?> keys = photos.keys();
                database.deleteByAlbumId(album.code);
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // The file path is built from the album root, the album code and the JSON
                    // value.
                    String path = album.rootPath + "/" + album.code + "/" + photos.getString(key);
                    pagePaths.add(path);
                    photos.getString(key).contains("_BLANK_PAGE");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public class LoadStoryTask extends AsyncTask<String, String, String> {
        /**
         * The argument is ignored; the task works on the activity's album field.
         */
        LoadStoryTask(AlbumInfo data) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The card shown here stays up until the template response hides it.
            progressCard.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... f_url) {
            AppConfig.getVideoDir(context);
            try {
                // pagePaths must be loaded before prepareImages, which reads it by index.
                loadStoryJson();

                basePath = AppConfig.getVideoDir(context);
                prepareImages();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
        }
    }

    /**
     * Downloads the template zip into the video dir, clears the old folder's files, extracts, then
     * opens the slideshow. A failed download opens nothing and asks to try again.
     */
    public class TemplateDownloadTask extends AsyncTask<String, String, String> {
        RenderSettings template;
        AlbumInfo album;

        TemplateDownloadTask(AlbumInfo data, RenderSettings templateData) {
            this.album = data;
            this.template = templateData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            String templateFolder = AppConfig.getVideoDir(context);
            int count;
            try {
                System.out.println("Downloading");
                File templateRoot = new File(templateFolder);
                // Both the zip path and the folder path are built from a server value. They must
                // resolve inside the video dir before anything is downloaded or deleted.
                if (!isWithinFolder(templateRoot, new File(templateFolder + "/" + template.getFolderName() + ".zip"))
                        || !isWithinFolder(templateRoot, new File(templateFolder + "/" + template.getFolderName() + "/"))) {
                    throw new IOException("Invalid template folder: " + template.getFolderName());
                }
                URL url = new URL(template.getDownloadUrl());
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file

                OutputStream output = new FileOutputStream(templateFolder + "/" + template.getFolderName() + ".zip");

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // The percent is total*100/length, so 512000 of 1024000 bytes gives 50. The
                    // product is computed as a long before dividing.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    //writing data to file
                    output.write(data, 0, count);
                    output.flush();
                }

                output.close();
                // closing streams
                input.close();

                // clearing old template files
                try {
                    // Deletes only files directly inside the template folder. A non-empty
                    // subfolder such as images is not removed by File.delete.
                    Arrays.stream(new File(templateFolder + "/" + template.getFolderName() + "/").listFiles()).forEach(File::delete);
                } catch (Exception e) {
                    Log.e("Error: ", e.getMessage());
                }

                new File(templateFolder + "/" + template.getFolderName() + "/" + "images/").mkdirs();
                // Extraction targets the video dir itself, not the template folder.
                new ZipExtractor(templateFolder + "/" + template.getFolderName() + ".zip", templateFolder + "/").unzip();

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // Returning the exception text marks failure for onPostExecute.
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                // Values above 100 are clamped to a full bar.
                if (Integer.parseInt(progress[0]) <= 100) {
                    progressDialog.setProgress(Integer.parseInt(progress[0]));

                    String status = "Downloading Theme (" + Integer.parseInt(progress[0]) + "%)";
                } else {
                    progressDialog.setProgress(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            System.out.println("Downloaded");
            progressDialog.dismiss();
            // A failed download shows a toast and opens nothing; the user taps again to retry.
            if (error != null) {
                Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
                return;
            }
            openSlideShow(album);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The trailing
     * separator rejects the base folder itself and siblings: with base /v, /v/t passes but /v2/t
     * and /v fail.
     */
    private boolean isWithinFolder(File base, File target) throws IOException {
        String baseCanonical = base.getCanonicalPath();
        String targetCanonical = target.getCanonicalPath();
        return targetCanonical.startsWith(baseCanonical + File.separator);
    }

    @Override
    public void onBackPressed() {
        // After a notification launch, back opens AlbumMainActivity and closes this screen instead
        // of using the default back behaviour.
        if (fromNotification) {
            Intent intent = new Intent(this, AlbumMainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
