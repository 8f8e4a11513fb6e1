// Stand-in for mobile-ffmpeg's LogCallback (the library is not served and its native code can't load here).
package com.arthenica.mobileffmpeg;

public interface LogCallback {

    void apply(LogMessage message);
}
