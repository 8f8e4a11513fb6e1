package cn.pelletor.studio.ealbum.network;

import android.content.Context;
import android.util.Log;

import j.c0;
import j.e0;
import j.f0;
import j.g0;
import j.x;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Runnable, so it can be given to a thread or executor. The result goes back through callback
 * tagged with requestId, so one callback can serve several tasks.
 */
public class ApiRequestTask implements Runnable {
    ResponseCallback callback;
    private final c0 client = new c0();
    public String url;
    private String token;
    private String apiKey = "apkkey";
    f0 requestBody;
    private int requestId;

    public ApiRequestTask(Context context, String url, f0 requestBody, int task_requestId, ResponseCallback callback){
        this.token = token;
        this.url = url;
        this.requestBody = requestBody;
        this.callback = callback;
        this.requestId=task_requestId;
    }

    /**
     * Exactly one callback method fires per call. onError fires when the response check fails or
     * an IOException is thrown. Otherwise onSuccess fires with the body text.
     */
    private void callApi() {
        try {
            Map<String, String> header_Map = new HashMap<String, String>();
            header_Map.put("Authorization", apiKey);
            x headers = x.h(header_Map);

            e0.a requestBuilder = new e0.a();
            requestBuilder.h(url);
            requestBuilder.d(headers);
            requestBuilder.f(requestBody);

            e0 request = requestBuilder.b();
            g0 response =client.x(request).A();
            // A response that fails this check ends in onError, and its body is never read.
            if(!response.J()){
                callback.onError(requestId, "Request Failed with Error : " + response.p());
                return;
            }

            String strResponse = response.g().t();
            callback.onSuccess(requestId, strResponse);
        } catch (IOException e) {
            Log.d("APIERROR", "callAPI: "+e.getMessage());
            // The caller gets only a generic message; the exception text goes to the log.
            callback.onError(requestId, "Request Failed");
            e.printStackTrace();
        }
    }

    @Override
    public void run() { callApi();
    }
}
