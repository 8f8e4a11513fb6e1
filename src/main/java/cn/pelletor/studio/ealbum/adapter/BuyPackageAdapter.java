/*
 * Lists purchasable packages as cards, each with an icon, title, description and price, and
 * reports the AlbumRecord of a tapped card to an OnPackageClickListener.
 */
package cn.pelletor.studio.ealbum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.ealbum.album.AlbumRecord;

import com.bumptech.glide.Glide;
import com.pelletor.ealbum.R;

import java.util.ArrayList;

public class BuyPackageAdapter  extends RecyclerView.Adapter<BuyPackageAdapter.BuyViewHolder> {

    private Context context;
    /**
     * Static, so every instance reads the list given to the most recently built adapter.
     */
    private static ArrayList<AlbumRecord> packages;
    OnPackageClickListener listener;



    public BuyPackageAdapter(Context context, ArrayList<AlbumRecord> albums, OnPackageClickListener listener) {
        this.context = context;
        // Writes the static list, replacing it for all instances.
        this.packages = albums;
        this.listener = listener;

    }

    @Override
    public BuyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_buy_package, parent, false);
        return new BuyViewHolder(mItemView);
    }

    @Override
    public void onBindViewHolder(BuyViewHolder holder, final int position) {


        // Glide loads the package icon from getIconUrl asynchronously into the card.
        Glide.with(context)
                .load(packages.get(position).getIconUrl())
                .into(holder.iconImage);
        // A tap anywhere on the card passes the record at that position to the listener.
        holder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPackageClick(packages.get(position));
            }
        });
        holder.titleText.setText(packages.get(position).getTitle());
        holder.descriptionText.setText(packages.get(position).getDescription());
        // Example: a price of 499 shows "Price : Rs.499".
        holder.priceText.setText("Price : Rs."+packages.get(position).getPrice());


    }

    /**
     * Holds the card views, looked up once per inflated row.
     */
    public class BuyViewHolder extends RecyclerView.ViewHolder
                        {

        private TextView
                titleText,
                descriptionText,
                priceText;
        ImageView
                iconImage;

        CardView
                topLayout;

        public BuyViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            descriptionText = (TextView) itemView.findViewById(R.id.tvDescription);
            priceText = (TextView) itemView.findViewById(R.id.tvPriceDetails);
            topLayout = (CardView) itemView.findViewById(R.id.layout_top);
            iconImage = (ImageView) itemView.findViewById(R.id.ivIcon);
        }

    }

    @Override
    public int getItemCount() {
        // Counts the static list, so the count follows the latest constructor call.
        return packages.size();
    }

    /**
     * Single callback for a tapped package card.
     */
    public interface OnPackageClickListener {
        void onPackageClick(AlbumRecord record);
    }

}
