package cn.pelletor.studio.network;

import android.content.Context;

import j.c0;
import j.e0;
import j.f0;
import j.g0;
import j.x;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Runnable so it can be run on a worker thread or executor; the listener is called on that same
 * thread.
 */
public class RequestTask implements Runnable {

    ResponseCallback listener;
    private final c0 client = new c0();

    public String url;
    f0 requestBody;
    private String authorization = "YOUR_AUTHORIZATION_TOKEN";
    private String spare;


    public RequestTask(Context context,String url, f0 requestBody, ResponseCallback listener) {
        spare = spare;
        this.url = url;
        this.requestBody = requestBody;
        this.listener = listener;
    }

    private void execute() {

        try {

            // The header map carries only the Authorization entry, set from the authorization
            // field.
            Map<String, String> headParams = new HashMap<>();
            headParams.put("Authorization", authorization);
            x headers = x.h(headParams);

            e0.a buttRequest = new e0.a();
            buttRequest.h(url);
            buttRequest.d(headers);
            buttRequest.f(requestBody);

            e0 request = buttRequest.b();
            g0 response = client.x(request).A();
            if (!response.J()) {
                listener.onError("Request Failed with Error : " + response.p());
            } else {
                listener.onSuccess(response.g().t());
            }

        } catch (IOException e) {
            // On IOException neither listener method is called, so the caller gets no callback.
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        execute();
    }
}
