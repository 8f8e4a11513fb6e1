/*
 * Shows a horizontal strip of video-template categories, with a fragment listing the templates of
 * the selected category. onCreate fills the status token, builds the views and starts a network
 * request. The response, tagged 105, is parsed into Album objects that each hold RenderSettings,
 * and setupCategoryAdapter then installs the tabs and the list fragment and loads the first
 * category. A toolbar image opens the creations screen once storage permission is held, asking
 * with code 1003 otherwise. When launched from a notification, back goes to AlbumMainActivity
 * instead of the previous screen.
 */
package cn.pelletor.studio.videostatus.activity;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.adapter.TabTitleAdapter;
import cn.pelletor.studio.data.Album;
import cn.pelletor.studio.ealbum.AlbumMainActivity;
import cn.pelletor.studio.filetools.MediaUtils;
import cn.pelletor.studio.filetools.UiUtils;
import cn.pelletor.studio.fragment.VideosListFragment;
import cn.pelletor.studio.listener.ResponseCallback;
import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.network2.AlbumFetcher;

import com.airbnb.lottie.LottieAnimationView;
import com.pelletor.ealbum.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEditorMainActivity extends AppCompatActivity implements ResponseCallback {

    ImageView backImage;
    private RecyclerView categoriesRecyclerView;
    /**
     * Filled only by onResponse and indexed by tab position, so the tab adapter and the click
     * handler share the same positions.
     */
    ArrayList<Album> categories = new ArrayList<>();
    /**
     * Starts at 0 to match the category loaded automatically, so tapping the first tab at first
     * does nothing.
     */
    private int selectedPosition = 0;
    /**
     * Set in onCreate before initViews, because the layout manager, progress dialog and adapter
     * all take it.
     */
    Activity activity;
    TabTitleAdapter categoriesAdapter;
    LottieAnimationView fileImgView;
    boolean fromNotification = false;

    private void initViews() {

        backImage = findViewById(R.id.imgBack);
        categoriesRecyclerView = findViewById(R.id.rvCategories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        categoriesRecyclerView.setLayoutManager(layoutManager);

        fileImgView = findViewById(R.id.fileImg);

        UiUtils.setupToolbar(this, "Create Video Status");
        // Starts the request only after the RecyclerView has its layout manager; its adapter is
        // attached later, when the response arrives.
        loadCategories();

        fileImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 30 and above the click ends silently unless UiUtils.hasStoragePermission
                // returns true, before the older read/write check runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!UiUtils.hasStoragePermission(VideoEditorMainActivity.this)) {
                        return;
                    }
                }

                if (UiUtils.hasPermissions(getApplicationContext(), permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE)) {
                    // if permission is granted
                    Intent intent = new Intent(activity, MyCreationActivity.class);
                    startActivity(intent);
                } else {
                    // Code 1003 is matched in onRequestPermissionsResult, which opens the same
                    // screen when access is granted.
                    UiUtils.requestPermissionsWithCode(VideoEditorMainActivity.this, 1003);
                }
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void loadCategories() {
        // Without a network a dialog is shown and no request is made, so categories stays empty
        // and no tabs appear.
        if (UiUtils.isNetworkAvailable()) {
            UiUtils.showProgress(activity);
            HashMap<String, String> params = new HashMap<>();
            params.put("url", "https://videostatus.example/api/v2/get-categories-with-templates");
            // Code 105 tags this request; onResponse ignores any other code and dismisses the
            // progress shown just above.
            new AlbumFetcher(this, MediaUtils.defaultMode, params, 105, this);
        } else {
            UiUtils.showNoInternetDialog(activity,false);
        }
    }

    private void replaceFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out whatever fragment the container already holds, so repeated calls keep
        // a single list fragment.
        fragmentTransaction.replace(R.id.container, fragment, tag);
        fragmentTransaction.commit();
    }

    private void setupCategoryAdapter() {
        try {
            // The click handler casts whatever fragment sits in the container and reloads it only
            // when the tapped position differs from the current one.
            categoriesAdapter = new TabTitleAdapter(activity, categories, new TabTitleAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        ((VideosListFragment) getSupportFragmentManager().findFragmentById(R.id.container)).loadTemplates(categories.get(position).getName(), categories.get(position).getCoverPath(), true);
                    }
                }
            });
            categoriesRecyclerView.setAdapter(categoriesAdapter);
            // commit is asynchronous, so the first category is loaded after a 200 ms delay, giving
            // the transaction time to run before findFragmentById looks the fragment up.
            replaceFragment(new VideosListFragment(), "Main Fragment");
            // With no categories, nothing is loaded and the fragment stays empty.
            if (categories.size() > 0) {
                new android.os.Handler().postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        ((VideosListFragment) getSupportFragmentManager().findFragmentById(R.id.container)).loadTemplates(categories.get(0).getName(), categories.get(0).getCoverPath(),true);
                    }
                }, 200 );
            }
        } catch (Exception e) {
            // Any failure here, including a failed cast, is only printed; the screen stays without
            // tabs or templates.
            e.printStackTrace();
        }
    }

    /**
     * Fills AppConfig.statusToken from the remote config key "statustoken" only when it is null or
     * empty; a value already set is kept. onCreate calls this before initViews starts the category
     * request.
     */
    private void initStatusToken() {
        String status = AppConfig.statusToken;
        if(status == null || status.equalsIgnoreCase("")) {
            AppConfig.statusToken = FirebaseRemoteConfig.getInstance().getString("statustoken");
        }
    }

    @Override
    public void onBackPressed() {
        // Set from the launch intent, so a notification launch goes back to AlbumMainActivity and
        // closes this screen instead of leaving the task.
        if(fromNotification) {
            Intent intent = new Intent(this, AlbumMainActivity
                    .class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_editor_activity_main);
        activity = this;
        initStatusToken();
        initViews();
        // Read after initViews; it is used only on back press, so its place in onCreate does not
        // affect the views.
        fromNotification = getIntent().getBooleanExtra("isNotification", false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1003) {
            // Only the first result is checked, so the outcome depends on the first permission in
            // the request.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(activity, MyCreationActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "Please allow app to access storage!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (requestCode == 105) {
            // Dismissed before parsing, so a malformed response still clears the progress dialog.
            UiUtils.dismissProgress();
            try {

                JSONObject jsonObject = new JSONObject(response);

                // The status is compared as the text "true". Any other value shows the server
                // message, and if "message" is missing, getString throws into the catch below.
                if (jsonObject.optString("status").equals("true")) {

                    JSONArray categoriesArray = jsonObject.getJSONArray("data");

                    // An empty data array leaves the adapter unset and no fragment added.
                    if (categoriesArray.length() > 0) {

                        for (int p = 0; p < categoriesArray.length(); p++) {
                            ArrayList<RenderSettings> renderSettingsArrayList = new ArrayList<>();
                            JSONObject categoryObj = categoriesArray.getJSONObject(p);

                            final Album category = new Album();
                            category.setName(categoryObj.optString("id"));
                            category.setPath(categoryObj.optString("name"));
                            category.setThumbPath(categoryObj.optString("image_url"));
                            category.setCoverPath(categoryObj.optString("sort_by"));

                            // Each category is added before its templates are parsed. If a later
                            // step throws, the outer catch ends all parsing, the categories
                            // already added stay in the list, and setupCategoryAdapter is never
                            // called.
                            categories.add(category);

                            JSONArray templatesArray = categoryObj.getJSONArray("templates");

                            for (int i = 0; i < templatesArray.length(); i++) {

                                JSONObject templateObj = templatesArray.getJSONObject(i);
                                RenderSettings settings = new RenderSettings();

                                settings.setId(templateObj.optString("id"));
                                settings.setName(templateObj.optString("title"));
                                settings.setInputPath(templateObj.optString("video_url"));
                                settings.setThumbnailPath(templateObj.optString("thumbnail_url"));
                                settings.setDownloadUrl(templateObj.optString("zip_url"));
                                settings.setWidth(templateObj.optInt("height"));
                                settings.setHeight(templateObj.optInt("width"));
                                settings.setAudioCodec(templateObj.optString("video"));
                                settings.setLogo(templateObj.optString("video_webm"));
                                settings.setSubtitle(templateObj.optString("thumbnail"));
                                settings.setHasText(templateObj.optString("has_text"));
                                settings.setLoop(templateObj.optBoolean("is_hot"));
                                settings.setMusicChange(templateObj.optString("is_music_change"));
                                settings.setTrim(templateObj.optString("is_premium"));
                                settings.setOverlay(templateObj.optString("created_at"));
                                settings.setPreviewUrl(templateObj.optString("video_webm_url"));
                                settings.setMute(templateObj.optBoolean("is_new"));
                                // Keeps the zip name up to its last dot, so "pack.v2.zip" gives
                                // "pack.v2". A name with no dot makes lastIndexOf return -1, and
                                // substring then throws, ending parsing through the catch.
                                settings.setFolderName(templateObj.optString("zip").substring(0, templateObj.optString("zip").lastIndexOf(".")));
                                renderSettingsArrayList.add(settings);
                            }

                            category.setItems(renderSettingsArrayList);
                        }

                        // Called once, after every category has been parsed, so the adapter sees
                        // the complete list.
                        setupCategoryAdapter();

                    }

                } else {
                    Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
