/*
 * Shows a list of MediaInput items as cards in one of two looks. An item whose start time is
 * "text" shows a pick icon and label on a dark card. Any other item shows a Glide-loaded thumbnail
 * with rounded corners on a light grey card. The thumbnail source is the item's path, or its end
 * time when the path is an empty string. Every row tap is passed to the listener's onItemLongClick
 * with the position the row was bound at, and the list is kept as passed, so the count follows the
 * caller's list.
 */
package cn.pelletor.studio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.listener.ItemActionListener;
import cn.pelletor.studio.model.MediaInput;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.pelletor.ealbum.R;

import java.util.ArrayList;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.SelectedImageViewHolder> {

    Context context;
    ArrayList<MediaInput> items;
    /**
     * Receives every row tap; it is never null-checked here, so a null listener throws on the
     * first tap.
     */
    ItemActionListener listener;

    public SelectedImageAdapter(Context context, ArrayList<MediaInput> items, ItemActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SelectedImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row comes from item_selected_image_list1; there is one view type, so viewType is
        // not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_image_list1, parent, false);
        return new SelectedImageAdapter.SelectedImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedImageAdapter.SelectedImageViewHolder holder, int position) {

        MediaInput item = items.get(position);
        // An item whose start time is the string "text" is drawn as a placeholder: the pick icon
        // and label show and the image and its icons are hidden.
        if (position == -1 || item.getStartTime().equals("text")) {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.videoImage.setVisibility(View.GONE);
            holder.plusIcon.setVisibility(View.GONE);
            holder.pickIcon.setVisibility(View.VISIBLE);
            holder.pickText.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(context.getColor(R.color.black_light));

        } else {

            // selectedIcon is not touched in this branch, so on a recycled holder it keeps
            // whatever visibility the holder last had.
            holder.videoImage.setVisibility(View.VISIBLE);
            holder.plusIcon.setVisibility(View.VISIBLE);
            holder.pickIcon.setVisibility(View.GONE);
            holder.pickText.setVisibility(View.GONE);
            // Image cards use a fixed light grey, while placeholder cards use the black_light
            // colour resource.
            holder.cardView.setCardBackgroundColor(Color.parseColor("#EEEEEE"));
            // An empty path picks the end-time branch and leaves the plus icon visible. A
            // non-empty path loads from the path and hides the plus icon, overriding the VISIBLE
            // set just above.
            if (item.getPath().equals("")) {
                // Both Glide caches are skipped so the thumbnail is reloaded on every bind.
                // RoundedCorners takes its radius of 10 in pixels, not density units.
                Glide.with(context).load(item.getEndTime())
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .transform(new RoundedCorners(10)).into(holder.videoImage);
                holder.plusIcon.setVisibility(View.VISIBLE);
            } else {
                Glide.with(context).load(item.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .transform(new RoundedCorners(10)).into(holder.videoImage);
                holder.plusIcon.setVisibility(View.GONE);
            }
        }

        // A plain click on the main layout is reported through onItemLongClick, carrying the
        // position captured at bind time.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onItemLongClick(v, position);
            }
        });
    }

    /**
     * Looks up each child view once when the row is inflated, so binding only changes visibility,
     * colours and images.
     */
    public class SelectedImageViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView selectedIcon;

        TextView numberText;

        ImageView videoImage;
        RelativeLayout mainLayout;
        ImageView plusIcon;
        ImageView pickIcon;
        TextView pickText;
        LinearLayout contentLayout;

        public SelectedImageViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv_parent_layout);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            mainLayout = itemView.findViewById(R.id.rlmainlayout);
            numberText = itemView.findViewById(R.id.txtNumber);
            videoImage = itemView.findViewById(R.id.iv_video_image);
            plusIcon = itemView.findViewById(R.id.iv_plus);
            pickIcon = itemView.findViewById(R.id.ivPick);
            pickText = itemView.findViewById(R.id.tvPick);
            contentLayout = itemView.findViewById(R.id.llyMain);

        }
    }


}
