// Stand-in for mobile-ffmpeg's ExecuteCallback (the library is not served and its native code can't load here).
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {

    void apply(long executionId, int returnCode);
}
