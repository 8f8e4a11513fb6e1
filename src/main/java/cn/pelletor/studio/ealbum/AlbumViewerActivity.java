/*
 * Shows one album in a full-screen WebView that loads a bundled slider page. onCreate reads the
 * AlbumInfo and an optional start page from the intent, hex-encodes the album's json path into the
 * page URL, sets up the WebView for JavaScript and local file access, and loads it. A wake lock
 * taken in onCreate is released in onPause, taken again in onResume and released for good in
 * onDestroy. The inner clients swallow console output, show load errors and, on old WebViews,
 * serve asset URLs that carry a query string. The back button closes the activity.
 */
package cn.pelletor.studio.ealbum;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pelletor.studio.ealbum.album.AlbumInfo;

import com.pelletor.ealbum.R;

import java.io.File;
import java.io.IOException;

public class AlbumViewerActivity extends AppCompatActivity {
    /**
     * Set from the "album_data" extra in onCreate; its jsonPath and singleSided fields decide
     * which page is loaded and with which album.
     */
    AlbumInfo album;
    String albumPath="";
    WebView webView;
    private String baseUrl="";
    /**
     * Page the slider opens on, sent as PgId; stays "1" unless the intent's "PageNo" extra is
     * non-empty.
     */
    private String pageNo="1";
    private String fullUrl ="";
    /**
     * Reads the decor view's current flags and writes them back changed. When IMMERSIVE_STICKY is
     * already set, the hide-navigation, fullscreen and sticky flags are ORed in, so all end up
     * set. Otherwise each one is flipped with XOR, so a clear flag becomes set and a set one
     * becomes clear. Each flag is touched only on an API level that has it.
     */
    private void toggleImmersiveMode () {
        int uiOptions = getWindow ().getDecorView ().getSystemUiVisibility ();
        if((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)          uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)      uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)          uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)      uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow ().getDecorView ().setSystemUiVisibility (uiOptions);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stores the new orientation in the static AppUtils.orientation, which is shared app-wide.
        AppUtils.orientation = newConfig.orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        // FLAG_SECURE keeps the album out of screenshots, screen recordings and the recents
        // thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Fills AppUtils.rootPath from the external storage root plus AppUtils.rootName.
        AppUtils.initRootPath(this);
        //set theme color
        Window window = getWindow();
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        // hide navigation  bar
        this.toggleImmersiveMode ();

        // Get a PowerManager instance
        PowerManager pm = (PowerManager) getSystemService (Context.POWER_SERVICE);

        // Create a new wake lock...
        wakeLock = pm.newWakeLock (PowerManager.FULL_WAKE_LOCK, "My:Lock");

        // ... and acquire it
        wakeLock.acquire ();




        album = (AlbumInfo) getIntent().getSerializableExtra("album_data");
        // A non-empty "PageNo" extra replaces the default start page; this local shadows the field
        // of the same name.
        String pageNo = getIntent().getStringExtra("PageNo");
        if(!pageNo.isEmpty()){
            this.pageNo = pageNo;
        }

        findViewById(R.id.buttonBackDisplay).setOnClickListener(new BackClickListener());
        webView = findViewById(R.id.webviewDisplay);

        // Cache, history and form data are cleared, and LOAD_NO_CACHE is set below, so each open
        // loads the page and its files anew rather than from the WebView cache.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        WebSettings webSettings = webView.getSettings();
        // The slider page needs JavaScript and DOM storage; file and content access let it read
        // local files.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled (true);
        webView.setHorizontalScrollBarEnabled (true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // Lets media on the page start playing without a tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


        // The file-URL access settings used by enableFileAccessFromFileUrls exist only from Jelly
        // Bean on.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            enableFileAccessFromFileUrls(webView);
        }
        webView.setWebChromeClient(new AlbumChromeClient());
        webView.setWebViewClient(new AlbumWebViewClient());

        // The json path is used twice: to check that the album exists, and, hex-encoded, to tell
        // the page which album to show.
        albumPath = album.jsonPath;
        Log.d("JOSNPATH ", "onCreate: ===>" + albumPath);
        File jsonFile = new File(albumPath);
        // A missing json file closes the activity through finish().
        if(!jsonFile.exists()) {
            finish();
        }

        // the album path is passed to the slider page hex-encoded
        byte[] pathBytes = albumPath.getBytes ();
        // Each byte becomes two lowercase hex digits, so "/s" (bytes 0x2f, 0x73) becomes "2f73".
        // The bytes come from the platform default charset.
        String hexPath = "";
        for (int i = 0; i < pathBytes.length; i++)
            hexPath += toHex (pathBytes[i]);



            // Pinch zoom stays available while the on-screen zoom buttons are hidden.
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);


            // Single-sided albums use SingleSide/slider.html and all others use the slider under
            // AppUtils.appFolder. Both paths sit under the bundle_path string resource.
            this.baseUrl = album.singleSided ? getResources().getString(R.string.bundle_path) + "/SingleSide/" + "slider.html" + "?" + "Path" + "=" + hexPath
                    : getResources().getString(R.string.bundle_path) + "/" + AppUtils.appFolder + "/" + "slider.html" + "?" + "Path" + "=" + hexPath;

            // Example: pageNo "3" gives baseUrl + "&PgId=3".
            this.fullUrl = baseUrl + "&PgId=" + this.pageNo;

        webView.loadUrl(fullUrl);
    }



    /**
     * FULL_WAKE_LOCK keeps the screen on at full brightness while held. It is created and first
     * acquired in onCreate, and null-checked before each use in the lifecycle methods.
     */
    PowerManager.WakeLock wakeLock;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the menu stays empty.
        return true;
    }


    @Override
    protected void onDestroy() {
        // The WebView is destroyed and dropped first; then the wake lock is released if it is
        // still held.
        webView.destroy();
        webView = null;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The isHeld check stops the first resume after onCreate, which already took the lock,
        // from acquiring it a second time.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        // The screen is kept on only while the viewer is shown; onResume takes the lock again.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onPause();
    }

    /**
     * Splits a byte into its high and low nibbles. The mask after >>> drops the sign-extended
     * bits, so byte -1 gives "ff" and 0x41 gives "41".
     */
    public static String toHex (byte b) {
        return ""
                + toHexChar ((b >>> 4) & 0x0F)
                + toHexChar (b & 0x0F);
    }

    /**
     * Maps 0–9 to '0'–'9' and 10–15 to 'a'–'f'; toHex only ever passes values from 0 to 15.
     */
    public static char toHexChar (int i) {
        if ((0 <= i) && (i <= 9))
            return (char) ('0' + i);
        else
            return (char) ('a' + (i - 10));
    }

    // The viewer page reads the album's json and pages through file URLs; it is given no other origin.
    protected void enableFileAccessFromFileUrls (WebView mWebView) {
        try{
            mWebView.getSettings ().setAllowFileAccessFromFileURLs (true);
            mWebView.getSettings ().setAllowUniversalAccessFromFileURLs (false);
        }
        catch(NullPointerException e)
        { e.printStackTrace(); }
    }






    /*==============WebChromeClient===================*/
    class AlbumChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Returning true marks each console message as handled, so the WebView does not log
            // it.
            return true;
        }


    }
    /*==============WebViewClient===================*/
    class AlbumWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if(url.contains("intro.html")){

            }
            super.onPageStarted(view,url,favicon);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows a short toast for every load error reported through this callback.
            Toast.makeText(AlbumViewerActivity.this, "Error! Please try again", Toast.LENGTH_SHORT).show();

            super.onReceivedError(view, errorCode, description, failingUrl);
        }


        /**
         * Returning false makes the WebView load every link itself instead of handing it to
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                // On API 16 and later the request goes through unchanged.
                return super.shouldInterceptRequest(view, url);
            }
            // older WebViews cannot open asset URLs carrying a query string, so strip it and serve the asset directly
            if(url.indexOf("file:///android_asset") == 0 && url.contains("?")){
                url = url.substring(22, url.length());
                // The stream is served as text/html in Cp1252, whatever the file's type.
                try{ return new WebResourceResponse ("text/html", "Cp1252", getAssets().open(url.substring(0, url.indexOf("?"))));}
                catch (IOException e){}
            }
            // Null lets the WebView load the request itself; this also happens when the asset
            // could not be opened.
            return null;
        }
    }

    class BackClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Closes the viewer; onPause and onDestroy then release the wake lock and free the
            // WebView.
            finish();

        }
    }
}
