/*
 * Receives a RequestTask outcome: response body text or error message.
 */
package cn.pelletor.studio.network;

public interface ResponseCallback {
    void onSuccess(String s);

    void onError(String message);
}
