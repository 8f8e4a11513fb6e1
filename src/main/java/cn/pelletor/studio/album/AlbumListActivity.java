/*
 * Lists the albums stored as subfolders of the app's album folder and handles the per-album
 * actions coming from the list adapter. loadAlbums reads each subfolder's download.json into an
 * AlbumInfo, sorts the results newest first and hands them to a new adapter. Deleting an album
 * reloads the list the same way. Viewing an album and making its PDF both need the album marked
 * downloaded and both read the album's own code-named json. PDF creation runs as a PdfCreationTask
 * that reports back through onReset and onComplete, which show and hide the shared progress dialog
 * and open the result.
 */
package cn.pelletor.studio.album;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.adapter.AlbumListAdapter;
import cn.pelletor.studio.ealbum.album.AlbumInfo;
import cn.pelletor.studio.ealbum.layout.AlbumSettings;
import cn.pelletor.studio.ealbum.layout.PdfCreationTask;
import cn.pelletor.studio.ealbum.layout.SettingsListener;
import cn.pelletor.studio.util.AnalyticsTracker;

import com.pelletor.ealbum.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Album List Activity
 */
public class AlbumListActivity extends AppCompatActivity implements AlbumListAdapter.AlbumActionListener, SettingsListener {
    RecyclerView recyclerView;
    AlbumListAdapter albumAdapter;
    /**
     * Rebuilt from disk on every loadAlbums call; the adapter receives this list, so each reload
     * also replaces the adapter.
     */
    ArrayList<AlbumInfo> albums;

    /**
     * A new dialog is created by each showProgressDialog call, and hideProgressDialog dismisses
     * only the one held here.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);

        new AnalyticsTracker(this);

        // The view must be found before loadAlbums, because setupAdapter attaches the layout
        // manager and adapter to it.
        initRecyclerView();

        //Load Albums
        loadAlbums();
    }

    /**
     * Init recycler view
     */
    private void initRecyclerView(){
        recyclerView = findViewById(R.id.recyclerViewAlbumList);
    }

