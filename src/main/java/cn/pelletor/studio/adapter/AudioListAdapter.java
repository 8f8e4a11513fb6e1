/*
 * Shows a list of audio tracks in which at most one row at a time is expanded to play its track
 * and choose a fixed-length window with a range seek bar. onBindViewHolder fills each row from the
 * tracks vector, colours matches of searchQuery in the title and attaches click and seek-bar
 * listeners. selectedPosition is shared by all rows and decides which row is expanded. Every
 * change to it is followed by notifyDataSetChanged, so each row rebinds. The hosting Activity must
 * be a MusicListActivity, because the listeners cast to it to start, stop and seek playback and to
 * report the chosen window.
 */
package cn.pelletor.studio.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.binding.AudioItemBinding;
import cn.pelletor.studio.filetools.MediaUtils;
import cn.pelletor.studio.model.Attachment;
import cn.pelletor.studio.videostatus.activity.MusicListActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.pelletor.ealbum.R;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {
    private Activity activity;
    private Vector<Attachment> tracks;
    /**
     * Adapter position of the expanded, playing row; -1 means no row is expanded.
     */
    private int selectedPosition = -1;
    /**
     * An empty string turns title highlighting off. A non-empty value is matched
     * case-insensitively against each title.
     */
    private String searchQuery = "";
    /**
     * Window length in seconds. It is multiplied by 1000 for the seek bar's fixed gap, the initial
     * end label and the replay delay, so 30 gives 30000 ms.
     */
    private long maxDurationSeconds;

    /**
     * The vector is stored as given, so later changes made through the caller's reference show up
     * on the next bind.
     */
    public AudioListAdapter(Vector<Attachment> tracks,
                            Activity activity,
                            long maxDurationSeconds) {
        this.tracks = tracks;
        this.activity = activity;
        this.maxDurationSeconds = maxDurationSeconds;
    }

    /**
     * The whole row, including fresh listeners, is rebuilt on every bind because the views are
     * recycled between tracks.
     */
    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        if (position != -1) {
            AudioItemBinding binding = holder.binding;

            // The listeners below capture this track, so they change the Attachment that was
            // bound, not whatever the row shows later.
            Attachment track = tracks.get(position);

            // The hint is shown only when holder.getAdapterPosition() returns 0. Every other row hides it
            // explicitly so a recycled view does not keep it.
            if (holder.getAdapterPosition() == 0) {
                binding.hintText.setVisibility(View.VISIBLE);
                binding.hintText.setText("Audio files with duration of minimum " + maxDurationSeconds + " seconds are listed!");
            } else {
                binding.hintText.setVisibility(View.GONE);
            }

            // The label is built by passing track.getSize() to MediaUtils.formatDuration.
            binding.durationText.setText("Duration: " + MediaUtils.formatDuration(track.getSize()));
            // Each case-insensitive match gets a coloured span as long as the query. For example,
            // query "ab" on title "Abcab" is found at 0 and 3 in the lowercased text, so [0,2) and
            // [3,5) are coloured. The spans sit on the original text, so the title keeps its own
            // casing.
            if (!searchQuery.isEmpty()) {
                try {
                    Spannable highlightedTitle = Spannable.Factory.getInstance().newSpannable(tracks.get(position).getMimeType());
                    // The query is matched literally, not as a regular expression
                    String textStr = Pattern.quote(searchQuery.toLowerCase());
                    String textValue = tracks.get(position).getMimeType().toLowerCase();
                    Pattern pattern = Pattern.compile(textStr);
                    Matcher matcher = pattern.matcher(textValue);
                    while (matcher.find()) {
                        highlightedTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#13B3E2")), matcher.start(), matcher.start() + searchQuery.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        binding.titleText.setText(highlightedTitle);
                    }
                } catch (Exception e) {
                }
            } else {
                binding.titleText.setText(track.getMimeType());
            }

            binding.nameText.setText(track.getName());
            try {
                // Both Glide caches are turned off, so the thumbnail from track.getData() is
                // loaded again on every bind.
                Glide.with(activity)
                        .load(track.getData())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .transform(new RoundedCorners(10))
                        .into(binding.thumbImage);
            } catch (Exception e) {
            }
            if (track.getName() == null) {
                binding.nameText.setVisibility(View.GONE);
            }

            try {
                Glide.with(activity)
                        .load(R.drawable.wave)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(binding.waveImage);
            } catch (Exception e) {

            }

            // Every bind tints the wave image and sets the activity's repeatEnabled flag to true.
            binding.waveImage.setColorFilter(ContextCompat.getColor(activity, R.color.red2));
            ((MusicListActivity) activity).repeatEnabled = true;

            // The seek bar spans 0 to the track's length in ms. The fixed gap keeps the thumbs
            // exactly maxDurationSeconds*1000 ms apart, so the window length is constant and only
            // its position moves. apply() commits the settings.
            try {
                CrystalRangeSeekbar seekBar = binding.rangeSeekbar;
                seekBar.setMinValue(0F);
                seekBar.setMaxValue(MediaUtils.getDurationMs(activity, track.getPath()));
                seekBar.setFixGap(maxDurationSeconds * 1000L);
                seekBar.setLeftThumbDrawable(R.drawable.ic_sound_left_thumb);
                seekBar.setLeftThumbHighlightDrawable(R.drawable.ic_sound_left_thumb);
                seekBar.setRightThumbDrawable(R.drawable.ic_right_thumb_music);
                seekBar.setRightThumbHighlightDrawable(R.drawable.ic_right_thumb_music);
                seekBar.setDataType(2);
                seekBar.apply();

                // The labels start as the full track length and a window from 0 to the fixed
                // length, matching the thumbs before any drag.
                binding.startTimeText.setText(MediaUtils.formatDuration(0));
                binding.totalTimeText.setText(MediaUtils.formatDuration(MediaUtils.getDurationMs(activity, track.getPath())));
                binding.rangeStartText.setText(MediaUtils.formatDuration(0));
                binding.rangeEndText.setText(MediaUtils.formatDuration(maxDurationSeconds * 1000L));
                // This listener fires while dragging and only refreshes the two window labels. The
                // Number values are cast to Long before formatting.
                binding.rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
                    @Override
                    public final void valueChanged(Number minValue, Number maxValue) {
                        Log.i("Audio Start Value on change", minValue.longValue() + "");
                        binding.rangeStartText.setText(MediaUtils.formatDuration(((Long) minValue).longValue()));
                        binding.rangeEndText.setText(MediaUtils.formatDuration(((Long) maxValue).longValue()));
                    }
                });
                // Runs once a drag ends. It stores the window in the track, starts playback if it
                // is stopped and seeks to the window start. It then re-posts seekScheduleRunnable
                // to run after the window length. Removing the pending callback first leaves only
                // one scheduled run, so repeated drags restart the countdown instead of stacking
                // it.
                binding.rangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
                    @Override
                    public void finalValue(Number minValue, Number maxValue) {
                        try {
                            // Nothing is applied when holder.getAdapterPosition() returns -1.
                            if (holder.getAdapterPosition() == -1) {
                                return;
                            }
                            Log.i("AudioStartValue", minValue + "");
                            // startTime and endTime receive the window's two ends.
                            track.startTime = (Long) minValue;
                            track.endTime = (Long) maxValue;

                            if (!((MusicListActivity) activity).mediaPlayer.isPlaying()) {
                                ((MusicListActivity) activity).mediaPlayer.start();
                            }
                            ((MusicListActivity) activity).mediaPlayer.seekTo((int) track.startTime);
                            ((MusicListActivity) activity).gapHandler.removeCallbacks(((MusicListActivity) activity).seekScheduleRunnable);
                            ((MusicListActivity) activity).gapHandler.postDelayed(((MusicListActivity) activity).seekScheduleRunnable, maxDurationSeconds * 1000);
                        } catch (Exception e) {
                        }
                    }
                });

            } catch (Exception e) {
            }

            // Only the selected row shows the select button, the expanded area and a pause icon;
            // every other row is reset to its collapsed state.
            if (selectedPosition == position) {
                binding.selectButton.setVisibility(View.VISIBLE);
                binding.expandedLayout.setVisibility(View.VISIBLE);
                binding.playPauseImage.setImageResource(R.drawable.ic_pause);
            } else {
                binding.selectButton.setVisibility(View.GONE);
                binding.expandedLayout.setVisibility(View.GONE);
                binding.playPauseImage.setImageResource(R.drawable.ic_play_new_2);
            }

            // Tapping the expanded row collapses it and stops playback. Tapping any other row
            // selects it and plays its path. notifyDataSetChanged then rebinds all rows so the
            // previously expanded row collapses.
            binding.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() != -1) {
                        Log.i("AudioParentClicked", track.startTime + "");
                        if (selectedPosition == holder.getAdapterPosition()) {
                            selectedPosition = -1;
                            ((MusicListActivity) activity).stopPlayback();
                        } else {
                            selectedPosition = holder.getAdapterPosition();
                            ((MusicListActivity) activity).startPlayback(track.getPath());
                        }
                        AudioListAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            // Reports the track with the startTime and endTime stored by the last finished drag.
            binding.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This checks the position captured at bind time, not holder.getAdapterPosition().
                    if (position != -1) {
                        ((MusicListActivity) activity).broadcastAudioSelection(track.getMimeType(), track.getPath(), track.startTime, track.endTime);
                    }
                }
            });
        }
    }

    /**
     * The row is inflated with the Activity's inflater and not attached, because RecyclerView adds
     * it to the parent itself.
     */
    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AudioViewHolder(
                AudioItemBinding.inflate(LayoutInflater.from(activity), parent, false)
        );
    }

    /**
     * Resets the query and the selection but keeps the current list.
     */
    public void clearFilter() {
        selectedPosition = -1;
        searchQuery = "";
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new list and the query to highlight. rawText must not be null, because
     * onBindViewHolder calls isEmpty on it.
     */
    public void updateTracks(Vector<Attachment> newTracks, String rawText) {
        this.tracks = newTracks;
        this.searchQuery = rawText;
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    /**
     * Delegates unchanged to RecyclerView.Adapter.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Holds the row's binding so onBindViewHolder can reach its views directly.
     */
    static class AudioViewHolder extends RecyclerView.ViewHolder {
        AudioItemBinding binding;

        AudioViewHolder(AudioItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
