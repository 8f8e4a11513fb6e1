/*
 * Sends one POST request synchronously with a fixed Authorization header and reports the result to
 * a ResponseCallback. The path is turned into a full address by AppConfig.serverUrl. run only
 * calls execute, which blocks on the network call, so the callback fires on whatever thread runs
 * the task.
 */
package cn.pelletor.studio.network;

import android.content.Context;

import cn.pelletor.studio.AppConfig;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RequestTask implements Runnable {

    ResponseCallback listener;
    /**
     * Each task builds its own OkHttpClient, so connections are not shared between tasks.
     */
    private final OkHttpClient client = new OkHttpClient();

    public String url;
    RequestBody requestBody;
    /**
     * Sent unchanged as the Authorization header value on every request.
     */
    private String authorization = "YOUR_AUTHORIZATION_TOKEN";


    public RequestTask(Context context,String url, RequestBody requestBody, ResponseCallback listener) {
        this.url = url;
        this.requestBody = requestBody;
        this.listener = listener;
    }

    private void execute() {

        try {

            Map<String, String> headParams = new HashMap<>();
            headParams.put("Authorization", authorization);
            Headers headers = Headers.of(headParams);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(AppConfig.serverUrl(url));
            requestBuilder.headers(headers);
            requestBuilder.post(requestBody);

            Request request = requestBuilder.build();
            // execute blocks until a response arrives or an IOException is thrown.
            Response response = client.newCall(request).execute();
            // Any non-2xx status goes to onError with the code, e.g. a 404 gives "Request Failed
            // with Error : 404".
            if (!response.isSuccessful()) {
                response.close();
                listener.onError("Request Failed with Error : " + response.code());
            } else {
                // The whole body is read into a String before onSuccess is called.
                listener.onSuccess(response.body().string());
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Network or read failures produce a generic message without the status code.
            listener.onError("Request Failed");
        }
    }

    @Override
    public void run() {
        execute();
    }
}
