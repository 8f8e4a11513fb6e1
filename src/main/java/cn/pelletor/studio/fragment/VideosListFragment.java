/*
 * Lists the templates of one category in a two-column grid and loads them page by page from a
 * server. loadTemplates sends the category, the sort order and the ids already shown. onResponse
 * parses the JSON reply into RenderSettings, appends them to the templates list that
 * VideoGridAdapter reads, and records their ids so the next request excludes them. Scrolling to
 * the last item requests the next page, guarded by isLoading. A first loadTemplates call with
 * isFresh true is needed before refresh or paging do anything, and it must come after
 * onViewCreated, which creates the views and adapter it uses.
 */
package cn.pelletor.studio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.adapter.VideoGridAdapter;
import cn.pelletor.studio.filetools.MediaUtils;
import cn.pelletor.studio.filetools.UiUtils;
import cn.pelletor.studio.listener.GridItemListener;
import cn.pelletor.studio.listener.ResponseCallback;
import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.network2.AlbumFetcher;
import cn.pelletor.studio.util.AnalyticsTracker;
import cn.pelletor.studio.videostatus.activity.TemplatePreviewActivity;

import com.pelletor.ealbum.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosListFragment extends Fragment implements GridItemListener, ResponseCallback {

    public Activity activity;
    public RecyclerView recyclerView;
    public VideoGridAdapter adapter;
    public ArrayList<RenderSettings> templates = new ArrayList<>();
    public LinearLayout noDataLayout;
    public GridLayoutManager gridLayoutManager;
    CardView progressCard;
    AnalyticsTracker tracker;
    String catId = "", sortBy = "";
    /**
     * Ids of every template added since the last fresh load, sent back as loaded_ids.
     */
    ArrayList<String> loadedIds = new ArrayList<>();
    /**
     * Blocks repeated page requests while scrolling. It is set when loadTemplates sends a request
     * (offline it sends none) and cleared in onResponse on every reply, failed ones included.
     */
    boolean isLoading = false;
    private Button refreshButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_videos_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The activity is captured in onCreate, before any view exists; the cast assumes the host
        // is a FragmentActivity.
        tracker = new AnalyticsTracker((FragmentActivity) activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        progressCard = view.findViewById(R.id.cvProgress);
        recyclerView = view.findViewById(R.id.rvTemplates);
        noDataLayout = view.findViewById(R.id.llNoData);
        refreshButton = view.findViewById(R.id.btnRefresh);
        gridLayoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter shares the templates list itself, so onResponse only appends and notifies.
        // Passing false leaves out delete and long-press handling.
        adapter = new VideoGridAdapter(activity, templates, this, false);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page once the last item is reached
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The cast works because GridLayoutManager extends LinearLayoutManager. With 20
                // templates, seeing index 19 triggers one request, and isLoading then blocks the
                // repeated scroll events until the reply arrives.
                if (!isLoading && !templates.isEmpty()) {
                    if (linearLayoutManager != null && linearLayoutManager.findLastVisibleItemPosition() == templates.size() - 1) {
                        loadTemplates(catId, sortBy, false);
                    }
                }
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does nothing until a category and sort order have been stored by a
                // loadTemplates call made while online.
                if (!catId.equals("") && !sortBy.equals(""))
                    loadTemplates(catId, sortBy, true);
            }
        });
    }

    public void loadTemplates(String catId, String sortBy, boolean isFresh) {

        // Offline, no request is sent: the stored category, the list and isLoading stay unchanged,
        // and a no-internet dialog is shown.
        if (UiUtils.isNetworkAvailable()) {

            // Stored only when online, so the scroll and refresh handlers reuse the last values
            // actually sent.
            this.catId = catId;
            this.sortBy = sortBy;

            // A fresh load empties the grid at once and shows the progress card until onResponse
            // hides it.
            if (isFresh) {
                templates.clear();
                loadedIds.clear();
                progressCard.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();

            }
            HashMap<String, String> params = new HashMap<>();
            params.put("url", "https://templates.example/api/v2/get-cat-templates");
            params.put("cat_id", catId);
            params.put("sort_by", sortBy);
            // Joins ids with commas in list order; for example, ids 4, 9 and 12 give 4,9,12. With
            // no ids the loop is skipped.
            String alreadyLoadedIds = "";
            if (loadedIds.size() > 0) {
                for (int i = 0; i < loadedIds.size(); i++) {

                    if (!alreadyLoadedIds.equals(""))
                        alreadyLoadedIds += "," + loadedIds.get(i);
                    else
                        alreadyLoadedIds = loadedIds.get(i);

                }
            }
            params.put("loaded_ids", alreadyLoadedIds);
            // Request code 102 is the one onResponse handles; its reply clears isLoading.
            isLoading = true;
            new AlbumFetcher(activity, MediaUtils.defaultMode, params, 102, this);

        } else
            UiUtils.showNoInternetDialog(getActivity(), false);


    }

    @Override
    public void onItemClick(View view, int position) {

        // Reports the tapped template's id and name before opening its preview.
        if (tracker != null)
            tracker.selectContentDetailed(templates.get(position).getId(), templates.get(position).getName(), "Clicked");

        Intent intent = new Intent(activity, TemplatePreviewActivity.class);
        // The whole RenderSettings goes to TemplatePreviewActivity under the key template.
        intent.putExtra("template", templates.get(position));
        startActivity(intent);
    }


    /**
     * Empty; with showActions false the adapter never calls this.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Empty, so the adapter's per-bind banner toggling has no visible effect here.
     */
    @Override
    public void showBanner() {

    }

    @Override
    public void hideBanner() {

    }

    @Override
    public void onResponse(String response, int requestCode) {

        if (requestCode == 102) {
            // Reset before parsing, so a reply that fails to parse still hides the progress card.
            progressCard.setVisibility(View.GONE);
            isLoading = false;
            try {
                JSONObject responseJsonObject = new JSONObject(response);
                Log.d("RESPONSE", responseJsonObject.toString());
                // A missing status does not equal true, so it takes the failure branch as well.
                if (responseJsonObject.optString("status").equals("true")) {

                    // Unlike the optString reads, getJSONObject and getJSONArray throw when data
                    // or templates is absent, which ends in the catch below.
                    JSONObject jsonObject = responseJsonObject.getJSONObject("data");
                    Log.d("RESPONSE", jsonObject.toString());

                    JSONArray jsonArray = jsonObject.getJSONArray("templates");
                    Log.d("RESPONSE", jsonArray.toString());

                    // An empty page changes nothing: no items are added, the adapter is not
                    // notified and the views stay as they were.
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject templatesJsonObject = jsonArray.getJSONObject(i);
                            RenderSettings renderSettings = new RenderSettings();

                            // The sizes are stored crossed: height goes to width and
                            // width to height, which VideoGridAdapter's aspect calculation relies
                            // on.
                            renderSettings.setId(templatesJsonObject.optString("id"));
                            renderSettings.setName(templatesJsonObject.optString("title"));
                            renderSettings.setInputPath(templatesJsonObject.optString("video_url"));
                            renderSettings.setThumbnailPath(templatesJsonObject.optString("thumbnail_url"));
                            renderSettings.setDownloadUrl(templatesJsonObject.optString("zip_url"));
                            renderSettings.setWidth(templatesJsonObject.optInt("height"));
                            renderSettings.setHeight(templatesJsonObject.optInt("width"));
                            renderSettings.setAudioCodec(templatesJsonObject.optString("video"));
                            renderSettings.setLogo(templatesJsonObject.optString("video_webm"));
                            renderSettings.setSubtitle(templatesJsonObject.optString("thumbnail"));
                            renderSettings.setHasText(templatesJsonObject.optString("has_text"));
                            renderSettings.setLoop(templatesJsonObject.optBoolean("is_hot"));
                            renderSettings.setMusicChange(templatesJsonObject.optString("is_music_change"));
                            renderSettings.setTrim(templatesJsonObject.optString("is_premium"));
                            renderSettings.setOverlay(templatesJsonObject.optString("created_at"));
                            renderSettings.setPreviewUrl(templatesJsonObject.optString("video_webm_url"));
                            renderSettings.setMute(templatesJsonObject.optBoolean("is_new"));
                            // The folder name is the zip name without its last extension; for
                            // example, pack.v2.zip gives pack.v2. A name with no dot makes
                            // substring throw, and the catch below drops the rest of this page.
                            // Items already added are kept, but the adapter is not notified.
                            renderSettings.setFolderName(templatesJsonObject.optString("zip").substring(0, templatesJsonObject.optString("zip").lastIndexOf(".")));
                            templates.add(renderSettings);

                            loadedIds.add(renderSettings.getId());

                            Log.d("RESPONSE", "Loading Ids :" + loadedIds.size());

                        }

                        if (templates.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            return;
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }

                        // Notifying only after the whole page is parsed rebinds the grid once per
                        // reply.
                        adapter.notifyDataSetChanged();
                    }

                } else {

                    // A failed reply shows the empty state only when nothing is listed yet;
                    // otherwise earlier pages stay on screen.
                    if (templates.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        return;
                    }
                }

            } catch (Exception e) {
                // Parse failures are only printed.
                e.printStackTrace();
            }
        }
    }

}
