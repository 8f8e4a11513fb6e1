/*
 * Lists the audio tracks found on the device, grouped into folders, plays previews of them and
 * sends the chosen track back by broadcast. onCreate wires two RecyclerViews to the shared vectors
 * audioItems and audioGroups, then starts LoadMusicTask, whose onPostExecute fills both with an
 * "ALL" group first. Choosing a folder goes through updateItems and a submitted search through
 * filterItems, while startPlayback and stopPlayback drive a single MediaPlayer. With repeatEnabled
 * set, gapHandler and seekHandler pass two runnables back and forth to jump to seekPosition in a
 * loop. broadcastAudioSelection releases the player, sends the track details and leaves the
 * screen.
 */
package cn.pelletor.studio.videostatus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.adapter.AudioListAdapter;
import cn.pelletor.studio.adapter.MusicFolderAdapter;
import cn.pelletor.studio.binding.ActivityMusicListBinding;
import cn.pelletor.studio.filetools.AudioScanner;
import cn.pelletor.studio.filetools.MediaUtils;
import cn.pelletor.studio.model.Attachment;
import cn.pelletor.studio.model.AttachmentSet;

import com.pelletor.ealbum.R;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class MusicListActivity extends AppCompatActivity {
    /**
     * Built on audioItems itself, so any change to that vector followed by notifyDataSetChanged
     * reaches the song list.
     */
    private AudioListAdapter itemAdapter;
    /**
     * Holds audioGroups in the same way; once loading ends its first entry is the "ALL" group.
     */
    public MusicFolderAdapter groupAdapter;
    public ActivityMusicListBinding binding;
    public Activity activity;

    public Handler gapHandler;
    public MediaPlayer mediaPlayer;
    public Handler seekHandler;
    /**
     * Seconds between repeats, read from the "audio_gap" intent extra and also handed to the
     * scanner and the item adapter.
     */
    public long audioGap = 0;
    /**
     * Milliseconds value given to MediaPlayer.seekTo on every repeat; it starts at 0.
     */
    public long seekPosition = 0;
    /**
     * Read only in startPlayback; when false a track plays once and no seeking is scheduled.
     */
    public boolean repeatEnabled = false;
    /**
     * Records whether the folder panel is open, so closeSearch can restore that panel when the
     * search ends.
     */
    public boolean audioListExpanded = false;
    /**
     * True while the search view is open; onBackPressed uses it to close the search before leaving
     * the screen.
     */
    public boolean searchActive = false;

    public Vector<AttachmentSet> audioGroups = new Vector<>();
    private Vector<Attachment> audioItems = new Vector<>();

    // Schedules a jump back to seekPosition one second later.
    public final Runnable seekScheduleRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // Removing any pending copy first keeps at most one jump queued, even if this
                // runnable runs twice.
                seekHandler.removeCallbacks(seekToRunnable);
                // The one-second delay sits between the two runnables, so with audioGap 5 the
                // player jumps back at 6 s, 12 s and 18 s after playback starts.
                seekHandler.postDelayed(seekToRunnable, 1000);
            } catch (Exception e) {

            }
        }
    };

    // Jumps back to seekPosition and repeats again after audioGap seconds.
    public final Runnable seekToRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mediaPlayer.seekTo((int) seekPosition);
                // Schedule runnables go on gapHandler and seek runnables on seekHandler, so both
                // handlers must be cleared to end the loop, as stopPlayback and releasePlayer do.
                gapHandler.removeCallbacks(seekScheduleRunnable);
                gapHandler.postDelayed(seekScheduleRunnable, audioGap * 1000);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Scans for music off the main thread and fills the activity's lists afterwards. Holding the
     * activity only through a WeakReference lets a finished activity be collected; if it is gone,
     * the scan is skipped and the empty results vector is returned.
     */
    private static class LoadMusicTask extends AsyncTask<Void, Void, Vector<AttachmentSet>> {
        WeakReference<MusicListActivity> activityRef;
        Vector<AttachmentSet> results = new Vector<>();

        LoadMusicTask(MusicListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Vector<AttachmentSet> doInBackground(Void... voids) {
            MusicListActivity activity = activityRef.get();
            if (activity != null) {
                results = AudioScanner.findMusicAlbums(activity, activity.audioGap);
            }
            return results;
        }

        @Override
        public void onPostExecute(Vector<AttachmentSet> result) {
            super.onPostExecute(result);
            MusicListActivity activity = activityRef.get();
            if (activity != null) {
                activity.setLoadingVisible(false);

                // An empty result shows the no-music panel; in both branches the no-search panel
                // is hidden.
                if (result.size() == 0) {
                    activity.binding.noMusicLayout.setVisibility(View.VISIBLE);
                    activity.binding.noSearchLayout.setVisibility(View.GONE);
                } else {
                    activity.binding.noSearchLayout.setVisibility(View.GONE);
                    activity.binding.noMusicLayout.setVisibility(View.GONE);
                }

                // Joins every group's attachments in scan order, so each track appears both in
                // "ALL" and in its own folder.
                Vector<Attachment> allItems = new Vector<>();

                for (AttachmentSet aSet : result) {
                    allItems.addAll(aSet.getAttachments());
                }

                activity.updateItems(allItems, "ALL");

                // "ALL" is added before the scanned groups, so it always comes first in the folder
                // list; audioGroups is only appended to, which holds because loadAudioFiles is
                // called once, from onCreate.
                activity.audioGroups.add(new AttachmentSet("ALL", allItems));
                activity.audioGroups.addAll(result);
                activity.groupAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadAudioFiles() {
        LoadMusicTask loadMusicTask = new LoadMusicTask(this);
        loadMusicTask.execute();
    }

    public void setLoadingVisible(boolean isVisible) {
        if (isVisible)
            binding.loadingBar.setVisibility(View.VISIBLE);
        else binding.loadingBar.setVisibility(View.GONE);
    }

    /**
     * Shows one folder: the title becomes the folder name, audioItems is emptied and refilled with
     * items, the adapter gets the list with an empty search term, and the list scrolls to the top.
     * Because audioItems is what filterItems searches, a later search covers only this folder.
     */
    public void updateItems(Vector<Attachment> items, String folderName) {
        binding.titleText.setText(folderName);
        audioItems.clear();
        itemAdapter.notifyDataSetChanged();
        if (items.size() > 0) {
            binding.noMusicLayout.setVisibility(View.GONE);
        } else {
            binding.noMusicLayout.setVisibility(View.VISIBLE);
        }
        binding.noSearchLayout.setVisibility(View.GONE);
        itemAdapter.updateTracks(items, "");
        audioItems.addAll(items);
        itemAdapter.notifyDataSetChanged();
        binding.songList.scrollToPosition(0);
    }

    /**
     * Matches against the title, which the scanner stores as the MIME type, case-insensitively; an
     * empty term matches every track. audioItems itself is left unchanged, so each search starts
     * from the whole folder again.
     */
    public void filterItems(String searchTerm) {
        Vector<Attachment> filteredItems = new Vector<>();
        for (Attachment item : audioItems) {
            if (item.getMimeType().toLowerCase().contains(searchTerm.toLowerCase())) {
                filteredItems.add(item);
            }
        }

        // An empty result builds the message with the term passed through htmlEncode, so
        // characters such as < or & in the query show as text rather than markup.
        if (filteredItems.size() == 0) {
            String message = "<html><body><p>No result found for term <span style=\"color:#00C56A\"><b>" + TextUtils.htmlEncode(searchTerm) + "</b></span> please try again with different search term.</p></body></html>";
            binding.noSearchLayout.setVisibility(View.VISIBLE);
            binding.noMusicLayout.setVisibility(View.GONE);

            // The flag-taking fromHtml exists from API 24; older versions use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                binding.noResultDescription.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
            } else {
                binding.noResultDescription.setText(Html.fromHtml(message));
            }

        } else {
            binding.noSearchLayout.setVisibility(View.GONE);
            binding.noMusicLayout.setVisibility(View.GONE);
        }

        // Marks every eighth match as ready and clears the flag on all other matches: with 17
        // matches, indices 7 and 15 are set. The flags of matching items are recomputed on every
        // search.
        for (int f = 0; f < filteredItems.size(); f++) {
            if ((f + 1) % 8 == 0) {
                filteredItems.get(f).setReady(true);
            } else filteredItems.get(f).setReady(false);
        }

        if (filteredItems.size() > 0) {
            binding.noMusicLayout.setVisibility(View.GONE);
            binding.noSearchLayout.setVisibility(View.GONE);
        } else {
            binding.noMusicLayout.setVisibility(View.GONE);
            binding.noSearchLayout.setVisibility(View.VISIBLE);
        }

        itemAdapter.updateTracks(filteredItems, searchTerm);
    }

    /**
     * Stops the current track and cancels both halves of the repeat loop; exceptions are
     * swallowed, so callers such as onPause can call it whatever state the player is in.
     */
    public void stopPlayback() {
        try {
            mediaPlayer.stop();
            gapHandler.removeCallbacks(seekScheduleRunnable);
            seekHandler.removeCallbacks(seekToRunnable);
        } catch (Exception e) {

        }
    }

    /**
     * Hides the folder panel, shows the song list again and resets the arrow and
     * audioListExpanded, undoing what the albums button does when it opens the panel.
     */
    public void collapseAudioList() {
        audioListExpanded = false;
        binding.albumsLayout.setVisibility(View.GONE);
        binding.songList.setVisibility(View.VISIBLE);
        binding.arrowImage.setImageResource(R.drawable.ic_arrow_down);
    }

    /**
     * reset() returns the player to the idle state that setDataSource needs after an earlier
     * track; prepare() is synchronous, so start() can follow at once. With repeatEnabled the first
     * repeat is due audioGap seconds after the start, and any failure, such as an unreadable path,
     * is swallowed so that nothing plays.
     */
    public void startPlayback(String audioPath) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            mediaPlayer.start();

            if (repeatEnabled) {
                gapHandler.removeCallbacks(seekScheduleRunnable);
                gapHandler.postDelayed(seekScheduleRunnable, audioGap * 1000);
            }
        } catch (Exception e) {

        }
    }

    /**
     * After release() the player cannot be reused; later calls throw inside the catch blocks of
     * startPlayback and stopPlayback. onDestroy calls it too; a second release is allowed.
     */
    public void releasePlayer() {
        mediaPlayer.release();
        gapHandler.removeCallbacks(seekScheduleRunnable);
        seekHandler.removeCallbacks(seekToRunnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        binding = ActivityMusicListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.titleText.setText(getString(R.string.music_list));

        binding.backImage.setOnClickListener((v) -> onBackPressed());

        // Handlers, player and audioGap are set before the adapters and the scan, because the
        // adapter constructor and the load task read audioGap.
        gapHandler = new Handler();
        seekHandler = new Handler();
        mediaPlayer = new MediaPlayer();
        audioGap = getIntent().getLongExtra("audio_gap", 0);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        itemAdapter = new AudioListAdapter(audioItems, activity, audioGap);
        groupAdapter = new MusicFolderAdapter(audioGroups, activity);

        binding.songList.setLayoutManager(mLayoutManager);
        binding.songList.setAdapter(itemAdapter);

        binding.albumsList.setLayoutManager(new LinearLayoutManager(activity));
        binding.albumsList.setAdapter(groupAdapter);

        // Registering even a null listener marks the layout clickable, so taps on the panel are
        // consumed instead of reaching the views beneath it.
        binding.albumsLayout.setOnClickListener(null);
        binding.albumsButton.setOnClickListener((v) -> {
            // Does nothing until loading has produced groups. Opening the panel stops playback and
            // clears the filter first; a second tap closes it through collapseAudioList.
            if (audioGroups.size() > 0) {
                if (binding.albumsLayout.getVisibility() == View.GONE) {
                    audioListExpanded = true;
                    stopPlayback();
                    itemAdapter.clearFilter();
                    binding.albumsList.smoothScrollToPosition(0);
                    binding.albumsLayout.setVisibility(View.VISIBLE);
                    binding.songList.setVisibility(View.GONE);
                    binding.arrowImage.setImageResource(R.drawable.ic_arrow_upward);
                } else {
                    collapseAudioList();
                }

            }
        });

        // Search and loading start only after both adapters exist, since onPostExecute and the
        // search callbacks use them.
        setupSearch();
        setLoadingVisible(true);
        loadAudioFiles();
    }

    private void setupSearch() {
        // Caps the expanded search view at the screen width minus 56 dp, converted to pixels by
        // AppConfig.scaleByDensity.
        binding.songSearchView.setMaxWidth(getResources().getDisplayMetrics().widthPixels - AppConfig.scaleByDensity(56.0));
        ImageView closeButton = binding.songSearchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(ContextCompat.getColor(activity, R.color.black_light), PorterDuff.Mode.SRC_ATOP);
        binding.songSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                stopPlayback();
                filterItems(query);
                // Returning false leaves SearchView its default handling after filtering;
                // onQueryTextChange does nothing, so results change only when a query is
                // submitted.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Opening the search shows the song list even if the folder panel was open, but leaves
        // audioListExpanded untouched so that closeSearch can reopen the panel.
        binding.songSearchView.setOnSearchClickListener(v -> {
            stopPlayback();
            itemAdapter.clearFilter();
            binding.songList.setVisibility(View.VISIBLE);
            binding.albumsLayout.setVisibility(View.GONE);
            searchActive = true;
        });
    }

    /**
     * Ends a search: stops playback, clears the filter, restores whichever panel audioListExpanded
     * records, and shows the no-music panel only when no groups were loaded.
     */
    private void closeSearch() {
        searchActive = false;
        stopPlayback();
        itemAdapter.clearFilter();

        if (audioListExpanded) {
            binding.albumsLayout.setVisibility(View.VISIBLE);
            binding.songList.setVisibility(View.GONE);
        } else {
            binding.albumsLayout.setVisibility(View.GONE);
            binding.songList.setVisibility(View.VISIBLE);
        }

        binding.noSearchLayout.setVisibility(View.GONE);

        if (audioGroups.size() > 0) {
            binding.noMusicLayout.setVisibility(View.GONE);
        } else {
            binding.noSearchLayout.setVisibility(View.GONE);
            binding.noMusicLayout.setVisibility(View.VISIBLE);
        }

        // While the query holds text, a single setIconified(true) only clears it, so a second call
        // is needed to collapse the view.
        binding.songSearchView.setIconified(true);
        binding.songSearchView.setIconified(true);
    }

    /**
     * Sends the chosen track to receivers of this action: title, path, duration under "seek_pos",
     * gap under "gap_end_value" and the duration formatted by MediaUtils under "audio_cut_value".
     * The player is released first, and searchActive is cleared so that onBackPressed finishes the
     * activity rather than only closing the search.
     */
    public void broadcastAudioSelection(String audioName, String audioPath, long duration, long gap) {
        gapHandler.removeCallbacks(seekScheduleRunnable);
        releasePlayer();
        Intent intent = new Intent("com.pelletor.ealbum.activity.BROADCAST_AUDIO_FILE");
        intent.putExtra("audio_title", audioName);
        intent.putExtra("audio_path", audioPath);
        intent.putExtra("seek_pos", duration);
        intent.putExtra("gap_end_value", gap);
        intent.putExtra("audio_cut_value", MediaUtils.formatTimeWithMillis(duration));
        intent.setAction("com.pelletor.ealbum.activity.BROADCAST_AUDIO_FILE");
        sendBroadcast(intent);
        searchActive = false;
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (searchActive) {
            closeSearch();
        } else super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check skips the cleanup if the activity pauses before onCreate has created the
        // adapter.
        if (itemAdapter != null) {
            itemAdapter.clearFilter();
            stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving without a choice releases the player here.
        releasePlayer();
    }
}
