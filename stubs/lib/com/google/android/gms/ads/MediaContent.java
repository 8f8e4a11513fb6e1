// Stand-in for Google Mobile Ads (not served here): lets the app's ad code run, shows no real ads.
package com.google.android.gms.ads;

public class MediaContent {
    private final VideoController videoController = new VideoController();

    public VideoController getVideoController() {
        return videoController;
    }
}
