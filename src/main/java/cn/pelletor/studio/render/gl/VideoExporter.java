/*
 * Renders a Lottie composition frame by frame into an H.264 encoder's input surface and muxes the
 * encoded output into an MP4 file on a separate thread. The constructor checks and clears the
 * output path and loads the composition into a LottieFrameRenderer. start spawns a thread that
 * runs run. run sizes the encoder from the renderer and makes the encoder surface current. For
 * each frame it drains pending output, draws, stamps the presentation time and swaps, then drains
 * to end of stream. The muxer starts only when the encoder reports its output format. Listener
 * callbacks arrive on the render thread.
 */
package cn.pelletor.studio.render.gl;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.GLES30;
import android.util.Log;

import cn.pelletor.studio.surface.LottieFrameRenderer;

import com.airbnb.lottie.LottieDrawable;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoExporter implements Runnable {

    private static final String TAG = "EncodeAndMuxTest";
    int frameRate;
    private String outputPath;

    private LottieFrameRenderer renderer;
    int frameCount;

    private int trackIndex;
    private boolean muxerStarted;
    private MediaCodec.BufferInfo bufferInfo;
    private EncoderInputSurface inputSurface;
    private MediaCodec encoder;

    private MediaMuxer muxer;
    /**
     * Width, height and bitrate stay -1 until run fills them in, which must happen before
     * prepareEncoder.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;
    private int bitrate = -1;
    private boolean released = false;
    /**
     * volatile so a cancel() from another thread is seen by the frame loop.
     */
    private volatile boolean cancelled = false;
    ExportListener listener;

    /**
     * onProgress receives i/frameCount, so with 30 frames the last report is 29/30; completion is
     * signalled only by onComplete.
     */
    public interface ExportListener {
        void onComplete();

        void onError();

        void onProgress(float progress);
    }

    /**
     * Throws IllegalArgumentException for a bad output path before any renderer is created.
     */
    public VideoExporter(Context context, LottieDrawable composition, String source, int framerate, boolean hardwareDecoding, ExportListener listener,String canvasWidth, String canvasHeight,String outputPath) {
        this.frameRate = framerate;
        this.listener = listener;
        prepareOutputFile(outputPath);
        renderer = new LottieFrameRenderer(context, hardwareDecoding);
        renderer.load(composition, source);
    }

    private static int align16(int value) {
        // Rounds up to a multiple of 16: 100 becomes 112, 96 stays 96.
        return value % 16 > 0 ? value / 16 * 16 + 16 : value;
    }

    private void prepareOutputFile(String outputPath) {
        String outputFormat = "mp4";
        // The extension check ignores case, so "clip.MP4" is accepted.
        if (outputPath == null || !outputPath.toLowerCase().endsWith("." + outputFormat)) {
            throw new IllegalArgumentException("output file must end with ." + outputFormat);
        }
        this.outputPath = outputPath;
        File outputFile = new File(outputPath);
        // Any existing file is removed first; the result of delete is ignored.
        if (outputFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();
        }
    }

    private long frameTimeNanos(int frameIndex) {
        final long oneSecondInNanos = 1000000000L;
        // Frame index times one second divided by the frame rate, e.g. frame 3 at 30 fps gives
        // 100,000,000 ns.
        return (long) (((float) (frameIndex * oneSecondInNanos)) / frameRate);
    }

    /**
     * With endOfStream false it returns as soon as no output is ready within 10 ms; with true it
     * signals end of input and loops until the end-of-stream buffer arrives.
     */
    private void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }

        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        while (true) {
            int bufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 10000);
            if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // While finishing, a timeout just retries, because the encoder may still hold
                // frames.
                if (!endOfStream) {
                    break;
                }
            } else if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer has exactly one track, added here; samples cannot be written before it
                // starts.
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = encoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);
                trackIndex = muxer.addTrack(newFormat);

                muxer.start();
                muxerStarted = true;
            } else if (bufferIndex < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + bufferIndex);
            } else { // bufferIndex >= 0
                ByteBuffer encodedData = encoderOutputBuffers[bufferIndex];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + bufferIndex + " was null");
                }

                // Codec config data is already carried in the format given to addTrack, so it is
                // not written as a sample.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // Limits the buffer to the valid bytes the encoder reported.
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);

                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                }

                // Returns the buffer to the codec; false because the output is not rendered to a
                // surface.
                encoder.releaseOutputBuffer(bufferIndex, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;
                }
            }
        }
    }

    private void drawFrame(int frameIndex) {
        // Each frame starts on white, so transparent parts of the animation come out white.
        GLES30.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        if (renderer != null) {
            renderer.drawFrame(frameIndex);
        }
    }

    private void prepareEncoder() throws IOException {
        bufferInfo = new MediaCodec.BufferInfo();

        // Sizes are rounded up to multiples of 16, e.g. 1080x1920 is encoded as 1088x1920.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, align16(videoWidth), align16(videoHeight));
        // Input comes from the encoder's input surface, not from byte buffers.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Requests a key frame every 5 seconds.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface is created between configure and start, as MediaCodec requires.
        inputSurface = new EncoderInputSurface(encoder.createInputSurface());
        encoder.start();
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
            // Wrapped so it reaches run's catch block, which reports onError.
            throw new RuntimeException("MediaMuxer creation failed", ioe);
        }
        // trackIndex stays -1 until the encoder reports its output format.
        trackIndex = -1;
        muxerStarted = false;
    }

    private void release() {
        // Called from the finally block in run, on the render thread; a second call does nothing.
        if (released) {
            return;
        }
        // Releases the renderer, encoder, input surface and muxer in that order; an exception is
        // printed, skips the later steps, and released is still set.
        try {
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
            if (muxer != null) {
                muxer.stop();
                muxer.release();
                muxer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        released = true;
    }

    /**
     * Only asks run to stop: run ends at its next frame and releases the encoder and muxer on its
     * own thread, reporting neither completion nor an error.
     */
    public void cancel() {
        cancelled = true;
    }

    public void start() {
        Thread th = new Thread(this, "render");
        th.start();
    }

    @Override
    public void run() {
        if (renderer == null || listener == null) {
            return;
        }

        listener.onProgress(0);
        videoWidth = renderer.getLottieWidth();
        videoHeight = renderer.getLottieHeight();
        bitrate = 5000000;
        // Frame count is the composition's duration in frames, truncated to an int.
        frameCount = (int) (renderer.getDrawable().getComposition().getDurationFrames());

        try {
            prepareEncoder();
            // The encoder surface is made current before renderer.init so GL resources are created
            // in its context.
            inputSurface.makeCurrent();
            renderer.init();


            for (int i = 0; i < frameCount; i++) {
                // cancel() from another thread sets this flag and ends the run early.
                if (cancelled) {
                    return;
                }
                // Draining before each frame keeps the encoder's output queue from filling and
                // stalling input.
                drainEncoder(false);
                drawFrame(i);
                // The timestamp must be set before swapBuffers so it applies to the frame being
                // submitted.
                inputSurface.setPresentationTime(frameTimeNanos(i));
                inputSurface.swapBuffers();
                listener.onProgress(1f*i/frameCount);

            }

            // After the last frame, flushes everything and ends the stream.
            drainEncoder(true);
        } catch (Exception e) {
            e.printStackTrace();
            // onError is called before the finally block releases resources.
            listener.onError();
            return;
        } finally {
            release();
        }
        // Reached only when every frame was drawn without cancel or exception, after release.
        listener.onComplete();
    }
}
