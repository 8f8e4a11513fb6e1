/*
 * Posts a request body to a server endpoint with an Authorization header and reports the outcome
 * through a ResponseCallback. The work runs synchronously inside run(), so the caller hands the
 * task to a thread or executor, and both callbacks fire on that thread. The requestId given at
 * construction comes back in every callback, so one callback can serve several requests.
 */
package cn.pelletor.studio.ealbum.network;

import android.content.Context;
import android.util.Log;

import cn.pelletor.studio.AppConfig;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ApiRequestTask implements Runnable {
    ResponseCallback callback;
    private final OkHttpClient client = new OkHttpClient();
    public String url;
    private String apiKey = "apkkey";
    RequestBody requestBody;
    private int requestId;

    public ApiRequestTask(Context context, String url, RequestBody requestBody, int requestId, ResponseCallback callback){
        this.url = url;
        this.requestBody = requestBody;
        this.callback = callback;
        this.requestId=requestId;
    }

    private void callApi() {
        try {
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Authorization", apiKey);
            Headers headers = Headers.of(headerMap);

            Request.Builder requestBuilder = new Request.Builder();
            // The relative url is turned into the full address by AppConfig.serverUrl.
            requestBuilder.url(AppConfig.serverUrl(url));
            requestBuilder.headers(headers);
            requestBuilder.post(requestBody);

            Request request = requestBuilder.build();
            // execute blocks until the reply arrives or an IOException is thrown.
            Response response = client.newCall(request).execute();
            // A response that fails this check ends in onError, and its body is closed unread.
            if(!response.isSuccessful()){
                response.close();
                callback.onError(requestId, "Request Failed with Error : " + response.code());
                return;
            }

            // string() reads the whole body into memory and closes it.
            String strResponse = response.body().string();
            callback.onSuccess(requestId, strResponse);
        } catch (IOException e) {
            Log.d("APIERROR", "callAPI: "+e.getMessage());
            // Network failures get a fixed message; the exception text goes only to the log.
            callback.onError(requestId, "Request Failed");
            e.printStackTrace();
        }
    }

    @Override
    public void run() { callApi();
    }
}
