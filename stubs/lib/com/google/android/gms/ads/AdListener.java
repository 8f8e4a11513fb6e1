// Stand-in for Google Mobile Ads (not served here): lets the app's ad code run, shows no real ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
