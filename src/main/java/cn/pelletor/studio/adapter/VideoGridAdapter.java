/*
 * Fills a grid of templates from a shared list of RenderSettings, sizing each thumbnail card to
 * the template's aspect ratio and loading its image with Glide. Taps, long presses and delete taps
 * are forwarded by position to a GridItemListener. Each bind also asks that listener to show or
 * hide a banner, depending on how far down the bound item is. The list is the caller's own object,
 * so items the caller adds appear once it notifies this adapter. Long-press and delete handling is
 * set up only when showActions is true.
 */
package cn.pelletor.studio.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.listener.GridItemListener;
import cn.pelletor.studio.model.RenderSettings;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelletor.ealbum.R;

import java.util.ArrayList;
import java.util.Random;

public class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity context;
    private ArrayList<RenderSettings> items = new ArrayList<>();
    private GridItemListener gridListener;
    private int viewTypeAd = 1;
    private int viewTypeItem = 0;
    /**
     * When false, binding sets neither the delete icon's visibility nor any long-press listener,
     * so the layout's defaults stay in place.
     */
    private boolean showActions = true;

    public VideoGridAdapter(Activity context, ArrayList<RenderSettings> items, GridItemListener gridListener, boolean showActions) {

        this.context = context;
        this.items = items;
        this.gridListener = gridListener;
        this.showActions = showActions;
        randomize();
    }

    /**
     * Converts dp to pixels with the system display density and truncates the result; for example,
     * 30 dp at density 2.75 gives 82 px.
     */
    private Integer dpToPx(Integer dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public void randomize() {
        Random rand = new Random();
        int pos = rand.nextInt(4);

    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, premiumIcon, deleteIcon;
        public TextView titleText, hotBadge, newBadge;
        public CardView imageCard;
        public LinearLayout itemContainer;

        public VideoHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imgThumbnail);
            premiumIcon = itemView.findViewById(R.id.imgPremium);
            deleteIcon = itemView.findViewById(R.id.imgDelete);
            titleText = itemView.findViewById(R.id.tvTitle);
            newBadge = itemView.findViewById(R.id.tv_isNew);
            hotBadge = itemView.findViewById(R.id.tv_isHot);
            imageCard = itemView.findViewById(R.id.cvImage);
            itemContainer = itemView.findViewById(R.id.llMain);
        }
    }


    /**
     * Holds a label and a container for a native ad layout, inflated from item_native_ad for
     * viewTypeAd.
     */
    public class NativeAdHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public RelativeLayout adContainer;

        NativeAdHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tvLabel);
            adContainer = itemView.findViewById(R.id.mRelativeFBAdmob);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);

        if (viewType == viewTypeItem) {

            VideoHolder videoHolder = (VideoHolder) holder;
            final RenderSettings item = items.get(position);

            // A null entry leaves the recycled holder showing whatever it was last bound to.
            if (item == null)
                return;

            // The name is shown as the title. An empty value hides the title view. The
            // value must be non-null for equals.
            if (item.getName().equals(""))
                videoHolder.titleText.setVisibility(View.GONE);
            else {
                videoHolder.titleText.setVisibility(View.VISIBLE);
                String templateName = item.getName().replaceAll("%20", " ");
                videoHolder.titleText.setText(templateName);
                // setSelected(true) lets the TextView run its marquee, if the layout enables one.
                videoHolder.titleText.setSelected(true);
            }

            /* Get the video aspect ratio */
            if (item.getHeight() != null) {
                // This runs only when a height is set; otherwise the card keeps its layout size.
                // Card width is half the screen minus 30 dp, and height scales that width by
                // getWidth over getHeight with integer division. With a 1080 px screen at density
                // 3, width is 540 - 90 = 450, and values 1920 and 1080 give a height of 450 * 1920
                // / 1080 = 800. Because VideosListFragment stores the sizes crossed, this keeps
                // the source video's shape.
                int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
                int width = widthPixels - dpToPx(30);
                int height = (width * item.getWidth()) / item.getHeight();

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                lp.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
                videoHolder.imageCard.setLayoutParams(lp);
            }

            RequestBuilder<Drawable> requestManager = Glide.with(context)
                    .load(item.getThumbnailPath())
                    .placeholder(R.drawable.ic_image_loader);

            // The same loader drawable serves as the placeholder while loading and as the image
            // when loading fails.
            requestManager.error(R.drawable.ic_image_loader).into(videoHolder.thumbnail);

            // The listener reports the position captured when the holder was bound.
            videoHolder.imageCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (gridListener != null)
                        gridListener.onItemClick(view, position);
                }
            });


            // This runs on every bind, so the most recently bound position decides: binding any
            // item past index 10 shows the banner, and binding one of the first eleven hides it.
            if (position > 10)
                gridListener.showBanner();
            else
                gridListener.hideBanner();


            if (showActions) {

                videoHolder.deleteIcon.setVisibility(View.VISIBLE);
                // A delete tap is reported through onItemLongClick, the same path as a long press
                // on the card.
                videoHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (gridListener != null)
                            gridListener.onItemLongClick(view, position);
                    }
                });

                videoHolder.imageCard.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        if (gridListener != null)
                            gridListener.onItemLongClick(view, position);

                        // Returning true consumes the long press, so the click listener does not
                        // also run when the finger lifts.
                        return true;
                    }
                });

            }

        } else if (viewType == viewTypeAd) {

            NativeAdHolder nativeAdHolder = (NativeAdHolder) holder;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == viewTypeItem) {

            /* Create the view */
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false);

            /* Make the viewHolder */
            return new VideoHolder(holderView);

        } else if (viewType == viewTypeAd) {

            /* Create the view */
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ad, parent, false);

            /* Make the viewHolder */
            return new NativeAdHolder(holderView);
        }

        return null;
    }

}
