/*
 * Binds each AttachmentSet in the given Vector to one MusicItemBinding row that shows a sound
 * icon, the set's name and its attachment count in parentheses. The Vector is kept as passed in,
 * and getItemCount reads its size each time it is called. A tap on a row casts the hosting
 * activity to MusicListActivity. It then hands that set's attachments and name to updateItems and
 * calls collapseAudioList, so the adapter must be built with a MusicListActivity or a tap throws
 * ClassCastException.
 */
package cn.pelletor.studio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.binding.MusicItemBinding;
import cn.pelletor.studio.model.AttachmentSet;
import cn.pelletor.studio.videostatus.activity.MusicListActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelletor.ealbum.R;

import java.util.Vector;

public class MusicFolderAdapter extends RecyclerView.Adapter<MusicFolderAdapter.MusicFolderViewHolder> {
    /**
     * Row order is the Vector's index order; position N shows folders.get(N).
     */
    private Vector<AttachmentSet> folders;
    private Activity activity;


    public MusicFolderAdapter(Vector<AttachmentSet> folders, Activity activity) {
        this.folders = folders;
        this.activity = activity;
    }


    @NonNull
    @Override
    public MusicFolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToParent is false because RecyclerView attaches the row view itself; the binding
        // must be created with the parent only for layout params.
        return new MusicFolderViewHolder(MusicItemBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MusicFolderViewHolder holder, int position) {
        if (position == -1) return;
        MusicItemBinding binding = holder.binding;
        try {

            // Both the memory cache and the disk cache are skipped, so every bind decodes the
            // drawable again. Any exception from the load is discarded and binding goes on with
            // the padding and text.
            Glide.with(activity)
                    .load(R.drawable.ic_sound)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(binding.iconImage);

        } catch (Exception ignored) {

        }

        // The same density-scaled value is applied to all four sides of the icon.
        binding.iconImage.setPadding(AppConfig.scaleByDensity(10.0), AppConfig.scaleByDensity(10.0),
                AppConfig.scaleByDensity(10.0), AppConfig.scaleByDensity(10.0));

        binding.nameText.setText(folders.get(position).getName());
        // The count is the attachment list's size passed through AppConfig.formatCount, for
        // example a set with 3 attachments shows "(" + formatCount(3) + ")".
        binding.countText.setText("(" + AppConfig.formatCount(folders.get(position).getAttachments().size()) + ")");

        // The listener reads folders with the position captured when this row was bound, not the
        // holder's current adapter position.
        binding.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != -1) {
                    ((MusicListActivity) activity).updateItems(
                            folders.get(position).getAttachments(), folders.get(position).getName());
                    ((MusicListActivity) activity).collapseAudioList();
                }
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Holds the inflated binding so onBindViewHolder can reach the row's views without looking
     * them up again.
     */
    static class MusicFolderViewHolder extends RecyclerView.ViewHolder {
        MusicItemBinding binding;

        MusicFolderViewHolder(MusicItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
