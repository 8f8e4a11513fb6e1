// Stand-in for mobile-ffmpeg's Statistics: frame number and time (ms) read from the ffmpeg program's progress line.
package com.arthenica.mobileffmpeg;

public class Statistics {

    private final long executionId;
    private final int videoFrameNumber;
    private final int time;

    public Statistics(long executionId, int videoFrameNumber, int time) {
        this.executionId = executionId;
        this.videoFrameNumber = videoFrameNumber;
        this.time = time;
    }

    public long getExecutionId() {
        return executionId;
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    public int getTime() {
        return time;
    }
}
