// Stand-in for mobile-ffmpeg's StatisticsCallback (the library is not served and its native code can't load here).
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {

    void apply(Statistics statistics);
}
