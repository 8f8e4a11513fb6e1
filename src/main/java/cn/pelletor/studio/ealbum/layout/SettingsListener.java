package cn.pelletor.studio.ealbum.layout;

/**
 * Gets the result of a settings operation. The flag is named fail, so true signals failure.
 */
public interface SettingsListener {
    public void onComplete(boolean fail, String message);
    public void onReset();
}
