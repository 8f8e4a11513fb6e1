/*
 * Shows the chosen media items as thumbnail cards and keeps one card highlighted by selectedIndex.
 * A MediaInput whose getStartTime() is "text" shows a pick placeholder. One with an empty
 * getPath() loads getEndTime() with a plus icon, and any other loads getPath() with a close icon.
 * A card tap calls the listener's onItemLongClick and moves the highlight; a close-icon tap calls
 * onItemClick. Both then rebind every row.
 */
package cn.pelletor.studio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class SelectedImageAdapter2 extends RecyclerView.Adapter<SelectedImageAdapter2.SelectedImageViewHolder> {
    Context context;
    ArrayList<MediaInput> items;
    ItemActionListener listener;
    /**
     * Position of the card drawn with the green border; the starting value comes from the
     * constructor.
     */
    int selectedIndex = 0;

    public SelectedImageAdapter2(Context context, ArrayList<MediaInput> items, ItemActionListener listener,
                                 int selectedIndex) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public SelectedImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectedImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_image_list, parent, false));
    }

    /**
     * Lets the caller move the highlight; rebinding all rows clears the old border.
     */
    public void setSelectedIndex(int i) {
        selectedIndex = i;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedImageViewHolder holder, final int position) {
        MediaInput model = items.get(position);

        // Non-selected cards are reset to transparent so a recycled view loses an old border.
        if (selectedIndex == position) {
            holder.borderLayout.setBackground(context.getDrawable(R.drawable.border_green_btn));
        } else {
            holder.borderLayout.setBackgroundColor(context.getColor(R.color.transparent));
        }
        // This is the placeholder case: the thumbnail and both action icons are hidden and the
        // pick prompt is shown on a dark card.
        if (position == -1 || model.getStartTime().equals("text")) {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.videoImage.setVisibility(View.GONE);
            holder.closeIcon.setVisibility(View.GONE);
            holder.plusIcon.setVisibility(View.GONE);
            holder.pickIcon.setVisibility(View.VISIBLE);
            holder.pickText.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(context.getColor(R.color.black_light));
        } else {
            holder.videoImage.setVisibility(View.VISIBLE);
            holder.plusIcon.setVisibility(View.VISIBLE);
            holder.pickIcon.setVisibility(View.GONE);
            holder.pickText.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.parseColor("#EEEEEE"));
            // An empty path means no media is set yet. getEndTime() is loaded instead and the plus
            // icon invites adding; otherwise the close icon allows removal.
            if (model.getPath().equals("")) {
                Glide.with(context)
                        .load(model.getEndTime())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .transform(new RoundedCorners(10))
                        .into(holder.videoImage);

                holder.plusIcon.setVisibility(View.VISIBLE);
                holder.closeIcon.setVisibility(View.GONE);
            } else {
                Glide.with(context)
                        .load(model.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .transform(new RoundedCorners(10))
                        .into(holder.videoImage);

                holder.plusIcon.setVisibility(View.GONE);
                holder.closeIcon.setVisibility(View.VISIBLE);
            }
        }
        // The listener gets the position captured at bind time and runs before selectedIndex
        // changes, so during the callback selectedIndex still holds the old card.
        holder.borderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemLongClick(v, position);
                selectedIndex = position;
                SelectedImageAdapter2.this.notifyDataSetChanged();
            }
        });

        // The listener is notified first, and the rebind then shows any change it made to the
        // list.
        holder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
                SelectedImageAdapter2.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Looks up the card's views once per holder so binds do not search the view tree again.
     */
    public class SelectedImageViewHolder extends RecyclerView.ViewHolder {
        ImageView selectedIcon;
        RelativeLayout borderLayout;
        TextView numberText;
        ImageView videoImage;
        ImageView plusIcon;
        ImageView pickIcon;
        TextView pickText;
        CardView cardView;
        ImageView closeIcon;

        public SelectedImageViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cv_parent_layout);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            borderLayout = itemView.findViewById(R.id.layout_border);
            numberText = itemView.findViewById(R.id.txtNumber);
            videoImage = itemView.findViewById(R.id.iv_video_image);
            plusIcon = itemView.findViewById(R.id.iv_plus);
            pickIcon = itemView.findViewById(R.id.ivPick);
            pickText = itemView.findViewById(R.id.tvPick);
            closeIcon = itemView.findViewById(R.id.imgClose);
        }
    }
}
