/*
 * Shows studio search results in a paged list and fetches each page from a web service. Startup or
 * a search resets the paging state and requests page 1. When the scroll listener calls onLoadMore,
 * currentPage rises and loadNextPage adds a footer row and requests that page. Each request runs
 * RequestTask on its own thread with a new ResponseHandler as callback, and handleMessage turns a
 * reply into MediaItem rows on the main thread. The loading, endReached, nextPage and currentPage
 * fields are the state the listener reads and the replies update.
 */
package cn.pelletor.studio.studios;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.data.MediaItem;
import cn.pelletor.studio.network.RequestTask;
import cn.pelletor.studio.network.ResponseCallback;
import cn.pelletor.studio.util.EndlessRecyclerViewScrollListener;

import com.pelletor.ealbum.R;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudiosListActivity extends AppCompatActivity implements ResponseCallback {

    /**
     * Static, so every instance of the activity shares it; onClickSearch sets it back to 1.
     */
    private static int initialPage = 1;
    /**
     * True from onLoadMore until a reply is applied; the listener reads it through isLoading.
     */
    private boolean loading = false;
    /**
     * Set once a page comes back with no rows; reported through isLastPage and cleared only by a
     * new search.
     */
    private boolean endReached = false;
    /**
     * Starts one past initialPage and grows by one for each non-empty page. The scroll listener
     * reads it through getVisibleThreshold.
     */
    private int nextPage = initialPage + 1;
    /**
     * The page number sent in the next request; onLoadMore raises it before the request runs, so
     * the first scroll load asks for page 2.
     */
    private int currentPage = initialPage;

    RecyclerView recyclerView;
    StudiosAdapter adapter;
    LinearLayoutManager layoutManager;
    LinearLayout filterLayout;
    ProgressBar progressBar;
    private EditText searchInput;
    private ResponseHandler responseHandler;

    private void initViews() {
        filterLayout =  findViewById(R.id.llFilter);
        searchInput = findViewById(R.id.edtSearch);
        recyclerView = findViewById(R.id.main_recycler);
        progressBar = findViewById(R.id.main_progress);
        Button button = findViewById(R.id.btnZipCode);
        // The zip code filter starts selected, with the white text that btToggleClick gives
        // selected buttons.
        button.setSelected(true);
        button.setTextColor(Color.WHITE);

        adapter = new StudiosAdapter(this);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public int getVisibleThreshold() {
                return nextPage;
            }

            @Override
            public boolean isLastPage() {
                return endReached;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            protected void onLoadMore() {
                // Both are set on the main thread before the delayed load, so currentPage already
                // holds the new page when loadNextPage builds the form.
                loading = true;
                currentPage++;
                // Handler() binds to the main looper here, so loadNextPage runs on the main thread
                // 20 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }, 20);
            }
        });

        // Posted rather than called, so the first request starts only after initViews and onCreate
        // have returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestStudios();
            }
        }, 20);
    }

    private void requestStudios(){
        // A new handler per request; ResponseHandler compares itself with this field before
        // applying a reply.
        responseHandler = new ResponseHandler();
        FormBody.Builder rb = new FormBody.Builder();
        // Each selected filter button adds its own field carrying the same search text; several
        // can be selected, and with none selected only search and page are sent.
        rb.add("search","1");
        rb.add("page",currentPage+"");

        String searchText = searchInput.getText().toString().trim();
        if(findViewById(R.id.btnZipCode).isSelected()) {
            rb.add("zipcode",searchText);
        }
        if(findViewById(R.id.btnCity).isSelected()) {
            rb.add("city",searchText);
        }
        if(findViewById(R.id.btnStudioName).isSelected()) {
            rb.add("businessname",searchText);
        }
        if(findViewById(R.id.btnAddress).isSelected()) {
            rb.add("address",searchText);
        }
        FormBody request = rb.build();
        RequestTask requestTask = new RequestTask(getApplicationContext(),
                "https://api.example/creation/services/getStudios?page=", request, responseHandler);
        new Thread(requestTask).start();
    }

    private void loadNextPage() {
        // Added before the request so it shows while the page loads; handleMessage or onError
        // removes it, since currentPage is then past initialPage.
        adapter.addLoadingFooter();

        responseHandler = new ResponseHandler();
        FormBody.Builder rb = new FormBody.Builder();
        rb.add("search","1");
        rb.add("page",currentPage+"");

        String searchText = searchInput.getText().toString().trim();
        if(findViewById(R.id.btnZipCode).isSelected()) {
            rb.add("zipcode",searchText);
        }
        if(findViewById(R.id.btnCity).isSelected()) {
            rb.add("city",searchText);
        }
        if(findViewById(R.id.btnStudioName).isSelected()) {
            rb.add("businessname",searchText);
        }
        if(findViewById(R.id.btnAddress).isSelected()) {
            rb.add("address",searchText);
        }

        FormBody request = rb.build();
        RequestTask requestTask = new RequestTask(getApplicationContext(),
                "https://api.example/creation/services/getStudios?page=", request, responseHandler);
        new Thread(requestTask).start();
    }


    /**
     * A failed request takes away the loading footer of a later page, or the progress bar of the
     * first, and tells the user. Paging stays stopped until a new search.
     */
    @Override
    public void onError(String errorMessage) {
        Log.e("Acme Error", "Response : " + errorMessage);
        if(currentPage != initialPage)
            adapter.removeLoadingFooter();
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the raw response to responseHandler as message 99. Every request sets responseHandler
     * before it starts. Both callbacks run on the main thread, through the request's handler.
     */
    @Override
    public void onSuccess(String response) {
        Log.i("Download Activity", "Response : " + response);
        Message msg = Message.obtain();
        msg.what = 99;
        msg.obj = response;
        responseHandler.sendMessage(msg);
    }

    public void btToggleClick(View v){
        if(v instanceof Button) {
            Button b = (Button)v;
            // The color is picked from the state before the toggle: a selected button turns grey
            // as it is deselected, and an unselected one turns white as it is selected.
            b.setTextColor(b.isSelected() ? getResources().getColor(R.color.grey_40) : Color.WHITE);
            b.setSelected(!b.isSelected());
        }
    }

    public void onClickSearch(View v){
        if(v instanceof Button) {
            filterLayout.setVisibility(View.GONE);

                // Back to page 1 with paging open: nextPage 2, currentPage 1, nothing loading and
                // no end reached.
                initialPage = 1;
                loading = false;
                endReached = false;
                nextPage = initialPage + 1;
                currentPage = initialPage;


                // clear also drops any footer and clears showProgress, so the new results start
                // from an empty list.
                adapter.clear();
                progressBar.setVisibility(View.VISIBLE);
                // Uses requestStudios, not loadNextPage, so page 1 gets no footer; the progress
                // bar stands in for it.
                requestStudios();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studios_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must come before getSupportActionBar, which returns the action bar set from this
        // toolbar.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Runs after setContentView, so the views that initViews looks up exist.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_studio_list, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            finish();
            return true;
        }

        // Toggles the filter panel and focuses the search field when it opens; returning false
        // leaves the selection unconsumed.
        if (id == R.id.action_filter) {
            if(filterLayout.getVisibility() == View.VISIBLE) {
                filterLayout.setVisibility(View.GONE);
            }
            else{
                filterLayout.setVisibility(View.VISIBLE);
                searchInput.requestFocus();
            }

            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies one page of results on the main thread. Each request reports through its own handler;
     * one that a later request has replaced (a new search was made meanwhile) drops its reply, so
     * no rows of an earlier search reach the list.
     */
    class ResponseHandler extends Handler implements ResponseCallback {
        @Override
        public void onSuccess(final String s) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (responseHandler == ResponseHandler.this) StudiosListActivity.this.onSuccess(s);
                }
            });
        }

        @Override
        public void onError(final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (responseHandler == ResponseHandler.this) StudiosListActivity.this.onError(message);
                }
            });
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 99){
                String mResponse = (String) msg.obj;
                // A null response closes the activity.
                if(mResponse == null) {
                    finish();
                    return;
                }

                JSONObject mJsonObject = null;
                try {
                    mJsonObject = new JSONObject(mResponse);

                    ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
                    int status = mJsonObject.getInt("status");
                    // Any status other than 1, or an empty data array, leaves mediaItems empty,
                    // which ends paging below.
                    if (status == 1) {
                        JSONArray mJsonArray = mJsonObject.getJSONArray("data");
                        if (mJsonArray.length() > 0) {

                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject studio = mJsonArray.getJSONObject(i);

                                // The MediaItem fields hold studio values: name, uri, type and
                                // date get businessname, name, contactno and logo, while title,
                                // size and path get address, city and zipcode. A missing key makes
                                // getString throw into the catch below.
                                MediaItem item = new MediaItem();
                                item.setName(studio.getString("businessname"));
                                item.setUri(studio.getString("name"));
                                item.setType(studio.getString("contactno"));
                                item.setDate(studio.getString("logo"));
                                item.setUnusedLabel(studio.getString("id"));

                                item.setTitle(studio.getString("address"));
                                item.setSize(studio.getString("city"));
                                item.setPath(studio.getString("zipcode"));
                                item.setUnusedDetail(studio.getString("isstudio"));

                                mediaItems.add(item);
                            }
                        }
                    }

                    // Only later pages have a footer. It is removed before addAll, so showProgress
                    // is already false when the new last row is typed.
                    if(currentPage != initialPage)
                        adapter.removeLoadingFooter();

                    progressBar.setVisibility(View.GONE);
                    adapter.addAll(mediaItems);
                    loading = false;

                    // An empty page ends paging; otherwise nextPage grows, from 2 to 3 after the
                    // first non-empty page.
                    if (mediaItems.size() == 0) endReached = true;
                    else nextPage += 1;

                } catch (JSONException e) {
                    // Malformed JSON or a missing key closes the activity.
                    finish();
                    e.printStackTrace();
                }

            }
        }
    }
}
