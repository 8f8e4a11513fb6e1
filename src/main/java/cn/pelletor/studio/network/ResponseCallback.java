package cn.pelletor.studio.network;

/**
 * RequestTask calls at most one of these per run, never both.
 */
public interface ResponseCallback {
    void onResponse(String s);

    void onError(String message);
}
