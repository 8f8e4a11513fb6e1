/*
 * Delivers a raw response string tagged with the request code that started it.
 */
package cn.pelletor.studio.listener;

public interface ResponseCallback {
    public void onResponse(String response, int requestCode);
}
