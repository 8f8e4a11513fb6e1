/*
 * Holds process-wide services: the application instance, the app's private SharedPreferences, a
 * lazily created Volley queue, and a factory for ExoPlayer data sources. instance and preferences
 * are set in onCreate, so getInstance and preferences are null before the application object is
 * created.
 */
package cn.pelletor.studio;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.pelletor.studio.util.LocaleHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

public class PelletorStudioApp extends Application {

    private static PelletorStudioApp instance;
    public static SharedPreferences preferences;
    private RequestQueue requestQueue;

    public static PelletorStudioApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // From here on, LocaleHelper receives the lifecycle callbacks of every activity.
        registerActivityLifecycleCallbacks(new LocaleHelper());
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is created on first use and then shared by all later requests.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    public DataSource.Factory buildDataSourceFactory(TransferListener listener) {
        // HTTP requests carry a user agent built from the package name. The same listener watches
        // transfers of both the HTTP source and the local sources wrapped around it.
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(this, getPackageName()))
                .setTransferListener(listener);
        return new DefaultDataSourceFactory(this, listener, httpFactory);
    }
}
