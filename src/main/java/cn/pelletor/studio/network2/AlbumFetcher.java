/*
 * Sends one HTTP request through the app's Volley queue as soon as it is constructed, and reports
 * the reply to a ResponseCallback along with the caller's requestIndex. The constructor chooses
 * GET or POST and builds the URL from the "url" entry of params. It then calls postRequest, which
 * posts the remaining params as a form with a token header, or fetchJson, which expects a JSON
 * object reply. Both paths answer asynchronously and turn any error into an empty string for the
 * callback.
 */
package cn.pelletor.studio.network2;

import android.content.Context;
import android.util.Log;

import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.PelletorStudioApp;
import cn.pelletor.studio.listener.ResponseCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumFetcher {
    private ResponseCallback callback;
    /**
     * Passed back unchanged with every callback, so one callback can serve several fetchers and
     * tell their replies apart.
     */
    int requestIndex;

    /**
     * A requestMethod of 0 means GET, and any other value means POST. params must be non-null and
     * mutable, because its "url" entry is read and then removed. The same map object later becomes
     * the POST form body.
     */
    public AlbumFetcher(Context ctx, int requestMethod, Map<String, String> params, int requestIndex, ResponseCallback callback) {
        this.callback = callback;
        this.requestIndex = requestIndex;
        int method = requestMethod == 0 ? Request.Method.GET : Request.Method.POST;

        String url = AppConfig.serverUrl(params.get("url"));
        // Removing the key keeps the URL fragment out of the posted form fields.
        params.remove("url");

        //if API to post
        if (method == Request.Method.POST) {
            postRequest(method, url, (params == null) ? null : params);
        } else {//if API to get
            fetchJson(url);
        }
    }


    /**
     * Sends a form-encoded POST whose body Volley builds from getParams.
     */
    public void postRequest(final int method, final String url, final Map<String, String> params) {

        Log.d("VIDEOEDITOR", "Url in http " + url);

        // Only non-null replies reach the callback. A failure reaches it as an empty reply.
        Request<String> stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Log.d("HttpRequester Response", response.toString());
                            callback.onResponse(response.toString(), requestIndex);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("HttpRequester Error", error.toString());
                        // NoConnectionError is only logged separately; every kind of error still
                        // reaches the callback as "".
                        if (error instanceof NoConnectionError) {
                            Log.e("ERROR", "volley requester 1" + error.toString());
                        }
                        callback.onResponse("", requestIndex);
                    }
                }
        ) {


            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                // Every POST carries a "token" header set from AppConfig.statusToken.
                Map<String, String> params = new HashMap<String, String>();
                try {
                    params.put("token", AppConfig.statusToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }


            // Volley encodes the returned map as the form body in the content type given above. It
            // is the map passed to postRequest, which no longer contains "url".
            @Override
            protected Map<String, String> getParams() {


                Log.d("HttpRequester", " GetParams");

                new HashMap<String, String>();
                return params;
            }

        };
        // The arguments are the initial timeout in ms, the maximum number of retries and the
        // backoff multiplier: 20000 ms for the first attempt and up to 3 retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                3,
                1.0f));
        // The request goes on the app-wide queue, so it runs off the calling thread and this
        // method returns at once.
        PelletorStudioApp.getInstance().addToRequestQueue(stringRequest);

    }


    /**
     * GET with an empty JSON object as body. The reply must parse as a JSON object; a failure
     * reaches the callback as an empty reply.
     */
    public void fetchJson(final String url) {

        JSONObject jsonObject = null;
        try {
            // Parsing "{}" always succeeds, so the request body is an empty JSON object.
            jsonObject = new JSONObject("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            // The callback gets the parsed object turned back into text with
                            // toString, not the raw reply, so its spacing may differ from the
                            // server's.
                            callback.onResponse(response.toString(), requestIndex);
                            Log.d("eAlbum", "volley requester response " + response.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("eAlbum", "volley requester 2" + error.toString());
                        callback.onResponse("", requestIndex);
                    }
                }
        );
        // Unlike postRequest, no retry policy is set here, so Volley's default policy applies.
        PelletorStudioApp.getInstance().addToRequestQueue(mRequest);
    }

}
