package cn.pelletor.studio.ealbum.layout;

/**
 * Gets the result of a settings operation. True signals success.
 */
public interface SettingsListener {
    public void onComplete(boolean success, String message);
    public void onReset();
}
