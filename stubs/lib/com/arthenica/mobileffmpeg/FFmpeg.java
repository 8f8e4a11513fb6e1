// Stand-in for mobile-ffmpeg's FFmpeg: the library is not served and its native code can't load here, so each
// command runs Debian's ffmpeg program with the same arguments, on a background thread, and its return code (on the
// main thread, as the library gives it), output lines and progress (frame, time) go to the callbacks.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {

    private static final AtomicLong nextExecutionId = new AtomicLong(3000);
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();
    private static final Map<Long, Boolean> cancelled = new ConcurrentHashMap<>();
    private static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+)");
    private static final Pattern TIME = Pattern.compile("time=\\s*(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public static long executeAsync(String command, ExecuteCallback callback) {
        return executeAsync(parseArguments(command), callback);
    }

    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long executionId = nextExecutionId.getAndIncrement();
        Thread thread = new Thread(() -> {
            int returnCode = run(executionId, arguments);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.apply(executionId, returnCode));
            }
        }, "ffmpeg-" + executionId);
        thread.start();
        return executionId;
    }

    public static void cancel(long executionId) {
        cancelled.put(executionId, true);
        Process process = running.get(executionId);
        if (process != null) {
            process.destroy();
        }
    }

    private static int run(long executionId, String[] arguments) {
        List<String> command = new ArrayList<>();
        // The library runs FFmpeg inside the app through its native code, but here each command
        // starts a separate `ffmpeg` program looked up on the PATH. Its input comes from
        // /dev/null, and its error output is merged into the output that readOutput reads.
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        ProcessBuilder builder = new ProcessBuilder(command)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                .redirectErrorStream(true);
        try {
            Process process = builder.start();
            running.put(executionId, process);
            if (cancelled.containsKey(executionId)) {
                process.destroy();
            }
            readOutput(executionId, process.getInputStream());
            int exitCode = process.waitFor();
            return cancelled.containsKey(executionId) ? Config.RETURN_CODE_CANCEL : exitCode;
        } catch (IOException e) {
            if (cancelled.containsKey(executionId)) {
                return Config.RETURN_CODE_CANCEL;
            }
            Config.log(new LogMessage(executionId, e.toString()));
            // When the program cannot be started and the run was not cancelled, the callback gets
            // 1 and the log gets the exception's text.
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        } finally {
            running.remove(executionId);
            cancelled.remove(executionId);
        }
    }

    /** ffmpeg ends its progress lines with '\r' and the others with '\n'; each is one log line. */
    private static void readOutput(long executionId, InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            if (line.length() > 0) {
                report(executionId, line.toString());
                line.setLength(0);
            }
        }
        if (line.length() > 0) {
            report(executionId, line.toString());
        }
    }

    private static void report(long executionId, String text) {
        Config.log(new LogMessage(executionId, text));
        Matcher frame = FRAME.matcher(text);
        Matcher time = TIME.matcher(text);
        if (time.find()) {
            double seconds = Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60
                    + Double.parseDouble(time.group(3));
            int frameNumber = frame.find() ? Integer.parseInt(frame.group(1)) : 0;
            // Only the frame number and the time are read from each progress line. The time is
            // hh:mm:ss.ss turned into milliseconds, so 00:01:02.50 gives 3600*0 + 60*1 + 2.5 =
            // 62.5 s, or 62500. The library's statistics also report size, bitrate, speed, fps and
            // quality, which this code never reads.
            Config.statistics(new Statistics(executionId, frameNumber, (int) Math.round(seconds * 1000)));
        }
    }

    /** Splits a command line on spaces; text in single or double quotes stays one argument. */
    static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        boolean inArgument = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArgument = true;
            } else if (c == ' ') {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            arguments.add(current.toString());
        }
        return arguments.toArray(new String[0]);
    }
}
