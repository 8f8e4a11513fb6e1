/*
 * Runs ffmpeg and ffprobe as child processes to make test clips and pictures and to read back
 * their streams. It also offers a polling wait that runs pending main-looper tasks between checks.
 */
package cn.pelletor.studio.videostatus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Tiny media made with Debian's ffmpeg at test time, and a wait for the renders the app starts. */
final class TestMedia {
    private TestMedia() {
    }

    /**
     * Builds "ffmpeg -y -v error", then the arguments, then the output path last. -y overwrites an
     * existing file. inheritIO passes the tool's errors to the test output, and any nonzero exit
     * fails the assertion.
     */
    static File make(File file, String... arguments) throws Exception {
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        command.addAll(Arrays.asList(arguments));
        command.add(file.getPath());
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return file;
    }

    static File video(File file, int seconds) throws Exception {
        // With rate=1 and seconds=1 the clip is a single 64x96 frame, in yuv420p.
        return make(file, "-f", "lavfi", "-i", "testsrc=size=64x96:rate=1:duration=" + seconds, "-pix_fmt", "yuv420p");
    }

    static File picture(File file, String color) throws Exception {
        return make(file, "-f", "lavfi", "-i", "color=" + color + ":size=64x96", "-frames:v", "1");
    }

    /** One line per stream: type,width,height (width and height empty for audio). */
    static String probe(File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,width,height", "-of", "csv=p=0", file.getPath()).start();
        // Reading all of the output before waitFor keeps a full pipe from blocking ffprobe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return out;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 600);
    }

    static void waitFor(BooleanSupplier done, int rounds) throws InterruptedException {
        // Checks the condition before each round, so it returns at once when already done. At 600
        // rounds of 50 ms it gives up after about 30 s without failing, so callers assert
        // afterwards.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
