// Stand-in for Google Mobile Ads (see MobileAds): the status handed to the listener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
