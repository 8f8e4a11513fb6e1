/*
 * Receives a request's outcome, tagged with the requestId the caller gave.
 */
package cn.pelletor.studio.ealbum.network;

public interface ResponseCallback {
    void onSuccess(int requestId, String responseBody);
    void onError(int requestId, String errorMessage);
}