    /**
     * Load albums
     */
    private void loadAlbums(){
        // Starts empty on each call, so albums removed from disk disappear and none are listed
        // twice.
        albums = new ArrayList<AlbumInfo>();
        String albumFolderPath = AppUtils.getAlbumFolderPath(this);
        File albumFolder = new File(albumFolderPath);
        // listFiles returns null when the folder is missing or unreadable; the check below then
        // leaves the list empty, and setupAdapter closes the activity.
        File[] albumFiles = albumFolder.listFiles();
        if (albumFiles != null && albumFiles.length > 0) {
            for (int i = 0; i < albumFiles.length; i++) {
                // Only subfolders count as albums; loose files in the album folder are skipped.
                if(albumFiles[i].isDirectory()){
                    String albumName = new File(albumFiles[i].toString()).getName().toString();
                    // A folder is listed only when its download.json exists. The flag is set
                    // before parsing, so a download.json that fails to read or parse still lists
                    // the album, with only the fields filled before the exception.
                    boolean isAlbumOk = false;
                    String jsonPath = albumFolderPath + "/" + albumName + "/download.json";
                    File downloadFile = new File(jsonPath);
                    AlbumInfo albumInfo = new AlbumInfo();
                    if(downloadFile.exists()){
                        isAlbumOk = true;
                        try {
                            FileInputStream downloadJson = new FileInputStream(downloadFile);
                            FileChannel downloadChannel = downloadJson.getChannel();
                            // The whole file is mapped and decoded with the platform default
                            // charset into one string for JSONObject.
                            MappedByteBuffer downloadBuffer = downloadChannel.map(FileChannel.MapMode.READ_ONLY, 0, downloadChannel.size());
                            String downloadJsonString = Charset.defaultCharset().decode(downloadBuffer).toString();
                            downloadJson.close();
                            JSONObject downloadJsonObject = new JSONObject(downloadJsonString);
                            // getBoolean, getInt and getString throw JSONException when a key is
                            // missing or can't be converted, which sends control to the catch with
                            // the later fields left unset.
                            boolean isAlbumDownloaded = downloadJsonObject.getBoolean("isdownloaded");
                            albumInfo.code = albumFiles[i].getName();
                            albumInfo.imageCount = downloadJsonObject.getInt("noifimages");
                            albumInfo.title = downloadJsonObject.getString("albumtitle");
                            albumInfo.downloaded = isAlbumDownloaded;
                            albumInfo.downloadedCount = downloadJsonObject.getInt("totalimagesdownloaded");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if(isAlbumOk){
                        albumInfo.rootPath = albumFolderPath; //folder path
                        // A blank coverPath marks an album with no cover.jpg in its folder.
                        albumInfo.coverPath = albumFolderPath + "/" + new File(albumFiles[i].toString()).getName() + "/cover.jpg"; //cover image
                        File coverFile = new File(albumInfo.coverPath);
                        if(!coverFile.exists()){
                            albumInfo.coverPath = "";
                        }
                        albumInfo.jsonPath = albumFolderPath + "/" + new File(albumFiles[i].toString()).getName() + "/download.json"; //download json
                        // modifiedDate is the modification time of download.json in this pattern;
                        // AlbumDateComparator parses it back with the same pattern when sorting.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                        albumInfo.modifiedDate = formatter.format(downloadFile.lastModified());
                        albums.add(albumInfo);
                    }
                }
            }
            Collections.sort(albums, new AlbumDateComparator());
        }
        // Runs even when the folder is empty or missing, so the adapter is always rebuilt from the
        // fresh list.
        setupAdapter();
    }

    /**
     * Setup adapter with albums list
     */
    private void setupAdapter(){
        // With no albums the activity asks to close. finish only schedules that, so the adapter
        // below is still attached to the empty list.
        if(albums.size() == 0){
            finish();
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        // This activity is passed as the AlbumActionListener, so each row's actions call back into
        // the on... methods below.
        albumAdapter = new AlbumListAdapter(AlbumListActivity.this, albums, this);
        recyclerView.setAdapter(albumAdapter);
    }

    @Override
    public void onViewAlbum(AlbumInfo albumdata) {
        // An album that download.json did not mark as downloaded can't be opened; a toast says so.
        if(!albumdata.downloaded){
            Toast.makeText(getApplicationContext(), getString(R.string.album_not_downloaded), Toast.LENGTH_SHORT).show();
            return;
        }
        // The viewer reads the album's own json, named after its code, rather than download.json,
        // so jsonPath is overwritten before the AlbumInfo is sent. For code X1 the path ends in
        // /X1/X1.json.
        String jsonpath = AppUtils.getAlbumFolderPath(this) + "/" + albumdata.code + "/" + albumdata.code + ".json";
        albumdata.rootPath = AppUtils.getAlbumFolderPath(this);
        albumdata.jsonPath = jsonpath; //album json
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        albumdata.modifiedDate = formatter.format(new File(jsonpath).lastModified());

        // A downloaded album whose album json is not on disk yet gets a wait message instead of
        // opening the viewer.
        if(!new File(jsonpath).exists()){
            Toast.makeText(getApplicationContext(),getString(R.string.please_wait),Toast.LENGTH_SHORT).show();
            return;
        }else {
            Intent intent = new Intent(this, FullScreenViewActivity.class);
            // FullScreenViewActivity reads this back with getSerializableExtra.
            intent.putExtra("album_data", albumdata);
            intent.putExtra("slide_show_on", false);
            intent.putExtra("PageNo", "");
            intent.putExtra("VideoNo", "");
            startActivityForResult(intent, 104);
        }
    }

    @Override
    public void onExtendValidity(AlbumInfo albumdata) {
    }

    @Override
    public void onViewVideoStory(AlbumInfo albumdata) {
    }

    @Override
    public void onAlbumInfo(AlbumInfo albumdata) {
    }

    @Override
    public void onDeleteAlbum(final AlbumInfo albumdata) {
        // Nothing is deleted until the positive button is pressed; cancel only dismisses the
        // dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete))
                .setMessage(getString(R.string.do_you_want_to_delete))
                .setPositiveButton(getString(R.string.yes_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String albumFolder = AppUtils.getAlbumFolderPath(AlbumListActivity.this) + "/" + albumdata.code + "/";
                        File albumDirectory = new File(albumFolder);
                        // Removes the whole album folder, including download.json, so the reload
                        // right after no longer finds this album. Deleting the last album leaves
                        // an empty list and closes the activity.
                        deleteRecursively(albumDirectory);
                        loadAlbums();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    @Override
    public void onShareAlbum(AlbumInfo albumdata) {
        try {
            // The message carries the album title, the app name, a store link built from the
            // lowercased package name and the album code.
            String strPlayURL = "https://play.google.com/store/apps/details?id=" + getPackageName().toLowerCase();
            String strShareMessage = "Hey!! Check out my Album *" + albumdata.title + "* \nDownload '" + getString(R.string.app_name) + "'" + " app from Android Play store: \n"
                    + strPlayURL + " \n\nAlbum Access Code: *" + albumdata.code + "*";
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, strShareMessage);
            // Any failure while building or starting the share chooser is only logged.
            startActivity(Intent.createChooser(sendIntent, "Share Via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreatePdf(AlbumInfo albumdata) {
        // PDFs are made only for downloaded albums.
        if(!albumdata.downloaded){
            Toast.makeText(getApplicationContext(), getString(R.string.album_not_downloaded), Toast.LENGTH_SHORT).show();
            return;
        }
        String albumPath = AppUtils.getAlbumFolderPath(this) + "/" + albumdata.code;
        String albumPDFPath = albumPath + "/" + albumdata.code + ".pdf";
        // An existing code-named PDF is reused and opened directly instead of being built again.
        if(new File(albumPDFPath).exists()){
            openPdf(albumPDFPath);
            return;
        }

        AlbumSettings albumSettings = new AlbumSettings();
        String jsonpath = AppUtils.getAlbumFolderPath(this) + "/" + albumdata.code + "/" + albumdata.code + ".json";
        File file = new File(jsonpath);
        // Without the album json there are no image names, so the method returns with no message.
        if(!file.exists()){
            return;
        }
        ArrayList<String> images = new ArrayList<String>();
        try {
            FileInputStream stream = new FileInputStream(file);
            FileChannel fc = stream.getChannel();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            String jsonStr = Charset.defaultCharset().decode(bb).toString();
            stream.close();
            JSONObject jObj = new JSONObject(jsonStr);
            JSONObject imageObject = jObj.getJSONObject("Images");
            // Each value under Images is a file name relative to the album folder, and pages
            // follow the order in which keys() returns them. A value p1.jpg in album X1 becomes
            // the page <album folder>/X1/p1.jpg.
            Iterator<String> iterator = imageObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = (String) imageObject.get(key);
                images.add(albumPath + "/" + value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),getString(R.string.try_again),Toast.LENGTH_SHORT).show();
            return;
        }

        // The layout is fixed: A4 pages, stretched images, page x of n numbering, no password,
        // quality 100 and no margins, with the file named after the album code.
        albumSettings.setImages(images);
        albumSettings.setPageSize("A4");
        albumSettings.setImageScaleType("stretch_image");
        albumSettings.setPageNumberStyle("pg_num_style_page_x_of_n");
        albumSettings.setPassword("");
        albumSettings.setPasswordProtected(false);
        albumSettings.setQuality("100");
        albumSettings.setFileName(albumdata.code);
        albumSettings.setMargins(0, 0, 0, 0);
        // The output goes into the album folder, where the exists check above finds it the next
        // time. Progress and the result come back through onReset and onComplete.
        new PdfCreationTask(albumSettings, albumPath + "/", this).execute();
    }

    /**
     * Sorts albums by date, newest first
     */
    public class AlbumDateComparator implements Comparator<AlbumInfo> {
        /**
         * Dates are parsed from p2 and then p1, which reverses the natural order. If p1 is older,
         * d1 is the later date, compareTo is positive, and p1 sorts after p2, so the newest album
         * comes first. A modifiedDate that fails to parse makes the pair compare equal.
         */
        @Override
        public int compare(AlbumInfo p1, AlbumInfo p2) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US);
            try {
                Date d1 = format.parse(p2.modifiedDate);
                Date d2 = format.parse(p1.modifiedDate);
                return d1.compareTo(d2);
            } catch (ParseException p) {
                p.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Open PDF File in external app
     */
    private void openPdf(String albumPDFPath) {
        // NO_HISTORY keeps the chosen viewer out of the back stack once the user leaves it.
        final Intent intent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            Uri fileUri;
            File file = new File(albumPDFPath);
            // The authority is the lowercased package name plus .provider, and it must match the
            // FileProvider declared for the app. getUriForFile throws for a file outside the
            // provider's configured paths, and that failure is only logged.
            fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName().toLowerCase() + ".provider", file);
            intent.setDataAndType(fileUri, "application/pdf");
            // Grants the receiving viewer read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startIntentSafely(Intent.createChooser(intent, getString(R.string.open_pdf_file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * StartIntent safely
     */
    private void startIntentSafely(final Intent intent) {
        try {
            // When no activity can handle the intent, the user gets a toast instead of a crash.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.unable_to_open_pdf_file), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReset() {
        // Called by the PDF task through SettingsListener; the dialog stays up until onComplete.
        showProgressDialog();
    }

    @Override
    public void onComplete(final boolean isPDFCreated, final String filePath) {
        // Dismissed first, so the dialog goes away whether creation succeeded or failed.
        hideProgressDialog();
        if (isPDFCreated) {
            Toast.makeText(getApplicationContext(), getString(R.string.pdf_created), Toast.LENGTH_SHORT).show();
            // filePath comes from the task and is opened the same way as an existing PDF.
            openPdf(filePath);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.pdf_creation_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show Progress Dialog
     */
    private void showProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
    }

    /**
     * Hide Progress Dialog
     */
    private void hideProgressDialog(){
        // Guards against onComplete arriving when no dialog is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Delete recursively
     */
    void deleteRecursively(File file) {
        // Contents are deleted depth first, because File.delete fails on a directory that is not
        // empty.
        if(file.isDirectory()) {
            File[] files = file.listFiles();
            for(File entryFile : files) {
                deleteRecursively(entryFile);
            }
        }
        file.delete();
    }
}
