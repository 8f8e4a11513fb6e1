/*
 * Binds each AlbumInfo to a row showing its cover, title and download progress, and forwards each
 * row button to an AlbumActionListener. On every bind it also reads the album's json file from the
 * app album folder. That file supplies the studio name and contact, decides whether downloaded
 * landscape albums show the video story action, and gives the EndDate used for validity. Binding
 * writes back into the shared list: expired is set on AlbumInfo objects, and a downloaded portrait
 * album is saved as the last used album through AlbumPrefs. If reading or parsing the json fails,
 * the row keeps whatever was bound up to that point.
 */
package cn.pelletor.studio.ealbum.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.filetools.AlbumPrefs;
import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.album.AlbumInfo;

import com.bumptech.glide.Glide;
import com.pelletor.ealbum.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes appear once it notifies the
     * adapter.
     */
    private ArrayList<AlbumInfo> albums;
    private Context context;
    /**
     * Album folder under the app's Pictures dir, fixed when the adapter is built; each album's
     * json sits at <root>/<code>/<code>.json.
     */
    String albumsRootPath;
    AlbumActionListener listener;


    public AlbumListAdapter(Context context, ArrayList<AlbumInfo> albums, AlbumActionListener listener) {
        this.context = context;
        this.albums = albums;
        LayoutInflater.from(context);
        this.listener = listener;
        this.albumsRootPath = AppUtils.getAlbumFolderPath(context);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_layout, parent, false);
        return new AlbumViewHolder(mItemView);
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, final int position) {


        // Glide loads the cover from the album's coverPath asynchronously into the row image.
        Glide.with(context)
                .load(albums.get(position).coverPath)
                .into(holder.albumCoverImage);
        // Each button hands the bound album to the matching listener method; the row keeps no
        // state of its own.
        holder.viewAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewAlbum(albums.get(position));
            }
        });

        holder.videoStoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewVideoStory(albums.get(position));
            }
        });

        holder.shareAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareAlbum(albums.get(position));
            }
        });

        holder.createPdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCreatePdf(albums.get(position));
            }
        });

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteAlbum(albums.get(position));
            }
        });

        holder.albumInfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlbumInfo(albums.get(position));
            }
        });

        holder.extendValidityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExtendValidity(albums.get(position));
            }
        });




        holder.albumTitleText.setText(albums.get(position).title);


        // Downloaded albums hide the progress block and show extend validity. Others show, for
        // downloadedCount 12, imageCount 40 and progress 30, "12/40 Downloading...." and "30%".
        if(albums.get(position).downloaded) {
            holder.downloadProgressLayout.setVisibility(View.GONE);
            holder.extendValidityLayout.setVisibility(View.VISIBLE);

        } else {
            holder.downloadProgressLayout.setVisibility(View.VISIBLE);
            holder.extendValidityLayout.setVisibility(View.GONE);
            holder.albumStatusText.setText(albums.get(position).downloadedCount+ "/"+albums.get(position).imageCount + " Downloading....");
            holder.albumDownloadPercentageText.setText(albums.get(position).progress+"%");
        }
        try
        {
            // Example: code "A7" reads <root>/A7/A7.json; if the file is missing, every
            // json-driven field is skipped.
            String jsonPath=albumsRootPath+"/" + albums.get(position).code + "/" + albums.get(position).code + ".json";
            File jsonFile = new File(jsonPath);
            if(jsonFile.exists()) {
                FileInputStream inputStream = new FileInputStream(jsonFile);
                FileChannel channel = inputStream.getChannel();
                // Maps the whole file read-only and decodes it with the platform default charset;
                // the stream is closed only after decoding.
                MappedByteBuffer mappedByteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                String jsonString = Charset.defaultCharset().decode(mappedByteBuffer).toString();
                inputStream.close();

                final JSONObject object = new JSONObject(jsonString);

                // A present, non-empty StudioName is shown; otherwise the field reads "---".
                if(object.has("StudioName") && !object.getString("StudioName").equalsIgnoreCase("")){
                    ((TextView) holder.itemView.findViewById(R.id.tvPhotoGrapherName)).setVisibility(View.VISIBLE);
                    ((TextView) holder.itemView.findViewById(R.id.tvPhotoGrapherName)).setText(object.getString("StudioName"));
                    holder.albumInfoImage.setVisibility(View.VISIBLE);

                }else{
                    ((TextView) holder.itemView.findViewById(R.id.tvPhotoGrapherName)).setText("---");
                }
                // The info icon is shown in either case.
                holder.albumInfoImage.setVisibility(View.VISIBLE);

                // A contact number becomes tappable and opens the dialer with it filled in;
                // ACTION_DIAL does not place the call. Without a number the text reads "More
                // Details" and a tap goes to onAlbumInfo.
                if(object.has("StudioContactNumber")  && !object.getString("StudioContactNumber").equalsIgnoreCase("")){
                    ((TextView) holder.itemView.findViewById(R.id.tvContactNumber)).setVisibility(View.VISIBLE);
                    ((TextView) holder.itemView.findViewById(R.id.tvContactNumber)).setText(object.getString("StudioContactNumber"));
                    ((TextView) holder.itemView.findViewById(R.id.tvContactNumber)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                            try{
                                dialIntent.setData(Uri.parse("tel:" + object.getString("StudioContactNumber")));
                                context.startActivity(dialIntent);
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                }else{
                    ((TextView) holder.itemView.findViewById(R.id.tvContactNumber)).setText("More Details");
                    ((TextView) holder.itemView.findViewById(R.id.tvContactNumber)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAlbumInfo(albums.get(position));
                        }
                    });
                }



                    //ALBUM ORIENTATION  HERE
                if(object.has("Width")){
                    // Runs only when a Width key exists. Downloaded albums wider than they are
                    // tall show the video story action. Square or tall downloaded albums hide it
                    // and are stored as the last used album, after initPrefs. Albums not yet
                    // downloaded hide it.
                    if(albums.get(position).downloaded) {
                        if(object.getInt("Width") > object.getInt("Height")){
                            holder.videoStoryLayout.setVisibility(View.VISIBLE);
                        }else{
                            holder.videoStoryLayout.setVisibility(View.GONE);
                            AlbumPrefs.initPrefs();
                            AlbumPrefs.saveLastUsedAlbum(albums.get(position));
                        }
                    }else{
                        holder.videoStoryLayout.setVisibility(View.GONE);
                    }
                }


                //ALBUM VALIDITY HERE
                if ( albums.get(position).expired){
                    ((TextView) holder.itemView.findViewById(R.id.tvAlbumExpireMessage)).setVisibility(View.VISIBLE);
                    ((TextView) holder.itemView.findViewById(R.id.tvAlbumExpireMessage)).setSelected(true);
                    ((TextView) holder.itemView.findViewById(R.id.tvAlbumExpireMessage)).setText("The validity of this album has expired.");
                    ((TextView) holder.itemView.findViewById(R.id.tvExtendValidity)).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red)));
                }else{
                    ((TextView) holder.itemView.findViewById(R.id.tvAlbumExpireMessage)).setVisibility(View.GONE);


                    // Reached only when the album is not already flagged expired. An album flagged
                    // expired gets the expired message without any date check, and nothing here
                    // clears that flag.
                    if(object.has("EndDate")){
                        // Today is formatted and parsed back to drop the time of day, so it sits
                        // at the same midnight as a parsed EndDate and an equal day compares as 0.
                        Date currentDate = AppUtils.parseDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "yyyy-MM-dd");
                        Log.d("AlbumListAdapter","DATE :Current Date :" +currentDate);
                        Date d1 = AppUtils.parseDate(object.getString("EndDate"), "yyyy-MM-dd");
                        // An EndDate that cannot be parsed ends binding here, with the message
                        // left hidden.
                        if(d1==null){
                            return;
                        }
                        // Date.compareTo returns -1, 0 or 1. Here 0 means today is the last valid
                        // day, and 1 means EndDate has passed, so the album is flagged expired and
                        // shown in red.
                        if (currentDate.compareTo(d1) == 0){
                            Log.d("AlbumListAdapter","DATE :Same Date :" +d1);
                            albums.get(position).expired = false;
                            ((TextView) holder.itemView.findViewById(R.id.tvExtendValidity)).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorSecondary)));
                        }
                        else if (currentDate.compareTo(d1) == 1) {
                            Log.d("AlbumListAdapter","DATE :"+albums.get(position).title+" :Past Date : " + d1);
                            albums.get(position).expired = true;


                            ((TextView) holder.itemView.findViewById(R.id.tvAlbumExpireMessage)).setVisibility(View.VISIBLE);
                            ((TextView) holder.itemView.findViewById(R.id.tvAlbumExpireMessage)).setSelected(true);
                            ((TextView) holder.itemView.findViewById(R.id.tvAlbumExpireMessage)).setText("The validity of this album has expired.");
                            ((TextView) holder.itemView.findViewById(R.id.tvExtendValidity)).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red)));
                        }
                        else {
                            Log.d("DATE"," :Future Date :" +d1);
                            // Counts whole days left, truncated: an EndDate 10 days ahead gives
                            // 10. With more than 30 days left nothing is shown; with 30 or fewer
                            // the expiry date appears with the primary tint.
                            long difference = d1.getTime() - currentDate.getTime();
                            long dayDifference = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
                            Log.d("AlbumListAdapter","DATE :Future Date :"+d1);
                            Log.d("AlbumListAdapter","DATE :Future Date : Days Left : "+dayDifference);
                            if(dayDifference > 30){
                                return;
                            }
                            albums.get(position).expired = false;
                            ((TextView) holder.itemView.findViewById(R.id.tvAlbumExpireMessage)).setVisibility(View.VISIBLE);
                            ((TextView) holder.itemView.findViewById(R.id.tvAlbumExpireMessage)).setSelected(true);
                            ((TextView) holder.itemView.findViewById(R.id.tvAlbumExpireMessage)).setText("The Validity of this Album will expire on "+object.getString("EndDate"));
                            ((TextView) holder.itemView.findViewById(R.id.tvExtendValidity)).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)));
                        }
                    }else{
                        // Without an EndDate the album counts as valid: the message is hidden and
                        // the tint is the secondary color.
                        albums.get(position).expired = false;
                        ((TextView) holder.itemView.findViewById(R.id.tvAlbumExpireMessage)).setVisibility(View.GONE);

                        ((TextView) holder.itemView.findViewById(R.id.tvExtendValidity)).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorSecondary)));
                    }
                }


                }
            } catch (Exception ex) {ex.printStackTrace();}





    }

    /**
     * Caches views looked up once per inflated row; the studio, contact and expiry TextViews are
     * looked up in onBindViewHolder instead.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder
                            implements View.OnClickListener{

        private TextView
                albumTitleText,
                albumStatusText,
                albumDownloadPercentageText;

        ImageView
                albumCoverImage,
                deleteImage,
                albumInfoImage;

        LinearLayout
                viewAlbumLayout,
                shareAlbumLayout,
                extendValidityLayout,
                createPdfLayout,
                videoStoryLayout,
                downloadProgressLayout;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            viewAlbumLayout = itemView.findViewById(R.id.llViewAlbum);
            shareAlbumLayout = itemView.findViewById(R.id.llShareAlbum);
            createPdfLayout = itemView.findViewById(R.id.llCreatePdf);
            downloadProgressLayout = itemView.findViewById(R.id.llDownloadProgress);

            albumCoverImage = itemView.findViewById(R.id.ivAlbumItemCover);
            deleteImage = itemView.findViewById(R.id.ivDelete);
            albumInfoImage = itemView.findViewById(R.id.ivAlbumInfo);
            albumTitleText = itemView.findViewById(R.id.tvAlbumTitle);
            albumStatusText = itemView.findViewById(R.id.tvAlbumStatus);
            albumDownloadPercentageText = itemView.findViewById(R.id.tvAlbumDownloadPercentage);
            extendValidityLayout = itemView.findViewById(R.id.llExtendValidity);
            videoStoryLayout = itemView.findViewById(R.id.llViewVideoStory);


        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * One callback per row action, each receiving the tapped row's AlbumInfo. onAlbumInfo is
     * reached both from the info icon and from "More Details".
     */
    public interface AlbumActionListener{
        void onViewAlbum(AlbumInfo album);
        void onShareAlbum(AlbumInfo album);
        void onCreatePdf(AlbumInfo album);
        void onDeleteAlbum(AlbumInfo album);
        void onExtendValidity(AlbumInfo album);
        void onAlbumInfo(AlbumInfo album);
        void onViewVideoStory(AlbumInfo album);
    }
}
