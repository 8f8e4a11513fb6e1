/*
 * Lists every download that its Fetch instance holds and refreshes the list on each download event
 * while the screen is in the foreground. onCreate builds the list and adapter and opens the
 * namespaced Fetch instance. onResume registers the group listener and loads once, onPause
 * unregisters it, and onDestroy closes Fetch. Each load replaces the shared downloads list with a
 * sorted copy of Fetch's result and redraws the whole adapter, which reads straight from that
 * list. The empty-state text is visible only when the result holds no downloads.
 */
package cn.pelletor.studio.download;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelletor.ealbum.R;
import com.tonyodev.fetch2.AbstractFetchGroupListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchGroup;
import com.tonyodev.fetch2.FetchGroupListener;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Prepare photos: the video downloads that VideoBookDownloadWorker queued (Fetch namespace
 * "DownloadListActivity"), by album (the download group), each with its photo, progress and state.
 */
public class DownloadListActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and closed in onDestroy; the listener is attached only between onResume
     * and onPause.
     */
    private Fetch fetch;
    /**
     * Shared between loadDownloads, which refills it, and the adapter, which reads rows by
     * position from it. It should change only right before notifyDataSetChanged, or the adapter's
     * positions go stale.
     */
    private final List<Download> downloads = new ArrayList<>();
    private DownloadAdapter adapter;
    private TextView emptyText;

    /**
     * Every event, including each progress tick, triggers a full reload, so the list mirrors
     * Fetch's stored state instead of patching single rows.
     */
    private final FetchGroupListener listener = new AbstractFetchGroupListener() {
        @Override
        public void onAdded(int groupId, Download download, FetchGroup fetchGroup) {
            loadDownloads();
        }

        @Override
        public void onProgress(int groupId, Download download, long etaInMilliSeconds, long downloadedBytesPerSecond, FetchGroup fetchGroup) {
            loadDownloads();
        }

        @Override
        public void onCompleted(int groupId, Download download, FetchGroup fetchGroup) {
            loadDownloads();
        }

        @Override
        public void onError(int groupId, Download download, com.tonyodev.fetch2.Error error, Throwable throwable, FetchGroup fetchGroup) {
            loadDownloads();
        }

        @Override
        public void onRemoved(int groupId, Download download, FetchGroup fetchGroup) {
            loadDownloads();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);
        emptyText = findViewById(R.id.tvNoDownloads);
        RecyclerView list = findViewById(R.id.rvDownloads);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadAdapter();
        list.setAdapter(adapter);
        // The namespace picks which set of stored downloads this instance sees, so it has to match
        // the namespace under which they were enqueued.
        fetch = Fetch.Impl.getInstance(new FetchConfiguration.Builder(this).setNamespace("DownloadListActivity").build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered before the first load, so events that arrive during that load
        // still trigger a refresh.
        fetch.addListener(listener);
        loadDownloads();
    }

    @Override
    protected void onPause() {
        // Removing the listener on pause stops reloads while the screen is hidden; onResume
        // reloads to catch up.
        fetch.removeListener(listener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // close releases the Fetch instance; onPause has already removed the listener by then.
        fetch.close();
        super.onDestroy();
    }

    private void loadDownloads() {
        // getDownloads answers through a callback; the list is cleared and refilled inside it, so
        // it changes only when a result arrives.
        fetch.getDownloads(result -> {
            downloads.clear();
            downloads.addAll(result);
            // Grouped by album, in the order they were queued within it.
            Collections.sort(downloads, (a, b) -> a.getGroup() != b.getGroup()
                    ? Integer.compare(a.getGroup(), b.getGroup()) : Integer.compare(a.getId(), b.getId()));
            // The whole adapter is redrawn because the sort can move rows, and each album heading
            // depends on the row before it.
            adapter.notifyDataSetChanged();
            emptyText.setVisibility(downloads.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    private class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            /**
             * The child views are looked up once per holder and reused each time the holder is
             * bound.
             */
            final TextView album = itemView.findViewById(R.id.tvAlbum);
            final ImageView photo = itemView.findViewById(R.id.ivPhoto);
            final TextView name = itemView.findViewById(R.id.tvFileName);
            final ProgressBar progress = itemView.findViewById(R.id.pbDownload);
            final TextView status = itemView.findViewById(R.id.tvDownloadStatus);

            Holder(View view) {
                super(view);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Download download = downloads.get(position);
            // The album heading goes above the first download of each album.
            boolean firstOfAlbum = position == 0 || downloads.get(position - 1).getGroup() != download.getGroup();
            holder.album.setVisibility(firstOfAlbum ? View.VISIBLE : View.GONE);
            // The heading text is set on every bind, even when hidden, so a recycled holder never
            // shows another album's number.
            holder.album.setText(getString(R.string.album_number, download.getGroup()));
            // The "photo" extra holds a file path. A missing extra falls back to "", which clears
            // the image so a recycled row shows no stale photo.
            String photo = download.getExtras().getString("photo", "");
            holder.photo.setImageURI(photo.isEmpty() ? null : Uri.fromFile(new File(photo)));
            holder.name.setText(new File(download.getFile()).getName());
            // A negative progress makes the bar indeterminate, but only while the download is
            // queued or running; in other states the bar stops animating.
            int progress = download.getProgress();
            holder.progress.setIndeterminate(progress < 0
                    && (download.getStatus() == Status.QUEUED || download.getStatus() == Status.DOWNLOADING));
            // Clamped to 0, so a negative value never reaches the bar or the status text; -1, for
            // instance, is shown as 0.
            holder.progress.setProgress(Math.max(progress, 0));
            holder.status.setText(getString(R.string.download_state, download.getStatus().name(), Math.max(progress, 0)));
        }

        @Override
        public int getItemCount() {
            return downloads.size();
        }
    }
}
