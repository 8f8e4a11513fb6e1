/*
 * Backs a RecyclerView of studio rows built from MediaItem objects, with an optional progress row
 * at the bottom. The list keeps rows in display order, and a trailing null entry together with the
 * showProgress flag marks that footer, which getItemViewType turns into a progress view. Callers
 * append pages through addAll, wrap each page load in addLoadingFooter and removeLoadingFooter,
 * and reset with clear. Every change is reported to the RecyclerView one position at a time.
 */
package cn.pelletor.studio.studios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.data.MediaItem;

import com.bumptech.glide.Glide;
import com.pelletor.ealbum.R;

import java.util.ArrayList;
import java.util.List;

public class StudiosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MediaItem> items;
    /**
     * True only while the footer should show; getItemViewType reads it, so it must be false again
     * before real rows land at the end.
     */
    private boolean showProgress = false;

    public StudiosAdapter(Context ctx) {
        context = ctx;
        items = new ArrayList<>();
    }

    private RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View mediaItem = inflater.inflate(R.layout.row_studio_detail, parent, false);
        return new StudioViewHolder(mediaItem);
    }

    public void addAll(List<MediaItem> mediaItems) {
        for (MediaItem mc : mediaItems) {
            add(mc);
        }
    }

    public void add(MediaItem cr) {
        items.add(cr);
        // The new row sits at the last index: a list of 4 becomes 5, and position 4 is reported.
        notifyItemInserted(items.size() - 1);
    }

    public void addLoadingFooter() {
        // Set before the null is added, so the inserted last position already resolves to
        // TYPE_LOAD_MORE when it is bound.
        showProgress = true;
        add(null); // add null , so the adapter will check view_type and show progress bar at bottom
    }

    public void clear() {
        showProgress = false;
        // Removes the first row until none remain, reporting each removal, so a footer null goes
        // too.
        while (getItemCount() > 0) {
            MediaItem r = getItem(0);
            remove(r);
        }
    }

    public MediaItem getItem(int position) {
        return items.get(position);
    }

    public void remove(MediaItem r) {
        // indexOf matches by equals, or finds the first null for the footer; a row not in the list
        // is ignored.
        int position = items.indexOf(r);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void removeLoadingFooter() {
        showProgress = false;
        // Expects a non-empty list: on an empty one the position is -1 and getItem throws.
        int position = items.size() - 1;

        MediaItem result = getItem(position);

        // the loading footer is the null entry at the end
        if (result == null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 rows plus the footer null, size is 11 and only position 10 gets TYPE_LOAD_MORE,
        // and only while showProgress is set.
        return (position == items.size() -1 && showProgress) ? TYPE_LOAD_MORE : TYPE_ITEM;
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOAD_MORE = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_ITEM:
                vh = createItemViewHolder(parent, inflater);
                break;
            case TYPE_LOAD_MORE:
                View progressView = inflater.inflate(R.layout.item_progress, parent, false);
                vh = new ProgressViewHolder(progressView);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer yields null here, and as TYPE_LOAD_MORE it falls through with nothing bound.
        MediaItem item = items.get(position);
        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_ITEM:
                // A null that is typed as an item, once showProgress is cleared, is skipped rather
                // than bound.
                if (item == null) return;
                StudioViewHolder mediaHolder = (StudioViewHolder) holder;
                mediaHolder.nameView.setText(item.getName());
                mediaHolder.contactView.setText(item.getUri() + " - " + item.getType());
                mediaHolder.addressView.setText(item.getTitle() + "," + item.getSize() + ", " + item.getPath());

                // getDate carries the logo value that the list activity stores there; the launcher
                // icon shows while it loads and if it fails.
                Glide.with(context)
                        .load(item.getDate())
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(mediaHolder.logoView);
        }
    }

    /**
     * Holds the text views and the icon of one studio row, looked up once when the row is
     * inflated.
     */
    protected class StudioViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView contactView;
        private TextView addressView;

        ImageView logoView;

        public StudioViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_bussiness_name);
            addressView = itemView.findViewById(R.id.tv_address);
            contactView = itemView.findViewById(R.id.tv_contact_person);

            logoView = itemView.findViewById(R.id.iv_studio_icon);
        }
    }

    protected class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressViewHolder(View v) {
            super(v);
        }
    }
}
