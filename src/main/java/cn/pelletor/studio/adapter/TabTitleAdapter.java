/*
 * Shows album tabs in a RecyclerView, one item per Album, each with a Glide-loaded thumbnail, a
 * title taken from the album path and an underline marking the selected tab. The adapter keeps the
 * selected index itself. A tap stores that index, forwards the tap to the ItemClickListener given
 * at construction, then rebinds every item so only the new selection shows its underline. There is
 * one view type, so creation and binding always go through TabTitleHolder.
 */
package cn.pelletor.studio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.data.Album;

import com.bumptech.glide.Glide;
import com.pelletor.ealbum.R;

import java.util.ArrayList;

public class TabTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;
    private ArrayList<Album> items;
    private int viewTypeTitle = 0;
    /**
     * Index of the underlined tab; it starts at 0, so the first album is marked before any tap.
     */
    private int selectedPosition = 0;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public ItemClickListener listener;

    public class TabTitleHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public LinearLayout container;
        public TextView titleText;
        public View bottomLine;

        public TabTitleHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgIcon);
            container = itemView.findViewById(R.id.mainLinearLayout);
            titleText = itemView.findViewById(R.id.titleTab);
            bottomLine = itemView.findViewById(R.id.bottomLine);

        }
    }

    public TabTitleAdapter(Activity context, ArrayList<Album> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }


    @Override
    public int getItemViewType(int position) {

        return viewTypeTitle;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);

        if (viewType == viewTypeTitle) {

            final TabTitleHolder titleHolder = (TabTitleHolder) holder;
            Album album = items.get(position);

            // The bundled ic_love drawable is loaded as a thumbnail request and shown until the
            // album's own thumbnail arrives.
            Glide.with(context).load(album.getThumbPath()).thumbnail(Glide.with(context).load(R.drawable.ic_love)).into(titleHolder.icon);

            // %20 contains no regex characters, so replaceAll swaps each literal %20 for a space;
            // for example, My%20Trip becomes My Trip.
            titleHolder.titleText.setText(album.getPath().replaceAll("%20", " "));

            // INVISIBLE rather than GONE keeps the line's space, so every tab keeps the same
            // height whether or not it is selected.
            if (selectedPosition == position)
                titleHolder.bottomLine.setVisibility(View.VISIBLE);
            else
                titleHolder.bottomLine.setVisibility(View.INVISIBLE);


            titleHolder.container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    selectedPosition = position;
                    listener.onItemClick(view, position);
                    // A full rebind is needed because the previously selected item must also hide
                    // its underline.
                    notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == viewTypeTitle) {

            /* Create the view */
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_tab_title_view, parent, false);

            /* Make the viewHolder */
            return new TabTitleHolder(holderView);
        }

        return null;
    }

}
